/*
 * Checks the two SQLite stores, the connectivity receiver and OfflineuploadService. Bills are
 * stored in DataTable, the receiver records the network state in "MyPrefs" and starts the upload
 * service only when online with bills waiting, and the service posts the bills to the server
 * address stored in preferences. The service deletes the stored rows only after an answer that
 * reports them taken.
 */
package com.torvotro.glodeveloper.instatrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torvotro.glodeveloper.instatrip.DB.DataTable;
import com.torvotro.glodeveloper.instatrip.DB.Spinnertable;
import com.torvotro.glodeveloper.instatrip.Service.OfflineuploadService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline stores, the network watch and the upload of stored bills. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call inserts one row per bill type into the open table. A "taxi" bill gets a null image
     * and every other type the three bytes 1, 2, 3; all other columns are fixed.
     */
    DataTable bills(String... billtypes) {
        DataTable table = new DataTable(app);
        table.openDB();
        for (String billtype : billtypes)
            table.insertValues("12.9", "77.5", "10:00", "T9", billtype.equals("taxi") ? null : new byte[]{1, 2, 3},
                    billtype, "250", "yes", "to the airport", "no", "no", "2", "100", "30");
        return table;
    }

    /**
     * Closes the cursor after counting so that repeated polling does not leak cursors.
     */
    static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void billAndTripStoresInsertListUpdateAndDelete() {
        DataTable table = bills("hotel", "meal");
        Cursor cursor = table.getAllValues();
        assertTrue(cursor.moveToLast());
        // Column 0 holds the row id and column 6 the bill type; rows come back in insertion order,
        // so the last one is "meal".
        String id = cursor.getString(0);
        assertEquals("meal", cursor.getString(6));
        cursor.close();
        table.updateRecord(id, "1", "2", "11:00", "T9", null, "fuel", "90", "no", "", "no", "no", "1", "5", "6");
        cursor = table.getAllValues();
        cursor.moveToLast();
        assertEquals("fuel", cursor.getString(6));
        cursor.close();
        table.deleteRecord(id);
        // Of the two rows inserted, one remains after deleting the updated one.
        assertEquals(1, count(table.getAllValues()));
        table.deleteAllRecords();
        assertEquals(0, count(table.getAllValues()));

        // Spinnertable rows are an id in column 0 and the name in column 2; updating by id keeps
        // the row's position.
        Spinnertable trips = new Spinnertable(app);
        trips.openDB();
        trips.insertValues("T9", "Goa");
        trips.insertValues("T10", "Pune");
        cursor = trips.getAllValues();
        cursor.moveToFirst();
        String first = cursor.getString(0);
        cursor.close();
        trips.updateRecord(first, "T9", "Goa and back");
        cursor = trips.getAllValues();
        cursor.moveToFirst();
        assertEquals("Goa and back", cursor.getString(2));
        cursor.moveToNext();
        assertEquals("Pune", cursor.getString(2));
        cursor.close();
        trips.deleteRecord(first);
        assertEquals(1, count(trips.getAllValues()));
    }

    @Test
    public void networkWatchStoresTheStateAndStartsTheUploadWhenBillsWait() {
        // Online with no stored bills, the receiver sets "neton" but starts no service.
        LoopbackServer.connectivityChange();
        assertTrue(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("neton", false));
        assertNull(shadowOf(app).getNextStartedService());

        // Closing the DB keeps the hotel row stored, so the next broadcast finds a bill waiting
        // and starts the upload.
        bills("hotel").closeDB();
        LoopbackServer.connectivityChange();
        assertEquals(OfflineuploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no active network, "neton" becomes false and no upload starts even though a bill is
        // still stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoopbackServer.connectivityChange();
        assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("neton", true));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void uploadSendsTheBillsWithImagesToTheSetServerAndClearsThemOnceTaken() throws Exception {
        LoopbackServer server = new LoopbackServer();
        // The service reads its server address from a separate preferences file, "MYPREFS", under
        // the key "ipaddrres".
        app.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE).edit()
                .putString("ipaddrres", "http://127.0.0.1:" + server.port()).commit();
        DataTable table = bills("hotel", "taxi");
        try {
            Robolectric.buildService(OfflineuploadService.class).create().startCommand(0, 1); // refused: no answer
            LoopbackServer.await(() -> server.received.containsKey("Offline_billuploadServlet"));
            // Time for the 404 to be handled; both rows must then still be stored.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(2, count(table.getAllValues()));

            // Only an answer carrying "taken" leads the service to delete the rows.
            server.answers.put("Offline_billuploadServlet", "{\"taken\":1}");
            server.received.clear();
            Robolectric.buildService(OfflineuploadService.class).create().startCommand(0, 1);
            LoopbackServer.await(() -> count(table.getAllValues()) == 0);
        } finally {
            server.stop();
        }
        // Only the hotel bill is in the upload's imagedata array; the taxi row, with its null
        // image, is not among them.
        JSONArray rows = new JSONObject(server.received.get("Offline_billuploadServlet").get("jsonimagedata")).getJSONArray("imagedata");
        assertEquals(1, rows.length());
        assertEquals("hotel", rows.getJSONObject(0).getString("billtype"));
        // The image is sent as Base64 text of the stored bytes and trimmed before comparing.
        assertEquals("AQID", rows.getJSONObject(0).getString("image").trim());
    }
}
