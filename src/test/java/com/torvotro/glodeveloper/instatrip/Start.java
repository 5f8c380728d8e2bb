/*
 * Boots the app's launcher activity, lets queued main-thread work finish, then draws the whole
 * window into an ARGB bitmap and writes it out as a PNG. The proxy properties are set before the
 * activity is built, so requests made during setup already see them.
 */
package com.torvotro.glodeveloper.instatrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, under Robolectric as the app's host: opens the manifest's launcher activity with the
 * JVM's http proxy on the stand-in trip server (-Dtripserver.port) and saves the screen as
 * target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Without -Dtripserver.port the proxy points at port 8085.
        System.setProperty("http.proxyPort", System.getProperty("tripserver.port", "8085"));
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity, and the next line then throws a
        // NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView();
        // Runs the tasks posted to the main looper during setup, so the drawn screen includes
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the laid-out decor view's size, and a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes this
        // throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
