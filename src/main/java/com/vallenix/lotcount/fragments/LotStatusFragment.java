/*
 * Main screen after login, showing the employee name, the chosen lot, today's occupancy status and
 * a space counter. Lot details (lotID, lotName, capacity, yellowCapacity, redCapacity) and the
 * employee fields come from the activity's preferences, which LoginFragment fills. getLotInfo
 * fetches the status from services/getLotOccupancyStatus and passes it to setStatus, which
 * highlights one of three holders in green, yellow or red. Tapping a holder or submitting the
 * count posts a report to services/addLotOccupancyStatus and then calls getLotInfo again to
 * refresh. spaceCount is shared by the plus and minus buttons, the text watcher and
 * saveSpaceReport, and logout blanks the employee fields and returns to LoginFragment.
 */
package com.vallenix.lotcount.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.lotcount.MainActivity;
import com.vallenix.lotcount.R;
import com.vallenix.lotcount.helpers.ARHTTPClient;
import com.vallenix.lotcount.helpers.JsonArrayFailureHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotStatusFragment extends Fragment {

    /**
     * Root view from onCreateView. Every helper here finds widgets through it, so none may run
     * before inflation.
     */
    View _view;
    /**
     * Mirrors the spacefield text and is the value saveSpaceReport sends. The buttons also save it
     * under spacecount so it survives recreation, while typed values are held only here.
     */
    int spaceCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_lot_status, container, false);

        baseInit();

        return _view;
    }


    private void baseInit() {

        ((TextView) _view.findViewById(R.id.head_text)).setText("Lot Status");
        ((TextView) _view.findViewById(R.id.head_back_text)).setText("Logout");
        _view.findViewById(R.id.head_back_text).setVisibility(View.VISIBLE);

        _view.findViewById(R.id.lot_selection).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();

                        ((MainActivity) getActivity()).replaceFragmentAddBackstack(
                                new SelectLotFragment());


                    }
                });

        // The three holders report G, Y and R, the same codes setStatus matches when colouring
        // them.
        _view.findViewById(R.id.first_holder).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();


                        saveColorReport("G");

                    }
                });

        _view.findViewById(R.id.second_holder).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();

                        saveColorReport("Y");

                    }
                });

        _view.findViewById(R.id.third_holder).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();
                        saveColorReport("R");
                    }
                });

        _view.findViewById(R.id.head_back_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();
                        logout();

                    }
                });

        _view.findViewById(R.id.minusbutton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Steps down by 25 and clamps at zero, so from 10 the value would be -15
                        // and becomes 0.
                        spaceCount = spaceCount - 25;

                        if (spaceCount < 0) {
                            spaceCount = 0;
                        }

                        ((TextView) _view.findViewById(R.id.spacefield)).setText(
                                spaceCount + "");
                        // Persisted at once under spacecount, which baseInit restores the next
                        // time the view is created.
                        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.putInt("spacecount", spaceCount);


                        prefsEditor.commit();
                    }
                });

        _view.findViewById(R.id.plusbutton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The plus side has no upper bound, only the same step of 25.
                        spaceCount = spaceCount + 25;
                        ((TextView) _view.findViewById(R.id.spacefield)).setText(
                                spaceCount + "");

                        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.putInt("spacecount", spaceCount);


                        prefsEditor.commit();
                    }
                });

        _view.findViewById(R.id.submit_space_count).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).hideKeyboard();


                        saveSpaceReport();

                    }
                });

        ((EditText) _view.findViewById(R.id.spacefield)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps spaceCount in step with manual edits. setText from the buttons also fires this
            // watcher, which reparses the same value.
            public void afterTextChanged(Editable s) {

                String countString = ((EditText) _view.findViewById(R.id.spacefield)).getText().toString();

                // Emptying the field leaves spaceCount at its previous value.
                if (countString.length() > 0) {
                    int newCount = 0;
                    try {
                        newCount = Integer.parseInt(countString);
                    } catch (NumberFormatException ignored) {
                    }

                    // Text that fails to parse, such as a number beyond the int range, resets
                    // spaceCount to 0.
                    spaceCount = newCount;
                }
            }
        });


        ((TextView) _view.findViewById(R.id.head_back_text)).setText("Logout");

        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        ((TextView) _view.findViewById(R.id.employee_info)).setText(
                mPrefs.getString("FIRSTNM", "") + " " + mPrefs.getString("LASTNM", ""));

        // Restored before the field is filled, so the watcher fired by setText reparses the same
        // value.
        spaceCount = mPrefs.getInt("spacecount", 0);

        ((TextView) _view.findViewById(R.id.spacefield)).setText(spaceCount + "");

        // The request is asynchronous, so setInfo below fills the lot line from stored values
        // first. The success callback calls setInfo again after setStatus.
        getLotInfo();

        setInfo();

        // Keeps the soft keyboard closed when the window gains focus, even though spacefield is
        // editable.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    private void setInfo() {


        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        String lotName = mPrefs.getString("lotName", "");
        String capacity = mPrefs.getString("capacity", "");

        // Without a stored lot name, the occupancy holder is hidden. setStatus makes it visible
        // again, and running setInfo after it keeps it hidden.
        if (lotName.length() > 0) {

            ((TextView) _view.findViewById(R.id.lot_info)).setText(
                    lotName + "\nTotal " + capacity + " spaces.");

        } else {
            ((TextView) _view.findViewById(R.id.lot_info)).setText("??\nTotal 0 spaces.");

            _view.findViewById(R.id.lot_occupancy_holder).setVisibility(View.INVISIBLE);
        }
    }


    private void getLotInfo() {

        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        ((MainActivity) getActivity()).showIndicator();

        RequestParams params = new RequestParams();

        // The M and d patterns give no zero padding for single-digit months and days. The date
        // uses the device's default time zone, and both report methods use the same format, so all
        // three requests name the same day.
        String fDate = new SimpleDateFormat("yyyy-M-d").format(new Date());


        params.put("lotNum", mPrefs.getString("lotID", ""));
        params.put("date", fDate);
        params.put("key", "YOUR_API_KEY");


        ARHTTPClient.get("services/getLotOccupancyStatus", params, new JsonArrayFailureHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rsp) {
                if (getActivity() == null) {
                    return;
                }


                ((MainActivity) getActivity()).hideIndicator();


                // These defaults survive a parse failure. A count of -1 makes setStatus leave all
                // three holders gray.
                String status = "";
                String count = "-1";

                // The reads stop at the first JSONException. If the response lacks an error key,
                // occupancy_status or either of its fields, status stays empty and count stays -1.
                try {

                    rsp.getString("error");
                    status = rsp.getJSONObject("occupancy_status").getString("status");
                    count = rsp.getJSONObject("occupancy_status").getString("count");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // setStatus must come before setInfo, because with no lot name setInfo hides the
                // holder that setStatus has just made visible.
                setStatus(status, count);
                setInfo();

                Log.w("rsp", rsp.toString());
            }

            // On failure only the indicator is hidden, and the holders keep whatever colours they
            // had.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                    JSONArray errorResponse) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideIndicator();

            }
        });
    }


    /**
     * Sends a colour report for the stored lot and badge without showing the indicator. Success
     * refreshes the screen through getLotInfo, while a failure is ignored and the screen keeps its
     * old state.
     */
    private void saveColorReport(String colorStr) {

        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);


        RequestParams params = new RequestParams();

        String fDate = new SimpleDateFormat("yyyy-M-d").format(new Date());


        params.put("lotNum", mPrefs.getString("lotID", ""));

        params.put("date", fDate);
        params.put("status", colorStr);

        params.put("employee_badge", mPrefs.getString("badge", ""));

        params.put("key", "YOUR_API_KEY");

        ARHTTPClient.get("services/addLotOccupancyStatus", params, new JsonHttpResponseHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rsp) {
                if (getActivity() == null) {
                    return;
                }

                getLotInfo();
                Log.w("rsp", rsp.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                    JSONArray errorResponse) {


            }
        });
    }

    /**
     * Same request as saveColorReport, but carrying count instead of status. It sends the current
     * spaceCount, so an emptied field sends the previous value.
     */
    private void saveSpaceReport() {

        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);


        RequestParams params = new RequestParams();

        String fDate = new SimpleDateFormat("yyyy-M-d").format(new Date());


        params.put("lotNum", mPrefs.getString("lotID", ""));

        params.put("date", fDate);
        params.put("count", spaceCount + "");

        params.put("employee_badge", mPrefs.getString("badge", ""));

        params.put("key", "YOUR_API_KEY");

        ARHTTPClient.get("services/addLotOccupancyStatus", params, new JsonHttpResponseHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rsp) {
                if (getActivity() == null) {
                    return;
                }


                getLotInfo();
                Log.w("rsp", rsp.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                    JSONArray errorResponse) {


            }
        });
    }

    /**
     * The stored thresholds and countStr must all parse as ints, or NumberFormatException is
     * thrown before any holder is recoloured.
     */
    private void setStatus(String status, String countStr) {


        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        String yellowCapacityStr = mPrefs.getString("yellowCapacity", "0");
        String redCapacityStr = mPrefs.getString("redCapacity", "0");


        // Both thresholds default to "0". With both at 0, any non-negative count with an
        // unrecognised status falls through to red.
        int yellowCapacity = Integer.parseInt(yellowCapacityStr);
        int redCapacity = Integer.parseInt(redCapacityStr);


        int count = Integer.parseInt(countStr);



        ((TextView) _view.findViewById(R.id.second_label)).setText(yellowCapacityStr + "%");
        ((TextView) _view.findViewById(R.id.third_label)).setText(redCapacityStr + "%");

        _view.findViewById(R.id.lot_occupancy_holder).setVisibility(View.VISIBLE);

        // Resetting all three first ensures that at most one holder stays coloured after each
        // refresh.
        _view.findViewById(R.id.first_holder).setBackgroundResource(R.drawable.round_gray_black_border);
        _view.findViewById(R.id.second_holder).setBackgroundResource(R.drawable.round_gray_black_border);
        _view.findViewById(R.id.third_holder).setBackgroundResource(R.drawable.round_gray_black_border);

        // A count of -1 leaves all three gray, whatever the status.
        if (count != -1) {
            // An explicit G, Y or R from the server wins over the count, compared ignoring case.
            if (status.equalsIgnoreCase("G")) {
                _view.findViewById(R.id.first_holder).setBackgroundResource(R.drawable.round_green_black_border);
            } else if (status.equalsIgnoreCase("Y")) {
                _view.findViewById(R.id.second_holder).setBackgroundResource(R.drawable.round_yellow_black_border);
            } else if (status.equalsIgnoreCase("R")) {
                _view.findViewById(R.id.third_holder).setBackgroundResource(R.drawable.round_red_black_border);
            } else {

                // Otherwise the raw count is compared with the thresholds. With yellowCapacity 60
                // and redCapacity 85, a count of 40 gives green, 70 gives yellow and 90 gives red.
                if (count < yellowCapacity) {
                    _view.findViewById(R.id.first_holder).setBackgroundResource(R.drawable.round_green_black_border);
                } else if (count < redCapacity) {
                    _view.findViewById(R.id.second_holder).setBackgroundResource(R.drawable.round_yellow_black_border);
                } else {
                    _view.findViewById(R.id.third_holder).setBackgroundResource(R.drawable.round_red_black_border);
                }
            }
        }
    }

    /**
     * Overwrites the employee fields with "" instead of removing them. An EmpNum of "" fails
     * LoginFragment's check, so the login screen stays up. Badge, spacecount and the lot keys are
     * kept, and commit finishes before navigation so LoginFragment sees the blank EmpNum.
     */
    public void logout() {

        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        prefsEditor.putString("Dept","");
        prefsEditor.putString("EmpNum","");
        prefsEditor.putString("FIRSTNM","");
        prefsEditor.putString("LASTNM","");
        prefsEditor.putString("EMPTST","");
        prefsEditor.putString("PIN","");
        prefsEditor.putString("EMAILADDRESSTXT","");
        prefsEditor.putString("City","");
        prefsEditor.putString("State","");
        prefsEditor.putString("MgrLic","");
        prefsEditor.putString("Salaried","");


        prefsEditor.commit();

        // Clearing the back stack stops Back from returning to this screen after logout.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((MainActivity) getActivity()).replaceFragmentNoBackstack(new LoginFragment());
    }
}
