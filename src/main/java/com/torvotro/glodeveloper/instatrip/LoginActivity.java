/*
 * Signs a user in against the trip server and, on success, stores the account details and hands
 * over to the main screen. A click on the sign-in button reads the two fields, refuses blanks
 * locally, then POSTs them as form fields through Volley. The response listener parses a JSON
 * object whose "result" holds three dollar-separated parts, writes them to the "MyPrefs"
 * preferences under "user", "acc" and "role", and starts MainActivity. Any empty result, malformed
 * JSON, short result or network error leaves the screen open with a toast.
 */
package com.torvotro.glodeveloper.instatrip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String Login_URL = "http://api.example:8080/TripExpense/LoginServlet";
    EditText username, password;
    Button signin;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set on each click and read later by getParams when Volley builds the request body, so they
     * must hold the values of the click that queued the request.
     */
    String user, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        signin = findViewById(R.id.signin);
        signin.setOnClickListener(this);
        // "MyPrefs" is the same preferences file that the main screen's fragments and the tests
        // read the signed-in account from.
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The editor is created once and reused; each successful sign-in overwrites the same three
        // keys.
        editor = preferences.edit();
    }

    @Override
    public void onClick(View v) {
        // Trimming means input made only of spaces counts as empty and is refused below.
        user = username.getText().toString().trim();
        pass = password.getText().toString().trim();
        // If either field is blank, nothing is sent; the toast is the only effect.
        if (user.equals("") || pass.equals("")) {
            Toast.makeText(LoginActivity.this, "Please enter user name and password", Toast.LENGTH_LONG).show();
            return;
        }

        // A form POST: the body is built from getParams, and the response arrives on the main
        // thread as a raw string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Login_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    Log.v("jObject", "" + jObject);
                    // getString throws JSONException when "result" is absent, which the catch
                    // turns into the same "invalid" toast as a rejected login.
                    String result = jObject.getString("result");
                    // An empty result string is how the server rejects the credentials.
                    if (!result.equals("")) {
                        // the result is user$account$role
                        String[] split_login = result.split("\\$");
                        editor.putString("user", split_login[0]);
                        editor.putString("acc", split_login[1]);
                        editor.putString("role", split_login[2]);
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts and reads them.
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen from the back stack, so Back from the
                        // main screen does not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid user name or password", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Invalid user name or password", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for transport failures and for non-2xx answers such as a 404. No
                // preferences are written.
                Log.v("error", "" + error);
                Toast.makeText(LoginActivity.this, "Sign in failed, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The values come from the fields captured at click time; the map has exactly the
                // two keys the server reads.
                params.put("user", user);
                params.put("password", pass);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
    }
}
