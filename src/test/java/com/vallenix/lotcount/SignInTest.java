/*
 * Tests sign-in against the service: rejected badges, a sign-in remembered across new activities,
 * sign-out, a failing service and an answer arriving after the activity is recreated. Checks read
 * the latest alert dialog's message and mostly wait for the indicator to be gone, so asserts run
 * after the request has finished.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static String dialog() {
        // Reads the message of the most recent AlertDialog shown in the test, so an older dialog's
        // text stays until a newer one replaces it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signsInIsRememberedAndSignsOut() throws Exception {
        MainActivity activity = AppDriver.start();
        assertEquals("Northwind Lot Utilization", text(activity, R.id.head_text));

        login(activity, "");
        // The empty badge is checked without a wait, so its dialog is expected at once, with no
        // request.
        assertEquals("Enter badge number.", dialog());

        login(activity, "9999");
        // 9999 is not a known badge, so the answer leads to the invalid-badge dialog and the login
        // screen stays.
        await(() -> dialog().equals("Invalid Badge Number please try again.") && idle(activity));
        assertTrue(shown(activity) instanceof LoginFragment);

        login(activity, "1002");
        await(() -> shown(activity) instanceof LotStatusFragment && idle(activity));
        assertEquals("Ben Carter", text(activity, R.id.employee_info));

        // A new activity starts on the status screen, so the sign-in was stored and is read back
        // at start.
        MainActivity again = AppDriver.start();
        await(() -> shown(again) instanceof LotStatusFragment && idle(again));
        // head_back_text signs out back to the login screen; the third start then stays on login.
        again.findViewById(R.id.head_back_text).performClick();
        await(() -> shown(again) instanceof LoginFragment);

        MainActivity third = AppDriver.start();
        await(() -> idle(third));
        assertTrue(shown(third) instanceof LoginFragment);
    }

    @Test
    public void endsTheWaitWhenTheServiceFails() throws Exception {
        AppDriver.signIn("1001");
        String baseUrl = System.getProperty("lotcount.baseUrl");
        // All requests now fail, yet the stored sign-in must still bring up the status screen with
        // the indicator hidden.
        System.setProperty("lotcount.baseUrl", baseUrl + "gone/"); // answers 404 in plain text
        try {
            MainActivity activity = AppDriver.start();
            await(() -> shown(activity) instanceof LotStatusFragment && idle(activity));
            activity.findViewById(R.id.head_back_text).performClick();
            await(() -> shown(activity) instanceof LoginFragment);
            login(activity, "1001");
            // A failed sign-in request gives the same invalid-badge dialog as a rejected badge.
            await(() -> idle(activity) && dialog().equals("Invalid Badge Number please try again."));
        } finally {
            // Restored in finally so later tests in this JVM, which share the property through
            // AppDriver, reach the working service.
            System.setProperty("lotcount.baseUrl", baseUrl);
        }
    }

    @Test
    public void dropsTheAnswerOfAScreenThatIsGone() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.controller();
        login(controller.get(), "1002");
        // The first login's answer may arrive after its activity is gone; the second login on the
        // new activity must still end on the status screen.
        controller.recreate(); // rotated while the sign-in is on its way
        MainActivity activity = controller.get();
        login(activity, "1002");
        await(() -> shown(activity) instanceof LotStatusFragment && idle(activity));
    }
}
