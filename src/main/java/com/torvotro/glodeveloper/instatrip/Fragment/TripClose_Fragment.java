/*
 * Lets the user pick one of their trips, view its details from a server, choose a status and send
 * a close request. In onResume, tripclose() posts the stored username and fills the trip spinner
 * with "select" plus one label per trip, keeping the trip ids in a parallel list. Choosing a trip
 * stores its id in close_tripunique and calls item_selected(), which fills the text views and sets
 * paymentstatus. The button then posts close_tripunique, paymentstatus and tripstatus through
 * closetrip_status(), which clears the form when the server reports success. Every request first
 * checks the "neton" preference flag.
 */
package com.torvotro.glodeveloper.instatrip.Fragment;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvotro.glodeveloper.instatrip.MainActivity;
import com.torvotro.glodeveloper.instatrip.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks write into the instance fields, and later requests read them back, so the
 * fields carry state from one step to the next.
 */
public class TripClose_Fragment extends Fragment implements View.OnClickListener{
    /**
     * Filled by item_selected() from the detail response and emptied by closetrip_status() after a
     * successful close.
     */
    TextView tripid,tripnm,source,desti,estamount,nights,paidam,settleam,totaletrip,dueam,dateofj,paystatus;
    View view;
    Button submit;
    public static EditText editText;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Three of these feed the close request: close_tripunique is set by the trip spinner,
     * paymentstatus by item_selected() and tripstatus by the status spinner. Each stays null until
     * its step has run at least once.
     */
    String username,userid,tripname,tripnames,sources,destination,tripuniques,estimatedamount,noofnights,dateofjourney,assigngroup,advanceamount,paymentstatus,dueamount,
            totaltripexpenses,tripstatus,tripcs,close_tripunique,tripunique,user,tripvalue,date;
    Spinner tripclose;
    ProgressDialog pd;
    ArrayAdapter<CharSequence> statusadapter;
    Spinner tripstate;




    /**
     * check counts selection events on the trip spinner and count counts them on the status
     * spinner.
     */
    int check=0,count=0;

    /**
     * arrayList holds the labels the trip spinner shows, with "select" at index 0. tripUnique
     * holds the matching trip ids shifted down by one: the id at index i belongs to spinner
     * position i+1.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> tripUnique = new ArrayList<>();
private AdView mAdView;
    View main_rel;
    public static final String Spinnertrip_URL = "http://api.example:8080/TripExpense/TripsServlet";
    /**
     * This is the POST parameter key "user". It does not hold a user id.
     */
    public static final String UserId = "user";
    public static final String itemselect_URL = "http://api.example:8080/TripExpense/tripvalue_Servlet";
    public static final String TripClose_URL = "http://api.example:8080/TripExpense/trip_closeController";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view =  inflater.inflate(R.layout.fragment_trip_close, container, false);

        // This view comes from the hosting activity's layout, not the fragment's. It anchors the
        // connectivity snackbar.
        main_rel = getActivity().findViewById(R.id.main_snack);

        tripid = view.findViewById(R.id.edit_tid);
        tripnm = view.findViewById(R.id.edit_tname);
        source = view.findViewById(R.id.edit_src);
        desti = view.findViewById(R.id.edit_dest);
        estamount = view.findViewById(R.id.edit_eamount);
        nights = view.findViewById(R.id.edit_spend);
        paidam = view.findViewById(R.id.edit_pam);
        settleam = view.findViewById(R.id.edit_settle);
        totaletrip = view.findViewById(R.id.edit_total);
        dueam = view.findViewById(R.id.edit_due);
        dateofj = view.findViewById(R.id.edit_dof);
        paystatus= view.findViewById(R.id.edit_pay);
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // If "user" is missing, username is an empty string and is sent to the server as it is.
        preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        username = preferences.getString("user","");

        submit = view.findViewById(R.id.close);
        submit.setOnClickListener(this);
        tripstate = view.findViewById(R.id.state);
        statusadapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.TripStatus, android.R.layout.simple_spinner_dropdown_item);
        statusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        tripstate.setAdapter(statusadapter);
        // Position 1 is the second entry of R.array.TripStatus. The listener below never stores
        // position 0, so that first entry acts as a placeholder.
        tripstate.setSelection(1);
        tripstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                count++;
                // count is incremented first, so this check passes on every event. Only the
                // position test below filters anything.
                if (count > 0) {
                    // On position 0, tripstatus keeps its earlier value, which is null until some
                    // other entry has been chosen.
                    if (position != 0) {

                        tripstatus = tripstate.getSelectedItem().toString();
                        Log.v("tripstate", tripstate.getSelectedItem().toString());
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

         }
        });

        tripclose =view.findViewById(R.id.strip);
        tripclose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                check++;
                // the first selection comes from setting the adapter, not from the user
                if( check> 1){
                    tripcs = tripclose.getSelectedItem().toString();
                    try {


                        // Position 0 is the "select" label and has no id. Example: position 3
                        // reads tripUnique.get(2), the third trip parsed from the list response.
                        if (tripUnique.size()>0) {
                            if (position != 0) {
                                close_tripunique = tripUnique.get(position-1);
                                Log.v("close_tripunique", close_tripunique);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // A detail request goes out only for a real trip. An adapter reset, which
                    // lands on position 0, leaves the views as they are.
                    if (position != 0)
                        item_selected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

      return view;
    }

    /**
     * Loads the user's trips and rebuilds the trip spinner. The progress dialog is dismissed on
     * success, on a JSON error or on a network error.
     */
    private void tripclose() {
        pd=new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        pd.setTitle("Processing");
        pd.setMessage("Uploading");
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Spinnertrip_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both lists are rebuilt from scratch, so repeated resumes don't add
                        // duplicate entries.
                        arrayList.clear();
                        arrayList.add("select");
                        tripUnique.clear();

                        JSONObject jsonResponse;
                        try {
                            jsonResponse = new JSONObject(response);
                            Log.v("jsonResponse", jsonResponse + "");
                            //Dialog Dismiss when jsonresponse is not null
                            if (jsonResponse != null)
                            {
                                if (pd.isShowing())
                                    pd.dismiss();

                                // getString throws JSONException when "result" is missing. The
                                // catch below then dismisses the dialog and leaves the spinner
                                // unchanged.
                                String trip = jsonResponse.getString("result");
                                Log.v("trip",trip);

                                // trips are separated by '*', their fields by '$'
                                String[] split_tripdata = trip.split("\\*");

                                // Example: the result "T1$ann$Goa$d1*T2$raj$Ooty$d2" gives
                                // tripUnique ["T1","T2"] and the labels "ann-Goa-d1" and
                                // "raj-Ooty-d2" at positions 1 and 2.
                                for (int i = 0; i < split_tripdata.length; i++) {
                                    String[] completetrip = split_tripdata[i].split("\\$");
                                    // The id is added before the other fields are read, so
                                    // tripUnique stays aligned with the labels even when a record
                                    // is short.
                                    tripunique = completetrip[0];
                                    tripUnique.add(tripunique);
                                    // If a record has fewer than four fields, the fields it
                                    // doesn't reach keep the previous record's values (null for
                                    // the first record), and the label is built from them.
                                    try {
                                        user = completetrip[1];
                                        tripvalue = completetrip[2];
                                        date = completetrip[3];

                                    }catch (ArrayIndexOutOfBoundsException exe ){
                                        exe.printStackTrace();
                                    }
                                    tripname = user + "-" + tripvalue + "-" + date;
                                    Log.v("tripname", tripname);
                                    Log.v("tripunique", tripunique);
                                    arrayList.add(tripname);
                                }
                                Log.v("arrayList.size()", arrayList.size() + "");

                                try {
                                    // Setting a new adapter moves the spinner back to position 0
                                    // and fires the listener with that position, so no detail
                                    // request follows.
                                    ArrayAdapter<String> createdtripadap = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
                                    createdtripadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    tripclose.setAdapter(createdtripadap);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pd.isShowing())
                                pd.dismiss();
                        }catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error the dialog is closed, and the spinner keeps whatever
                        // adapter it already had.
                        if (pd.isShowing())
                            pd.dismiss();

                    }

                } ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put(UserId,username);
                return params;

            }

        };
        // The timeout is 20000 ms and the retry count is 0, so the POST is sent exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every call creates a new Volley queue instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Sends the close request for the selected trip using the values gathered earlier. The outcome
     * is shown through MainActivity.showDialog.
     */
    private void closetrip_status(){

        StringRequest stringRequest= new StringRequest(Request.Method.POST, TripClose_URL,
                new Response.Listener<String>(){

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse;
                        try{
                            jsonResponse = new JSONObject(response);
                            Log.v("jsonResponse",jsonResponse+"");

                            // Any non-empty "result" counts as success. optString returns "" for a
                            // missing key, so a missing key leads to "Trip Not Closed".
                            if(!jsonResponse.optString("result").equals("")){
                                ((MainActivity) getActivity()).showDialog(getActivity(),"Trip Closed Successfully");

                                tripid.setText("");
                                tripnm.setText("");
                                source.setText("");
                                desti.setText("");
                                estamount.setText("");
                                nights.setText("");
                                paidam.setText("");
                                settleam.setText("");
                                totaletrip.setText("");
                                dueam.setText("");
                                dateofj.setText("");
                                paystatus.setText("");
                                // Moving the trip spinner to position 0 fires its listener with
                                // position 0, so close_tripunique keeps the closed trip's id and
                                // no detail request is sent. The status spinner goes back to its
                                // default entry.
                                tripclose.setSelection(0, true);
                                tripstate.setSelection(1,true);


                            }else {

                                ((MainActivity) getActivity()).showDialog(getActivity(),"Trip Not Closed");

                            }

                        }catch (JSONException e){
                            // If the response can't be parsed, no dialog appears and the form is
                            // left unchanged.
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((MainActivity) getActivity()).showDialog(getActivity(),"Trip Not Closed");
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params = new HashMap<>();

                // These values go out exactly as stored. A value is null if its step never ran,
                // for example paymentstatus when no detail response has arrived.
                params.put("close_tripunique",close_tripunique);
                params.put("paymentstatus",paymentstatus);
                params.put("tripstatus",tripstatus);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Fetches one trip's details by close_tripunique. The result string is split on '*' into 13
     * positions, indexed 0 to 12.
     */
    private void item_selected(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, itemselect_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonResponse;
                try{
                    jsonResponse= new JSONObject(response);
                    Log.v("jsonResponse",jsonResponse+"");

                    if (jsonResponse != null){
                        String tripdata = jsonResponse.getString("result");
                        Log.v("tripdata",tripdata);
                        // If the result has fewer than 13 parts, the exception is thrown after
                        // some fields are assigned but before any setText. The views then still
                        // show the previous trip.
                        String[] split_dataitems = tripdata.split("\\*");
                        // Index 0 goes into the trip id view. Index 10 becomes paymentstatus,
                        // which the close request sends later.
                        userid = split_dataitems[0];
                        tripnames = split_dataitems[1];
                        sources = split_dataitems[2];
                        destination = split_dataitems[3];
                        tripuniques = split_dataitems[4];
                        estimatedamount = split_dataitems[5];
                        noofnights = split_dataitems[6];
                        dateofjourney = split_dataitems[7];
                        assigngroup = split_dataitems[8];
                        advanceamount = split_dataitems[9];
                        paymentstatus =split_dataitems[10];
                        dueamount = split_dataitems[11];
                        totaltripexpenses = split_dataitems[12];


                        tripid.setText(userid);
                        tripnm.setText(tripnames);
                        source.setText(sources);
                        desti.setText(destination);
                        estamount.setText(estimatedamount);
                        nights.setText(noofnights);
                        paidam.setText(advanceamount);
                        // The settle amount always shows "0". It doesn't come from the response.
                        settleam.setText("0");
                        totaletrip.setText(totaltripexpenses);
                        dueam.setText(dueamount);
                        dateofj.setText(dateofjourney);
                        paystatus.setText(paymentstatus);
                    }else {
                        Toast.makeText(getActivity(),"no data",Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here, so the views keep the last trip's data.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("close_tripunique",close_tripunique);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The close request needs a non-null tripstatus. It doesn't check close_tripunique or
        // paymentstatus.
        if (tripstatus==null){

            ((MainActivity) getActivity()).showDialog(getActivity(),"Please select Trip Status");

        }else {

            // "neton" is a flag stored in preferences. It's read here and not probed at the time
            // of the click.
            boolean netStatus = preferences.getBoolean("neton", false);
            if (netStatus)
                closetrip_status();
            else
                ((MainActivity) getActivity()).setSnackBar(main_rel, "Please check internet connection");
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The trip list is fetched again on every resume, which replaces the spinner adapter and
        // resets the selection to "select".
        boolean netStatus = preferences.getBoolean("neton", false);
        if (netStatus)
           tripclose();
        else
            ((MainActivity) getActivity()).setSnackBar(main_rel, "Please check internet connection");


    }

}
