/*
 * Checks ReportActivity, which turns the report Intent extras into a report page URL and shows it
 * in a WebView. Links that are not pages are opened by an outside viewer. The home button and Back
 * step back through the WebView's history, and the logout menu item returns to sign-in. Offline,
 * it shows a snackbar and loads nothing.
 */
package com.torvotro.glodeveloper.instatrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * The extras appear in the query in a fixed order, with the '/' in the dates URL-encoded.
     */
    static final String REPORT = "http://reports.tripserver.example:8080/TripExpense/tem/reportalluser.jsp?assigngroup=Sales"
            + "&employeename=ravi&sele=T9&reporttype=Summary&reportformat=HTML&startdate=1%2F12%2F2026&endingdate=5%2F12%2F2026"
            + "&accountID=acc7&userID=asha&roleID=manager";

    ReportActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("assigngroup", "Sales").putExtra("employeename", "ravi").putExtra("sele", "T9")
                .putExtra("reporttype", "Summary").putExtra("reportformat", "HTML")
                .putExtra("startdate", "1/12/2026").putExtra("endingdate", "5/12/2026")
                .putExtra("accountID", "acc7").putExtra("userID", "asha").putExtra("roleID", "manager");
        // setup runs through resume, which is where the online check and the load happen.
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    @Test
    public void onlineLoadsTheReportOpensFilesOutsideAndLogsOut() {
        // The broadcast makes the stored state online before the activity opens.
        LoopbackServer.connectivityChange();
        ReportActivity activity = open();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getLogo());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(REPORT, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false keeps a page link in the WebView; returning true means the activity
        // handled the link itself and started a viewer Intent for it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://reports.tripserver.example:8080/TripExpense/tem/page.jsp"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://reports.tripserver.example:8080/TripExpense/T9.xls"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://reports.tripserver.example:8080/TripExpense/T9.xls", viewer.getDataString());

        // While the WebView can go back, both the home button and Back call goBack, giving two
        // calls and no finish.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        activity.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out stores "login" under the "logout" key before starting LoginActivity.
        assertEquals("login", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("logout", null));
    }

    @Test
    public void offlineTellsThereIsNoInternet() {
        // No broadcast is sent, so the stored state is not online and the activity shows the
        // offline snackbar.
        ReportActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet,Please check your device internet connection!",
                "" + ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText());
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // With no history to go back through, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
