/*
 * Drives MainActivity in Robolectric tests. controller() ensures a service is reachable, then
 * builds and sets up the activity; signIn chains start, a badge login and a wait for
 * LotStatusFragment with the indicator gone. The readers shown, text and idle are what await
 * conditions are made of, and await keeps running the main looper until its condition holds.
 */
package com.vallenix.lotcount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.lotcount.fragments.LotStatusFragment;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.LotServer;

// Test helper: points the app at the stub service, started here once unless -Dlotcount.baseUrl
// names one already running, starts MainActivity and waits for the service's answers.
public class AppDriver {

    public static MainActivity start() throws Exception {
        return controller().get();
    }

    public static ActivityController<MainActivity> controller() throws Exception {
        // The property doubles as the started flag: once set, later calls in the same JVM reuse
        // that server instead of binding another port.
        if (System.getProperty("lotcount.baseUrl") == null) {
            int port;
            // Binding port 0 has the OS pick a free port, whose number is kept after the socket
            // closes so LotServer can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            LotServer.main(new String[] {String.valueOf(port)});
            System.setProperty("lotcount.baseUrl", "http://127.0.0.1:" + port + "/");
        }
        // setup() runs create, start and resume, so MainActivity.onCreate has already run when the
        // controller is returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity signIn(String badge) throws Exception {
        MainActivity activity = start();
        login(activity, badge);
        await(() -> shown(activity) instanceof LotStatusFragment && idle(activity));
        return activity;
    }

    public static void login(MainActivity activity, String badge) {
        ((EditText) activity.findViewById(R.id.badge_field)).setText(badge);
        activity.findViewById(R.id.login_btn).performClick();
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean idle(MainActivity activity) {
        return activity.findViewById(R.id.indicator).getVisibility() == View.GONE;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; each round first runs tasks queued on
        // the main looper, where the HTTP callbacks arrive.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }
}
