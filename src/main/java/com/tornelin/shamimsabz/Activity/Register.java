/*
 * Creates an account. The button checks both fields and connectivity, then register POSTs the
 * email and password through the shared Volley queue while the progress layout replaces the form.
 * If the JSON answer has "result" true, both values are saved under UserAccount, the keys
 * BaseDrawer and the account screens read as the signed-in state, and ManageAccount is opened. If
 * it is false, the server's message is shown as a toast. A network error or no connection opens
 * NoConnection and finishes this screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Register extends AppCompatActivity {

    /**
     * Views looked up once in onCreate; register and the click listener depend on them being set
     * there first.
     */
    Button registerButton;
    LinearLayout progressLayout;
    LinearLayout contentLayout;
    EditText usernameField;
    EditText passwordField;

    private void register(String serverUrl, final String email, final String password)
    {
        // Swaps the form for the progress layout; onResponse swaps them back after any answer.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        StringRequest registerRequest = new StringRequest(Request.Method.POST,
                serverUrl + "?action=register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            JSONObject result = new JSONObject(response);
                            // getBoolean and getString throw JSONException when a key is missing
                            // or has the wrong type; the catch only logs it, and the layouts are
                            // still restored below.
                            boolean status = result.getBoolean("result");
                            String message = result.getString("message");

                            if (status) {
                                SharedPreferences.Editor editor = getSharedPreferences("UserAccount", MODE_PRIVATE).edit();
                                editor.putString("username", email);
                                editor.putString("password", password);
                                // commit writes synchronously, so the username and password are
                                // stored before ManageAccount starts.
                                editor.commit();
                                Intent intent = new Intent(getApplicationContext(), ManageAccount.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The layouts are not swapped back here, because the screen finishes right away.
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        }) {

            // POST parameters for the register request
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded body, so email and
                // password go in the POST body, not in the URL.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // Each attempt has a 30-second timeout, with 3 retries. With the default backoff
        // multiplier of 1, the timeout doubles each time: 30, 60, 120 and 240 seconds. A silent
        // server can therefore keep the progress showing for about 450 seconds before the error
        // path runs.
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(registerRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font to views inflated
        // through it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isOnline()
    {
        ConnectivityChecker cc = new ConnectivityChecker(getApplicationContext());
        return cc.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Sets the app-wide default font and the layout attribute that can override it per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        registerButton = (Button) findViewById(R.id.btn_register_confirm);
        progressLayout = (LinearLayout) findViewById(R.id.layout_register_progress);
        contentLayout = (LinearLayout) findViewById(R.id.layout_register_content);
        usernameField = (EditText) findViewById(R.id.et_register_username);
        passwordField = (EditText) findViewById(R.id.et_register_pass);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; every other rule on the email or password is
                // left to the server, whose message the toast then shows.
                if (usernameField.getText().toString().isEmpty() || passwordField.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Please fill all the required information", Toast.LENGTH_SHORT).show();
                }
                else if (isOnline()) {
                    register("https://www.members.example/DesktopModules/MembershipApi/MembershipApi.ashx",
                            usernameField.getText().toString(), passwordField.getText().toString());
                } else {
                    Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
