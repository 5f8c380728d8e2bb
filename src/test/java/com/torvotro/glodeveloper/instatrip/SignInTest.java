/*
 * Drives LoginActivity against LoopbackServer and checks three outcomes. A dollar-separated result
 * stores the account parts and opens MainActivity. Blank input is refused without a request. A
 * rejected login and a failed request each keep the screen open with their own toast.
 */
package com.torvotro.glodeveloper.instatrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    LoopbackServer server;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // The server is created first, so the proxy is already set before the activity can send
        // anything.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void signIn(String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signin).performClick();
    }

    @Test
    public void signInStoresTheAccountAndOpensMainScreen() {
        // Three dollar-separated parts are what the activity splits into user, account and role.
        server.answers.put("LoginServlet", "{\"result\":\"asha$acc7$manager\"}");
        signIn("asha", "secret");
        // finish is called only after the preferences are committed and MainActivity is started.
        LoopbackServer.await(() -> activity.isFinishing());

        assertEquals("asha", server.received.get("LoginServlet").get("user"));
        assertEquals("secret", server.received.get("LoginServlet").get("password"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("asha", prefs.getString("user", null));
        assertEquals("acc7", prefs.getString("acc", null));
        assertEquals("manager", prefs.getString("role", null));
    }

    @Test
    public void wrongOrEmptyEntryIsToldAndTheScreenStays() {
        // The blank password is caught locally, so the server records no request at all.
        signIn("asha", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());

        // An empty result is the rejection case, shown as an invalid login.
        server.answers.put("LoginServlet", "{\"result\":\"\"}");
        signIn("asha", "wrong");
        LoopbackServer.await(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));

        // With no answer the server returns 404, which reaches Volley's error listener and its own
        // toast.
        server.answers.remove("LoginServlet");
        signIn("asha", "secret");
        LoopbackServer.await(() -> "Sign in failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
