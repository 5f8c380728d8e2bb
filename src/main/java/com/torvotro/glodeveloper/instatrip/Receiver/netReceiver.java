/*
 * Reacts to connectivity broadcasts by storing under "neton" in the "MyPrefs" preferences whether
 * a mobile or Wi-Fi connection is present. When one is, it checks the local DataTable for pending
 * rows and starts OfflineuploadService to push them. The database is opened at the start of each
 * broadcast and closed at the end, even when an exception is caught.
 */
package com.torvotro.glodeveloper.instatrip.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.torvotro.glodeveloper.instatrip.DB.DataTable;
import com.torvotro.glodeveloper.instatrip.Service.OfflineuploadService;
import com.torvotro.glodeveloper.instatrip.Utils.NetworkUtils;

/**
 * Detect Network Connection for Offline data Upload
 */


public class netReceiver extends BroadcastReceiver {
    Context context_receiver;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    DataTable offdataTable;
    Cursor cursor;
    int countval;


    @Override
    public void onReceive(Context context, Intent intent) {
        context_receiver=context;
        offdataTable=new DataTable(context);
        offdataTable.openDB();
        preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

        try {
            // Any other status, including no connection at all, takes the else branch and stores
            // false.
            int Status = NetworkUtils.getConnectivityStatus(context);
            if (Status == NetworkUtils.TYPE_MOBILE || Status == NetworkUtils.TYPE_WIFI) {
                editor.putBoolean("neton",true);
                editor.commit();

                Log.v("offline","offline");

                    //local db fetch

                cursor = offdataTable.getAllValues();
                Log.v("offlineImageTable", "" + cursor);

                // The service reads the rows itself, so only the count matters here; an empty
                // table starts nothing.
                if(cursor.getCount()>0){

                    Intent intent_Serve = new Intent(context, OfflineuploadService.class);
                    context.startService(intent_Serve);

                }
                cursor.close();
            }

            else {
                editor.putBoolean("neton",false);
                editor.commit();

            }
        } catch (Exception e) {
            Log.e("Network Avail Error", e.getMessage());
        }
        // Sits after the try/catch so the handle opened above is released on every path.
        offdataTable.closeDB();
    }



   }
