/*
 * Gathers every row of the local DataTable into one JSON payload and posts it to the server with
 * Volley, deleting the table only after a successful response. onStartCommand opens the database,
 * builds an "imagedata" array of row objects and hands the serialized string to transmitData,
 * which sends it as the form field "jsonimagedata". Both the response and error callbacks stop the
 * service, and an empty table stops it at once without any request.
 */
package com.torvotro.glodeveloper.instatrip.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvotro.glodeveloper.instatrip.DB.DataTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push Offline Image to Server once Internet Connected
 */

public class OfflineuploadService extends Service {

    DataTable offdataTable;
    Cursor cursor;
    int countval;
    JSONObject jobject;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Base URL for the upload, replaced in onStartCommand from the "ipaddrres" preference or its
     * fallback when that key is unset.
     */
    String ipAddress = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The base URL is re-read on every start, so a changed preference takes effect on the next
        // upload.
        preferences = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        ipAddress = preferences.getString("ipaddrres", "http://192.168.0.120:8084");

        offdataTable = new DataTable(this);
        offdataTable.openDB();
        // Columns are read by index below, so getAllValues must return them in this order: 0 id, 1
        // and 2 coordinates, 3 time, 4 trip key, 5 image blob, 6 to 14 bill and trip fields.
        cursor = offdataTable.getAllValues();
        countval = cursor.getCount();

        if (countval > 0) {

            JSONArray jsonArray = new JSONArray();
            if (cursor.moveToFirst()) {
                // Inside a do-while, continue jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                do {

                    try {
                        // rows without an image are skipped
                        if (cursor.getBlob(5) == null)
                            continue;
                        jobject = new JSONObject();
                        jobject.put("Id", cursor.getString(0));
                        jobject.put("lat", cursor.getString(1));
                        jobject.put("lng", cursor.getString(2));
                        jobject.put("time", cursor.getString(3));
                        jobject.put("tripunique", cursor.getString(4));
                        // Base64.DEFAULT wraps its output with line breaks, so the image string
                        // carries newlines inside the JSON value.
                        jobject.put("image", Base64.encodeToString(cursor.getBlob(5), Base64.DEFAULT));
                        Log.v("imageblob", "" + cursor.getBlob(5));
                        jobject.put("billtype", cursor.getString(6));
                        jobject.put("billamount", cursor.getString(7));
                        jobject.put("billpaid", cursor.getString(8));
                        jobject.put("description", cursor.getString(9));
                        // Concatenating with an empty string turns a null column into the text
                        // "null", whereas put with a null value would drop the key.
                        jobject.put("uploadonsite", "" + cursor.getString(10));
                        jobject.put("vehiclerepair", cursor.getString(11));
                        jobject.put("members", cursor.getString(12));
                        jobject.put("odometer", cursor.getString(13));
                        jobject.put("distances", cursor.getString(14));

                        if (cursor.getBlob(5)!=null)
                            jsonArray.put(jobject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            try {
                jobject = new JSONObject();
                // The final payload has the shape {"imagedata":[row, row, ...]}.
                jobject.put("imagedata", jsonArray);
                String image_st = jobject.toString();
                Log.v("image_st",image_st);
                transmitData(image_st);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            stopSelf();
        }
        // Closing here is fine because transmitData has already captured the payload string and
        // the success callback reopens the table itself.
        cursor.close();
        offdataTable.closeDB();
        // START_STICKY lets the system restart the service after it is killed; each start rereads
        // the table, so nothing from the previous run is needed.
        return START_STICKY;
    }

    public void transmitData(final String image_st) {

        //Path to your link
        final String UPLOAD_URL = ipAddress + "/TripExpense//Offline_billuploadServlet";

        try {
            // The request runs asynchronously, so by the time either callback fires onStartCommand
            // has returned and the database is closed.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("response", response);
                            // the rows are cleared only once the server has them
                            offdataTable.openDB();
                            offdataTable.deleteAllRecords();
                            offdataTable.closeDB();
                            stopSelf();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.v("error", error.toString());
                            // Stopping here ends the service after a single attempt; the rows stay
                            // in the table until the next connectivity broadcast starts it again.
                            stopSelf();

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    //Adding parameters to request
                    Map<String, String> params = new HashMap<>();

                    // Volley form-encodes this map into the POST body.
                    params.put("jsonimagedata", image_st);
                    Log.v("jsonimagedata", "" + image_st);
                    return params;
                }
            };

            // The arguments are an initial timeout of 0 ms, one retry and the default backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
//Creating a Request Queue
            RequestQueue requestQueue = Volley.newRequestQueue(this);
//Adding request to the queue
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
