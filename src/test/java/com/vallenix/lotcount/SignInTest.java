package com.vallenix.lotcount;

import static com.vallenix.lotcount.AppDriver.await;
import static com.vallenix.lotcount.AppDriver.idle;
import static com.vallenix.lotcount.AppDriver.login;
import static com.vallenix.lotcount.AppDriver.shown;
import static com.vallenix.lotcount.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallenix.lotcount.fragments.LoginFragment;
import com.vallenix.lotcount.fragments.LotStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signsInIsRememberedAndSignsOut() throws Exception {
        MainActivity activity = AppDriver.start();
        assertEquals("Northwind Lot Utilization", text(activity, R.id.head_text));

        login(activity, "");
        assertEquals("Enter badge number.", dialog());

        login(activity, "9999");
        await(() -> dialog().equals("Invalid Badge Number please try again.") && idle(activity));
        assertTrue(shown(activity) instanceof LoginFragment);

        login(activity, "1002");
        await(() -> shown(activity) instanceof LotStatusFragment && idle(activity));
        assertEquals("Ben Carter", text(activity, R.id.employee_info));

        MainActivity again = AppDriver.start();
        await(() -> shown(again) instanceof LotStatusFragment && idle(again));
        again.findViewById(R.id.head_back_text).performClick();
        await(() -> shown(again) instanceof LoginFragment);

        MainActivity third = AppDriver.start();
        await(() -> idle(third));
        assertTrue(shown(third) instanceof LoginFragment);
    }
}
