/*
 * Drives a report-request screen in which the group, employee and trip spinners fill in turn, each
 * from a form-encoded Volley POST sent when the spinner before it changes. onResume loads the
 * groups, a group pick loads that group's employees, an employee pick loads that employee's trips,
 * and a trip pick stores the trip id and fetches its start and end dates. The listeners and
 * response callbacks share their state through instance fields rather than parameters. Date
 * pickers, report type and format spinners complete the form, and the report button checks the
 * collected fields before passing them all to ReportActivity as Intent extras.
 */
package com.torvotro.glodeveloper.instatrip.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvotro.glodeveloper.instatrip.MainActivity;
import com.torvotro.glodeveloper.instatrip.R;
import com.torvotro.glodeveloper.instatrip.ReportActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two date fields and the report button; onClick tells them
 * apart by view id.
 */
public class Reports_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Servlet endpoints, all called with POST and form parameters supplied by each request's
     * getParams override.
     */
    public static final String Group_URL = "http://process.tripserver.example:8080/TripExpense/GroupAccountServlet";
    public static final String StartDate_URL = "http://process.tripserver.example:8080/TripExpense/StartDateServlet";
    public static final String Report_URL = "http://process.tripserver.example:8080/TripExpense/SubordinateServlet";
    public static final String SelectGroup_URL = "http://process.tripserver.example:8080/TripExpense/selectuserid";
    public static final String SelectEmpTrip_URL = "http://process.tripserver.example:8080/TripExpense/selecttripid";
    /**
     * Static so the nested static date dialog classes can write the chosen date into them without
     * holding a fragment reference; the trip-selection callback also overwrites them with server
     * dates.
     */
    public static TextView startdate, enddate;
    View main_rel;
    Spinner group, employees,emptrip;
    Spinner ereporttype, ereportformat;
    private AdView mAdView;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Selection and parse state written by the spinner callbacks and read later by getParams
     * overrides and onClick, so their values depend on which callbacks have already run.
     */
    String user, tripvalue, date, tripname, tripuni, employeename, selectgroup, emptripid, etripname;
    Button report;
    String role, accountid, reporttype, reportformat, userid, start, edate;
    ArrayAdapter<CharSequence> typeadapter, formatadapter;
    /**
     * groupList, empList and nameList always start with a "select" placeholder at index 0, while
     * tripidList has none, so tripidList index i matches nameList index i + 1.
     */
    ArrayList<String> groupList = new ArrayList<String>();
    ArrayList<String> empList = new ArrayList<String>();
    ArrayList<String> tripidList=new ArrayList<String>();
    ArrayList<String> nameList=new ArrayList<String>();
    /**
     * Per-spinner counters used to skip the first selection callback of the group, employee and
     * trip spinners.
     */
    int count,check,verify;
    CoordinatorLayout coordinatorLayout;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a Fragment's onCreateView requires; the
        // caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        // Looked up in the host activity, not this fragment's view, because it is the anchor
        // MainActivity.setSnackBar uses for connection messages.
        main_rel=getActivity().findViewById(R.id.main_snack);

        // Missing keys fall back to empty strings, so userid, accountid and role are never null
        // after this point even when nobody is stored.
        preferences = getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        editor=preferences.edit();
        userid = preferences.getString("user", "");
        accountid = preferences.getString("acc", "");
        Log.v("acc", ""+accountid);
        role = preferences.getString("role", "");

        startdate = view.findViewById(R.id.sdate);
        startdate.setOnClickListener(this);
        group = view.findViewById(R.id.spin_group);
        employees= view.findViewById(R.id.spin_ename);
        emptrip= view.findViewById(R.id.spin_tripid);
        ereporttype = view.findViewById(R.id.spin_report);
        ereportformat = view.findViewById(R.id.spin_format);
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        enddate = view.findViewById(R.id.edit_enddate);
        enddate.setOnClickListener(this);
        report = view.findViewById(R.id.empreports);
        report.setOnClickListener(this);

        // The ad request is built before the remaining views are bound but only loaded here, once
        // the AdView reference is set.
        mAdView.loadAd(adRequest);

        group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection once an adapter is present, so the first
                // callback is ignored and only later picks, including a return to "select",
                // trigger the employee request.
                count++;

                if(count>1)
                {
                    selectgroup = group.getSelectedItem().toString();
                    Log.v("selectgroup", selectgroup);
                    if(selectgroup!=null)
                    {
                        // Reset before the request so the employee list holds only the placeholder
                        // plus this response's entries, never leftovers from the previous group.
                        empList.clear();
                        empList.add("select");
                        // Connectivity is taken from a stored flag instead of being checked live;
                        // a missing flag reads as false and shows the snackbar instead.
                        boolean netStatus=preferences.getBoolean("neton",false);

                        if(netStatus)
                        {
                            // Volley delivers onResponse on the main thread, which is why the
                            // spinner adapter can be replaced directly inside it.
                            StringRequest stringRequest=new StringRequest(Request.Method.POST, SelectGroup_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try{
                                        JSONObject jObject=new JSONObject(response);
                                        Log.v("jObject",""+jObject);
                                        if(jObject!=null)
                                        {
                                            // Expects a body like {"result":["a","b"]}; each
                                            // string becomes one employee entry after the
                                            // placeholder, so two names give the list select, a,
                                            // b.
                                            JSONArray jarray=jObject.getJSONArray("result");
                                            for (int i=0;i<jarray.length();i++)
                                            {
                                                Log.v("jarray",""+jarray);
                                                empList.add(jarray.getString(i));
                                            }

                                            // A new adapter is built on every response instead of
                                            // notifying an existing one; the employee spinner's
                                            // selection resets to the placeholder.
                                            ArrayAdapter<String> employeeadap=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,empList);
                                            employeeadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            employees.setAdapter(employeeadap);
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(),"No employees list",Toast.LENGTH_LONG).show();
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    catch(NullPointerException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.v("error",""+error);
                                }
                            })
                            {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // getParams runs when Volley sends the request, so selectgroup
                                    // and the stored ids are read at send time rather than when
                                    // the request object is built.
                                    Map<String,String> params=new HashMap<String,String>();
                                    params.put("id",selectgroup);
                                    params.put("accountID",accountid);
                                    params.put("userID",userid);
                                    params.put("roleID",role);

                                    return params;
                                }
                            };

                            // A fresh queue is created for each request, so every call here starts
                            // its own dispatcher threads.
                            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                            requestQueue.add(stringRequest);
                        }
                        else
                        {
                            ((MainActivity)getActivity()).setSnackBar(main_rel,"Please check internet connection");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //on select employeename, tripid and tripname is displayed
        employees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same skip-first-callback rule as the group spinner, kept by its own counter.
                check++;
                if(check>1)
                {
                    employeename = employees.getSelectedItem().toString();
                    Log.v("employeename", employeename);
                    if(employeename!=null)
                    {
                        // Both parallel lists are cleared together so their one-position offset
                        // stays valid; if the next response is empty or fails, they stay cleared
                        // while the trip spinner keeps its previous adapter.
                        nameList.clear();
                        tripidList.clear();
                        nameList.add("select");
                        boolean netStatus=preferences.getBoolean("neton",false);
                        if(netStatus)
                        {
                            StringRequest stringRequest=new StringRequest(Request.Method.POST, SelectEmpTrip_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try{
                                        JSONObject jObj=new JSONObject(response);
                                        Log.v("jObj",""+jObj);
                                        if (jObj != null)
                                        {
                                            // The trips arrive as one delimited string rather than
                                            // a JSON array; an empty string leaves the trip
                                            // spinner untouched.
                                            String tripid = jObj.getString("result");

                                            if (!tripid.equals("")){

                                                // Records are separated by '*' and fields by '$';
                                                // for "A$u1$v1$d1*B$u2$v2$d2" tripidList becomes [A,
                                                // B] and nameList becomes [select, u1-v1-d1,
                                                // u2-v2-d2].
                                                String[] split_emptripdata = tripid.split("\\*");

                                                for (int i = 0; i < split_emptripdata.length; i++) {
                                                    String[] completetrip = split_emptripdata[i].split("\\$");

                                                    tripuni = completetrip[0];
                                                    tripidList.add(tripuni);
                                                    // A record with fewer than four fields throws here,
                                                    // and the label is then built from whatever user,
                                                    // tripvalue and date still hold from the previous
                                                    // record, or null for the first.
                                                    try {
                                                        user = completetrip[1];
                                                        tripvalue = completetrip[2];
                                                        date = completetrip[3];
                                                    } catch (ArrayIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }

                                                    //to display tripname in spinner
                                                    tripname = user + "-" + tripvalue + "-" + date;
                                                    Log.v("tripname", tripname);
                                                    Log.v("tripunique", tripuni);
                                                    nameList.add(tripname);
                                                }

                                                // The trip spinner shows the joined labels, while
                                                // the matching ids stay in tripidList for the trip
                                                // listener to look up by position.
                                                ArrayAdapter<String> emptripadap=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,nameList);
                                                emptripadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                emptrip.setAdapter(emptripadap);
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(),"No Trips list",Toast.LENGTH_LONG).show();
                                        }
                                    }catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                    catch(NullPointerException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.v("error",""+error);
                                }
                            })
                            {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {

                                    // Only the selected employee's display text is sent, under the
                                    // key userID; group and account ids are not part of this
                                    // request.
                                    Map<String,String> params=new HashMap<String,String >();
                                    params.put("userID",employeename);

                                    return params;
                                }
                            };
                            RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
                            requestQueue.add(stringRequest);
                        }
                        else
                        {
                            ((MainActivity)getActivity()).setSnackBar(main_rel,"Please check internet connection");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //to get start date and enddate
        emptrip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same skip-first-callback rule, kept by the verify counter.
                verify++;
                if(verify>1)
                {
                    etripname = emptrip.getSelectedItem().toString();
                    Log.v("etripname", etripname);
                    try
                    {
                        if(tripidList.size() > 0)
                        {
                            // Subtracting one undoes the placeholder offset, so picking position 2
                            // reads tripidList index 1; picking the placeholder asks for index -1,
                            // the exception is caught below, and emptripid keeps its earlier
                            // value.
                            emptripid=tripidList.get(position - 1);
                            Log.v("emptripid", emptripid);
                            // commit writes the trip id under "tuniq" synchronously before the
                            // date request is built.
                            editor.putString("tuniq",emptripid);
                            editor.commit();
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }


                    if(etripname!=null)
                    {
                        // The date request goes out even when the lookup above failed, carrying
                        // whatever emptripid currently holds, possibly null.
                        boolean netStatus=preferences.getBoolean("neton",false);
                        if(netStatus)
                        {
                            StringRequest stringRequest=new StringRequest(Request.Method.POST, StartDate_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try{


                                        JSONObject jObject=new JSONObject(response);
                                        Log.v("jObject",""+jObject);
                                        if(jObject!=null)
                                        {
                                            // The result is "start&end"; for "x&y" start is x and
                                            // edate is y, and with no '&' the second index throws,
                                            // so start is assigned but neither text view is
                                            // updated.
                                            String result = jObject.getString("result");
                                            String[] startenddates = result.split("&");

                                            start = startenddates[0];
                                            edate = startenddates[1];
                                            Log.v("start", ""+start);
                                            Log.v("end", ""+edate);

                                            // Writes the server's dates into the static fields,
                                            // replacing any date picked by hand; onClick later
                                            // reads these texts back.
                                            startdate.setText(start);
                                            enddate.setText(edate);
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(),"start date error",Toast.LENGTH_LONG).show();
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    catch(NullPointerException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.v("error",""+error);
                                }
                            })
                            {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String,String> params=new HashMap<String,String>();
                                    // Sent under the key tripunique, using the id stored by this
                                    // callback, or an earlier one if the lookup failed.
                                    params.put("tripunique",emptripid);
                                    return params;
                                }
                            };
                            RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
                            requestQueue.add(stringRequest);
                        }
                        else
                        {
                            ((MainActivity)getActivity()).setSnackBar(main_rel,"Please check internet connection");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //for report types
        typeadapter = ArrayAdapter.createFromResource(getActivity(), R.array.reporttype, android.R.layout.simple_spinner_dropdown_item);
        // Both choices come from string-array resources, so no request is needed for the report
        // type or format.
        typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ereporttype.setAdapter(typeadapter);
        ereporttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the cascading spinners there is no counter here, so the automatic first
                // callback sets reporttype to the first array entry, and onClick's null check
                // normally passes.
                reporttype = ereporttype.getSelectedItem().toString();
                Log.v("type", reporttype);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //for reports format type
        formatadapter = ArrayAdapter.createFromResource(getActivity(), R.array.format, android.R.layout.simple_spinner_dropdown_item);
        formatadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ereportformat.setAdapter(formatadapter);
        ereportformat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same as the type spinner: the first entry is recorded as soon as the spinner
                // lays out.
                reportformat = ereportformat.getSelectedItem().toString();
                Log.v("format", reportformat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The group spinner stays empty until onResume runs group(), so nothing in the cascade
        // fires before then.
        return view;
    }

    /**
     * Start-date dialog, opened by onClick, that writes the picked date into the static startdate
     * view.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on today's date, read from the device's current calendar.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        /**
         * DatePicker months are zero-based, so one is added; day 5 with month index 2 is written
         * as 5/3 followed by the year.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm + 1, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // The text is day/month/year with no zero padding, and onClick sends it unchanged as
            // the start date extra.
            startdate.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Twin of the start-date dialog that differs only in writing to the static enddate view.
     */
    public static class Select2DateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm + 1, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // Same unpadded day/month/year text, sent by onClick as the ending date extra.
            enddate.setText(day + "/" + month + "/" + year);
        }
    }

    //to get group list
    private void group() {
        // Fetches the groups visible to this account, user and role; the response rebuilds the
        // group spinner, which drives the rest of the cascade.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Group_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared inside the response, so repeated onResume calls replace the list instead
                // of appending duplicate groups.
                groupList.clear();
                groupList.add("select");
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    Log.v("jsonObject", "" + jsonObject);
                    if(jsonObject!=null)
                    {
                        JSONArray array=jsonObject.getJSONArray("result");
                        for (int i=0; i<array.length();i++)
                        {
                            Log.v("array",""+array);
                            groupList.add(array.getString(i));
                        }

                        // Every Exception is caught below, so a malformed body or a missing
                        // "result" key leaves the previous group adapter in place and is only
                        // logged.
                        ArrayAdapter<String> groupadap=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,groupList);
                        groupadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        group.setAdapter(groupadap);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"No groups error",Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e )
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("error", "" + error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the three values read from preferences, which are empty strings when
                // nothing was stored.
                Map<String,String> params=new HashMap<String,String>();
                params.put("accountID",accountid);
                params.put("userID",userid);
                params.put("roleID",role);
                return params;
            }
        };

        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id to decide between the two date dialogs and the report launch.
        switch (v.getId()) {

            case R.id.sdate:
                // The tag lets the fragment manager tell the two date dialogs apart.
                new SelectDateFragment().show(getFragmentManager(), "StartDate");
                break;

            case R.id.edit_enddate:
                new Select2DateFragment().show(getFragmentManager(), "EndDate");
                break;

            case R.id.empreports:

                // Dates come from the text views, so either a picked date or the server date set
                // by the trip listener is used.
                start = startdate.getText().toString().trim();
                edate = enddate.getText().toString().trim();

                // Same stored connectivity flag as the spinner requests, read again at click time.
                boolean netStatus=preferences.getBoolean("neton",false);
                if(netStatus)
                {

                    // Only these fields are checked; selectgroup and employeename may still be
                    // null and are passed as null extras, and accountid and userid always pass
                    // because they were read with empty-string defaults.
                    if (accountid != null && userid != null && emptripid != null && reporttype != null && reportformat != null && !start.equals("") && !edate.equals("") ) {
                        // The extra keys here are what ReportActivity receives; sele carries the
                        // trip id and endingdate the end date.
                        Intent intent = new Intent(getActivity(), ReportActivity.class);
                        intent.putExtra("assigngroup",selectgroup);
                        intent.putExtra("employeename",employeename);
                        intent.putExtra("sele", emptripid);
                        intent.putExtra("reporttype", reporttype);
                        intent.putExtra("reportformat", reportformat);
                        intent.putExtra("startdate", start);
                        intent.putExtra("endingdate", edate);
                        intent.putExtra("accountID",accountid);
                        intent.putExtra("userID",userid);
                        intent.putExtra("roleID",role);
                        startActivity(intent);
                    } else
                    {
                        ((MainActivity)getActivity()).showDialog(getActivity(),"Please enter all details");
                    }
                }
                else
                {
                    ((MainActivity)getActivity()).setSnackBar(main_rel,"Please check internet connection");
                }

                break;
        }
    }

    @Override
    public void onResume() {
        // super.onResume runs before anything else, as the Fragment lifecycle requires.
        super.onResume();
        boolean netstatus = preferences.getBoolean("neton", false);
        if (netstatus) {
            // Reloads the groups on every resume, so returning from ReportActivity refreshes the
            // list and rebuilds the group spinner.
            group();
        }
        else
        {
            ((MainActivity)getActivity()).setSnackBar(main_rel,"Please check internet connection");
        }
    }
}
