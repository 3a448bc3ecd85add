/*
 * Login screen that exchanges a badge number for employee details. baseInit wires the login
 * button. When an EmpNum is already stored in the activity's preferences, it clears the back stack
 * and jumps straight to LotStatusFragment. loginUser sends the badge to services/GetEmployeeInfo
 * through ARHTTPClient. A response with a non-empty EmpNum has its fields written to those same
 * preferences before the switch to LotStatusFragment, which reads the names from them;
 * LotStatusFragment.logout blanks EmpNum, which is what brings this screen back instead of
 * skipping it.
 */
package com.vallenix.lotcount.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.lotcount.MainActivity;
import com.vallenix.lotcount.R;
import com.vallenix.lotcount.helpers.ARHTTPClient;
import com.vallenix.lotcount.helpers.JsonArrayFailureHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Root view inflated in onCreateView. baseInit and loginUser find widgets through it, so they
     * must run after inflation.
     */
    View _view;
    EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_login, container, false);

        // Runs before the view is returned, so an auto-skip to LotStatusFragment happens while
        // this view is still being created.
        baseInit();

        return _view;
    }


    private void baseInit() {

        ((TextView) _view.findViewById(R.id.head_text)).setText("Northwind Lot Utilization");

        // Puts the cursor in the badge field so the user can type at once.
        _view.findViewById(R.id.badge_field).requestFocus();

        _view.findViewById(R.id.login_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();
                        loginUser();

                    }
                });

        // getPreferences gives a file private to the hosting activity. It is the same store that
        // loginUser writes and that LotStatusFragment reads and clears.
        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String EmployeeNumber = mPrefs.getString("EmpNum","");


        // The "" default means getString does not return null here, so the length test decides.
        // logout stores "" rather than removing the key, and that value also fails this test.
        if (EmployeeNumber != null && EmployeeNumber.length() > 0) {
            // Popping inclusively empties the back stack, so Back from the lot screen cannot
            // return to login.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((MainActivity) getActivity()).replaceFragmentNoBackstack(new LotStatusFragment());
        }

    }


    private void loginUser() {
        final String badge_field = ((TextView) _view.findViewById(R.id.badge_field)).getText()
                .toString();

        // An empty field shows a dialog and sends nothing, so no indicator is left showing.
        if (badge_field.length() == 0) {
            ((MainActivity) getActivity()).simpleDialog("Enter badge number.");
            return;
        }


        ((MainActivity) getActivity()).showIndicator();

        // The indicator shown above is hidden in both onSuccess and onFailure, unless the fragment
        // has been detached by then.
        RequestParams params = new RequestParams();

        params.put("badge", badge_field);

        params.put("key","YOUR_API_KEY");


        ARHTTPClient.get("services/GetEmployeeInfo", params, new JsonArrayFailureHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rsp) {
                // The callback can arrive after the fragment has left its activity. getActivity is
                // then null, and every later step needs it.
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).hideIndicator();


                String result = null;
                String EmpNum = null;
                String FIRSTNM = null;
                String LASTNM = null;
                String EMAILADDRESSTXT = null;
                String City = null;
                String State = null;
                String MgrLic = null;
                String Salaried = null;
                String Dept = null;
                String EMPTST = null;
                String PIN = null;


                // Keys are read in order, and the first missing one throws, leaving that variable
                // and every later one null. EmpNum is read first into result, so a response
                // without it is treated as an invalid badge. A gap further down still logs the
                // user in, with some fields null.
                try {

                    result = rsp.getString("EmpNum");
                    FIRSTNM = rsp.getString("FIRSTNM");
                    MgrLic = rsp.getString("MgrLic");
                    EMAILADDRESSTXT = rsp.getString("EMAILADDRESSTXT");
                    LASTNM = rsp.getString("LASTNM");
                    Salaried = rsp.getString("Salaried");
                    Dept = rsp.getString("Dept");
                    EmpNum = rsp.getString("EmpNum");
                    PIN = rsp.getString("PIN");
                    City = rsp.getString("City");
                    State = rsp.getString("State");
                    EMPTST = rsp.getString("EMPTST");
                    Dept = rsp.getString("Dept");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // result holds EmpNum, and any non-empty value counts as a successful login.
                if (result != null && result.length() != 0) {

                    SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                    prefsEditor.putString("badge",badge_field);
                    prefsEditor.putString("Dept",Dept);
                    prefsEditor.putString("EmpNum",EmpNum);
                    prefsEditor.putString("FIRSTNM",FIRSTNM);
                    prefsEditor.putString("LASTNM",LASTNM);
                    prefsEditor.putString("EMPTST",EMPTST);
                    prefsEditor.putString("PIN",PIN);
                    prefsEditor.putString("EMAILADDRESSTXT",EMAILADDRESSTXT);
                    prefsEditor.putString("City",City);
                    prefsEditor.putString("State",State);
                    prefsEditor.putString("MgrLic",MgrLic);
                    prefsEditor.putString("Salaried",Salaried);


                    // commit writes synchronously, so the names are on disk before
                    // LotStatusFragment's baseInit reads them on the next screen.
                    prefsEditor.commit();
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ((MainActivity) getActivity()).replaceFragmentNoBackstack(new LotStatusFragment());
                } else {
                    ((MainActivity) getActivity()).simpleDialog("Invalid Badge Number please try again.");
                }

                // The response holds the employee PIN, so only the status is logged
                Log.w("rsp", "GetEmployeeInfo status " + statusCode);
            }


            // Every failure, whether network or server, is shown with the same message as an
            // unknown badge.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                    JSONArray errorResponse) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).simpleDialog("Invalid Badge Number please try again.");
                ((MainActivity) getActivity()).hideIndicator();

            }

        });
    }
}
