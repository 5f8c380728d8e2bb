/*
 * Drives MainActivity and its two fragments against LoopbackServer with a signed-in account placed
 * in "MyPrefs". The reports tests walk the chained spinners: each selection causes a request whose
 * answer fills the next spinner, ending with a trip whose start and end dates fill the two date
 * fields. The date fields and the report button are then checked, including the Intent extras
 * passed to ReportActivity. The trip-close test fills the form from a chosen trip and closes it.
 * Each test first sends a connectivity broadcast so the app records that it is online.
 */
package com.torvotro.glodeveloper.instatrip;

import static com.torvotro.glodeveloper.instatrip.LoopbackServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvotro.glodeveloper.instatrip.Fragment.Reports_Fragment;
import com.torvotro.glodeveloper.instatrip.Fragment.TripClose_Fragment;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and the two fragments it hosts, as a signed-in user sees them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    LoopbackServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // These three values are what the fragments send as userID, accountID and roleID, as the
        // request assertions below show.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("user", "asha").putString("acc", "acc7").putString("role", "manager").commit();
    }

    @After
    public void tearDown() {
        // Stopping frees the port; a new server and proxy port are set up for each test.
        server.stop();
    }

    void open() {
        // setup runs the lifecycle through resume, and idle lets the reports fragment's first
        // requests get queued.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    TextView view(int id) {
        return activity.findViewById(id);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, so an await on the message simply keeps
        // polling.
        return dialog == null ? null : "" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    void choose(int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The adapter must have more than position items, so choosing index 1 waits until at least
        // one answer has arrived after index 0.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // The pause lets pending selection callbacks from filling the adapter settle, so only the
        // chosen selection triggers the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        spinner.setSelection(position, false); // as a tap does: ShadowAbsSpinner.setSelection(int) calls the listener twice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Online, chooses group Sales, employee ravi and his trip T9, whose dates the server answers as given. */
    void chooseTripT9(String dates) {
        // The dollar-separated trip answer has the id first. The spinner shows the remaining
        // fields joined with hyphens, as asserted in the report test.
        server.answers.put("GroupAccountServlet", "{\"result\":[\"Sales\"]}");
        server.answers.put("selectuserid", "{\"result\":[\"ravi\"]}");
        server.answers.put("selecttripid", "{\"result\":\"T9$ravi$Goa$2026-12-01\"}");
        server.answers.put("StartDateServlet", "{\"result\":\"" + dates + "\"}");
        // Without this broadcast the app's stored network state is not online, and the fragment
        // does not make its requests.
        LoopbackServer.connectivityChange();
        open();
        // The chain runs in order: choosing a group fetches its employees, and choosing an
        // employee fetches their trips.
        choose(R.id.spin_group, 1);
        choose(R.id.spin_ename, 1);
        choose(R.id.spin_tripid, 1);
    }

    @Test
    public void menuSwitchesFragmentsAndShowDialogShowsTheMessage() {
        LoopbackServer.connectivityChange();
        open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Reports_Fragment);
        shadowOf(activity).clickMenuItem(R.id.action_tripclose);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TripClose_Fragment);
        shadowOf(activity).clickMenuItem(R.id.action_reports);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Reports_Fragment);

        activity.showDialog(activity, "Hello");
        assertEquals("Hello", dialogMessage());
        assertEquals("OK", "" + ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void reportRequestWalksGroupEmployeeTripAndDates() {
        // The dates answer holds the start and end joined by '&'; the first part goes to the start
        // field and the second to the end field.
        chooseTripT9("1/12/2026&5/12/2026");
        await(() -> "5/12/2026".equals("" + view(R.id.edit_enddate).getText()));
        assertEquals("1/12/2026", "" + view(R.id.sdate).getText());
        // The TreeMap sorts the keys, so the printed map does not depend on HashMap order.
        assertEquals("{accountID=acc7, roleID=manager, userID=asha}", "" + new TreeMap<>(server.received.get("GroupAccountServlet")));
        assertEquals("{accountID=acc7, id=Sales, roleID=manager, userID=asha}", "" + new TreeMap<>(server.received.get("selectuserid")));
        // The employee request carries only the employee, and the dates request only the trip id
        // before the first '$'.
        assertEquals("{userID=ravi}", "" + server.received.get("selecttripid"));
        assertEquals("{tripunique=T9}", "" + server.received.get("StartDateServlet"));
        assertEquals("ravi-Goa-2026-12-01", "" + ((Spinner) activity.findViewById(R.id.spin_tripid)).getSelectedItem());

        view(R.id.edit_enddate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 11 is shown as 12 in the field.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24/12/2026", "" + view(R.id.edit_enddate).getText());
        view(R.id.sdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start field opens its own, new picker rather than reusing the end-date one.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        activity.findViewById(R.id.empreports).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Sales", report.getStringExtra("assigngroup"));
        assertEquals("ravi", report.getStringExtra("employeename"));
        assertEquals("T9", report.getStringExtra("sele"));
        // "Summary" and "HTML" are the report type and format when the test has chosen none.
        assertEquals("Summary", report.getStringExtra("reporttype"));
        assertEquals("HTML", report.getStringExtra("reportformat"));
        assertEquals("1/12/2026", report.getStringExtra("startdate"));
        assertEquals("24/12/2026", report.getStringExtra("endingdate"));
        assertEquals("acc7", report.getStringExtra("accountID"));
        assertEquals("asha", report.getStringExtra("userID"));
        assertEquals("manager", report.getStringExtra("roleID"));
    }

    @Test
    public void aTripWithoutDatesLeavesTheDatesBlankAndTheReportUnasked() {
        // An empty dates answer leaves both fields blank, so the report button's check for missing
        // details blocks the report.
        chooseTripT9("");
        await(() -> server.received.containsKey("StartDateServlet"));
        // This extra time lets the empty answer be handled before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.empreports).performClick();
        assertEquals("Please enter all details", dialogMessage());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void reportsWithoutDetailsOrOfflineAreTold() {
        LoopbackServer.connectivityChange();
        open();
        // With no group chosen, the details check fires before any network check.
        activity.findViewById(R.id.empreports).performClick();
        assertEquals("Please enter all details", dialogMessage());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        // With no network and a fresh broadcast, the stored state turns offline, and the same
        // click shows the snackbar instead.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoopbackServer.connectivityChange();
        activity.findViewById(R.id.empreports).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check internet connection", "" + view(android.support.design.R.id.snackbar_text).getText());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void tripCloseFillsTheTripAndClosesIt() {
        server.answers.put("TripsServlet", "{\"result\":\"T9$asha$Goa$2026-12-01\"}");
        // The star-separated fields map into the form by position: trip name second, source third,
        // destination fourth, payment status eleventh and amount due twelfth, as the assertions
        // below check.
        server.answers.put("tripvalue_Servlet", "{\"result\":\"asha*Goa*Pune*Panaji*T9*5000*3*2026-12-01*Sales*1000*Pending*4000*0\"}");
        server.answers.put("trip_closeController", "{\"result\":\"\"}");
        LoopbackServer.connectivityChange();
        open();
        shadowOf(activity).clickMenuItem(R.id.action_tripclose);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening trip close immediately fetches the signed-in user's trips.
        assertEquals("{user=asha}", "" + server.received.get("TripsServlet"));

        choose(R.id.strip, 1);
        await(() -> "Goa".equals("" + view(R.id.edit_tname).getText()));
        assertEquals("{close_tripunique=T9}", "" + server.received.get("tripvalue_Servlet"));
        assertEquals("Pune", "" + view(R.id.edit_src).getText());
        assertEquals("Panaji", "" + view(R.id.edit_dest).getText());
        assertEquals("4000", "" + view(R.id.edit_due).getText());
        assertEquals("Pending", "" + view(R.id.edit_pay).getText());
        // The state spinner defaults to "Closed" once a trip is loaded.
        assertEquals("Closed", "" + ((Spinner) activity.findViewById(R.id.state)).getSelectedItem());

        activity.findViewById(R.id.close).performClick();
        // An empty close result is reported as not closed, and the form keeps its values.
        await(() -> "Trip Not Closed".equals(dialogMessage()));
        assertEquals("Goa", "" + view(R.id.edit_tname).getText());
        server.answers.put("trip_closeController", "{\"result\":\"Trip T9 Closed\"}");
        activity.findViewById(R.id.close).performClick();
        await(() -> "Trip Closed Successfully".equals(dialogMessage()));
        assertEquals("{close_tripunique=T9, paymentstatus=Pending, tripstatus=Closed}", "" + new TreeMap<>(server.received.get("trip_closeController")));
        // Removing the entry makes any new fetch visible to the check that follows.
        server.received.remove("tripvalue_Servlet");
        long end = System.currentTimeMillis() + 500; // the spinner's reset to "select" must not fetch the closed trip again
        await(() -> System.currentTimeMillis() > end);
        assertFalse(server.received.containsKey("tripvalue_Servlet"));
        // A successful close clears the trip fields.
        assertEquals("", "" + view(R.id.edit_tname).getText());
    }
}
