/*
 * Lists the parking lots the service returns and stores the one the user taps in the activity's
 * private preferences, then leaves by popping the back stack. Creating the view wires the list
 * click handler and starts the request. The response replaces the lots array and the adapter built
 * from its lotName values, so list positions and array indexes match. The busy indicator is shown
 * before the request and hidden on success or failure, unless the fragment is detached by then.
 */
package com.vallenix.lotcount.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.lotcount.MainActivity;
import com.vallenix.lotcount.R;
import com.vallenix.lotcount.helpers.ARHTTPClient;
import com.vallenix.lotcount.helpers.JsonArrayFailureHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLotFragment extends Fragment {

    /**
     * The inflated root, kept so the response callbacks can find the list after onCreateView has
     * returned.
     */
    View _view;
    /**
     * Starts empty and is replaced by the response array; the adapter's rows are built from it in
     * order, so list position i is object i here.
     */
    JSONArray lots = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_select_lot, container, false);

        baseInit();

        return _view;
    }


    private void baseInit() {

        ((TextView) _view.findViewById(R.id.head_text)).setText("Select Lot");

        ((ListView) _view.findViewById(R.id.lot_list)).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The position indexes lots directly, which holds because the adapter's
                        // names were built from lots in the same order.
                        selectLot(lots.optJSONObject(position));
                    }
                });

        getLotList();
    }


    private void getLotList() {

        ((MainActivity) getActivity()).showIndicator();

        RequestParams params = new RequestParams();

        params.put("key", "YOUR_API_KEY");

        // JsonArrayFailureHandler routes failures whose body is a JSON object, plain text or empty
        // to the JSONArray onFailure below, so the indicator is hidden for each of them.
        ARHTTPClient.get("services/getLotList", params, new JsonArrayFailureHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray rsp) {
                // getActivity() is null once the fragment is detached, for example when the user
                // left before the answer came; the answer is then dropped, since the cast and the
                // adapter both need an activity.
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).hideIndicator();

                lots = rsp;
                ArrayList<String> names = new ArrayList<String>();

                for (int i = 0; i < lots.length(); i++) {
                    // optString gives an empty string when lotName is missing, so such a lot still
                    // gets a row and positions stay aligned.
                    names.add(lots.optJSONObject(i).optString("lotName"));
                }

                ((ListView) _view.findViewById(R.id.lot_list)).setAdapter(
                        new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));

                Log.w("rsp", rsp.toString());
            }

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


    private void selectLot(JSONObject lot) {

        // getPreferences is the activity's own preference file, so only code reading the same
        // activity's getPreferences sees these keys.
        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // getString also turns numeric values into text; if a key is missing it throws, the values
        // put before it stay in the editor and commit below still writes them.
        try {
            prefsEditor.putString("lotID", lot.getString("lotID"));
            prefsEditor.putString("lotName", lot.getString("lotName"));
            prefsEditor.putString("capacity", lot.getString("capacity"));
            prefsEditor.putString("yellowCapacity", lot.getString("yellowCapacity"));
            prefsEditor.putString("redCapacity", lot.getString("redCapacity"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // commit writes synchronously before the pop, so the screen returned to can read the new
        // lot at once.
        prefsEditor.commit();
        getFragmentManager().popBackStack();
    }
}
