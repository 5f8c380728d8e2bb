/*
 * Shows an expense report in a WebView. onCreate reads the report filters and account identifiers
 * from the launching intent and, when the shared-preference flag neton is true, builds a request
 * to the report page with each value URL-encoded and loads it. A progress dialog is shown before
 * loading, and the inner WebViewClient dismisses it once a page finishes; the same client hands
 * PDF and spreadsheet links to another app. Back and the toolbar home button step back through the
 * WebView history before leaving the screen, and the logout item stores a flag in preferences
 * before opening the login screen.
 */
package com.torvotro.glodeveloper.instatrip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ReportActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * historyUrl starts empty. The other fields stay null when the intent lacks that extra.
     */
    String assigngroup,employeename,sele,reporttype,reportformat,startdate,endingdate,account,user,role,historyUrl="";
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // This must run after setContentView, because it looks up the toolbar view in the inflated
        // layout.
        withToolBar();
        assigngroup = getIntent().getStringExtra("assigngroup");
        employeename = getIntent().getStringExtra("employeename");
        sele = getIntent().getStringExtra("sele");
        reporttype = getIntent().getStringExtra("reporttype");
        reportformat = getIntent().getStringExtra("reportformat");
        startdate = getIntent().getStringExtra("startdate");
        endingdate = getIntent().getStringExtra("endingdate");
        account = getIntent().getStringExtra("accountID");
        user = getIntent().getStringExtra("userID");
        role = getIntent().getStringExtra("roleID");

        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The flag is read from the MyPrefs file, and a missing key counts as offline.
        boolean netStatus = preferences.getBoolean("neton",false);
        if(netStatus) {

            // The dialog is shown with no title or message and then given a custom layout. It
            // stays up until onPageFinished dismisses it.
            pd = ProgressDialog.show(ReportActivity.this, null, null);
            pd.setContentView(R.layout.progressloader);

            webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);

            WebBackForwardList wbfl = webView.copyBackForwardList();
            // remember the previous page of the WebView history, if any
            if (wbfl.getCurrentIndex() > 0) {
                historyUrl = wbfl.getItemAtIndex(wbfl.getCurrentIndex() - 1).getUrl();
            }
            // The client is set before any load, so shouldOverrideUrlLoading sees every link
            // followed in this view.
            webView.setWebViewClient(new webviewclient());

            webView.setWebChromeClient(new WebChromeClass(ReportActivity.this));
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            webView.measure(300, 300);

            webView.getSettings().setDomStorageEnabled(true);
            // Together with the wide viewport, overview mode scales pages out to fit the screen
            // width, and the zoom controls let the user enlarge them.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);
            try {
                // Only the seven filter values are checked here; the account, user and role IDs
                // are not. The page is therefore requested whenever the filters are present.
                if (assigngroup != null && employeename != null && sele != null && reporttype != null && reportformat != null && startdate != null && endingdate != null) {
                    String url = "http://reports.tripserver.example:8080/TripExpense/tem/reportalluser.jsp?assigngroup=" + Uri.encode(assigngroup) + "&employeename=" + Uri.encode(employeename) + "&sele=" + Uri.encode(sele) + "&reporttype=" + Uri.encode(reporttype) + "&reportformat=" + Uri.encode(reportformat) + "&startdate=" + Uri.encode(startdate) + "&endingdate=" + Uri.encode(endingdate) + "&accountID=" + Uri.encode(account) + "&userID=" + Uri.encode(user) + "&roleID=" + Uri.encode(role);
                    webView.loadUrl(url);
                    Log.v("url1", "reports.tripserver.example:8080/TripExpense/tem/reportalluser.jsp?assigngroup=" + assigngroup + "&employeename=" + employeename + "&sele=" + sele + "&reporttype=" + reporttype + "&reportformat=" + reportformat + "&startdate=" + startdate + "&endingdate=" + endingdate + "&accountID=" + account + "&userID=" + user + "&roleID=" + role);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else
        {
            // When offline, no WebView is set up, so webView and pd stay null. onBackPressed and
            // the home button test webView before using it.
            snackToast();
        }
    }

    public void snackToast()
    {
        //Creating the Snackbar
        Snackbar snackbar;

        snackbar = Snackbar
                .make(coordinatorLayout, "No Internet,Please check your device internet connection!", Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();

        sbView.setBackgroundColor(Color.DKGRAY);
        // snackbar_text is the message view inside the Snackbar layout of the design library. It
        // is recoloured yellow to stand out on the dark grey background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void withToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.torvotro);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ebfae")));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is hidden, so only the icon and the up arrow show on the bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
               try {

                   if (webView != null && webView.canGoBack()) {
                       webView.goBack();
                   } else {
                       // This calls the superclass directly, skipping this class's own
                       // onBackPressed, and closes the screen.
                       super.onBackPressed();
                   }
               }catch (NullPointerException e)
               {
                   e.printStackTrace();
               }
                return true;

            case R.id.logout:
                // commit writes synchronously, so the flag is stored before LoginActivity starts.
                // This activity is not finished and stays on the back stack.
                editor.putString("logout", "login");
                editor.commit();
                Intent in = new Intent(ReportActivity.this,LoginActivity.class);
                startActivity(in);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    public class webviewclient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // Prints each URL the page navigates to, before the file-type check.
            System.out.println(url+"=url");

            try
            {
                // report files are opened by an external viewer
                if (url.endsWith(".pdf")||url.endsWith(".xls")||url.endsWith(".xlsx"))
                {
                    // If no installed app handles the link, startActivity throws and the catch
                    // logs it. False is then returned, so the WebView tries to load the file
                    // itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returning false lets the WebView load every other URL itself.
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page finds the dialog showing, so later pages skip the
            // dismiss. pd is not null here, because this client is attached only in the online
            // branch where pd is created.
            if (pd.isShowing())
                pd.dismiss();

        }
    }
}
