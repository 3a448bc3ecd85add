/*
 * Hosts the one fragment container and gives fragments shared helpers: swapping the shown fragment
 * with or without a back-stack entry, hiding the soft keyboard, showing a one-button message
 * dialog and toggling the busy indicator. Fragments reach these by casting getActivity() to this
 * class, as SelectLotFragment does for the indicator.
 */
package com.vallenix.lotcount;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallenix.lotcount.fragments.LoginFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and adding a LoginFragment here would replace it.
        if (savedInstanceState == null) {
            replaceFragmentNoBackstack(new LoginFragment());
        }
    }

    public void hideKeyboard() {
        // The soft keyboard is hidden through the focused view's window token; with no focused
        // view there is nothing to hide, so the call is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void replaceFragmentNoBackstack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * A fragment replaced this way comes back on Back or popBackStack, which SelectLotFragment
     * calls after a lot is picked.
     */
    public void replaceFragmentAddBackstack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void simpleDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Callers pair show with hide; SelectLotFragment hides it on both success and failure of its
     * request.
     */
    public void showIndicator() {
        findViewById(R.id.indicator).setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        findViewById(R.id.indicator).setVisibility(View.GONE);
    }
}
