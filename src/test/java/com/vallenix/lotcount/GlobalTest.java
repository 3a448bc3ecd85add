/*
 * Checks static helpers of Global: text formatting, e-mail validation, and that user info saved
 * through one context is read back through the application context.
 */
package com.vallenix.lotcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.vallenix.lotcount.application.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void formatsText() {
        // spaceOut is expected to upper-case and put a no-break space between letters;
        // formatPoints to group digits by three.
        assertEquals("L\u00A0O\u00A0T", Global.spaceOut("Lot"));
        assertEquals("1,234,567", Global.formatPoints("1234567"));

        // SM is tried mid-text and at the very end, so a span ending on the last character is
        // covered too.
        for (String plain : new String[] {"Earn PointsSM now", "Earn PointsSM"}) {
            Spanned text = Global.superScript(plain);
            assertEquals(plain, text.toString());
            int sm = plain.indexOf("SM");
            // Only the first span found over the two SM characters is checked, for a 0.6 size
            // factor.
            RelativeSizeSpan[] spans = text.getSpans(sm, sm + 2, RelativeSizeSpan.class);
            assertEquals(0.6f, spans[0].getSizeChange(), 0f);
        }
    }

    @Test
    public void validatesEmail() {
        assertTrue(Global.isValidEmail("ana.lopez@example.com"));
        assertFalse(Global.isValidEmail(""));
        assertFalse(Global.isValidEmail("ana.lopez"));
    }

    @Test
    public void keepsUserInfo() {
        // Read before anything is saved in this test, so en-US is expected as the value when
        // nothing is stored.
        Global.getUserInfo(Global.getAppContext());
        assertEquals("en-US", Global.LanguageIso);

        Global.CustomerId = "C42";
        Global.LanguageIso = "fr-FR";
        Global.saveUserInfo(Global.getAppContext());
        // Fields are blanked so the asserts below can only pass if getUserInfo reloads them from
        // storage.
        Global.CustomerId = "";
        Global.LanguageIso = "";
        Global.getUserInfo(RuntimeEnvironment.getApplication());
        assertEquals("C42", Global.CustomerId);
        assertEquals("fr-FR", Global.LanguageIso);
        // getUserInfo with the application is also expected to leave it as Global's app context.
        assertSame(RuntimeEnvironment.getApplication(), Global.getAppContext());
    }
}
