/*
 * Hosts one of two fragments, reports or trip close, in the container view and switches between
 * them from the options menu. It also offers two UI helpers that the fragments call: a one-button
 * alert dialog and a dark-grey snackbar with yellow text. The reports fragment is the starting
 * screen.
 */
package com.torvotro.glodeveloper.instatrip;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torvotro.glodeveloper.instatrip.Fragment.Reports_Fragment;
import com.torvotro.glodeveloper.instatrip.Fragment.TripClose_Fragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation; after a recreation the fragment manager restores whichever
        // fragment was showing.
        if (savedInstanceState == null)
            showFragment(new Reports_Fragment());
    }

    private void showFragment(Fragment fragment) {
        // replace drops the fragment already in the container, and no back-stack entry is added,
        // so Back leaves the activity rather than returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reports:
                showFragment(new Reports_Fragment());
                return true;
            case R.id.action_tripclose:
                showFragment(new TripClose_Fragment());
                return true;
            default:
                // Other items, such as the home button, go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is built on the context passed in, not on this activity. The "OK" button has no
     * listener, so it only dismisses the dialog.
     */
    public void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void setSnackBar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.DKGRAY);
        // snackbar_text is the design library's id for the snackbar's message view.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
