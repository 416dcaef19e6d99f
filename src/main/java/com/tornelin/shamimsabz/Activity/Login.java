/*
 * Signs a user in against a remote membership endpoint and stores the credentials locally. The
 * login button checks that both fields are filled and that a connection is reported. login() then
 * shows the progress layout and posts the email and password with Volley. If the JSON reply has
 * "result" true, the credentials go into the "UserAccount" preferences and the user is sent to the
 * screen named by the "FromActivity" extra; if it is false, the server's message is shown. Any
 * Volley error, or being offline at click time, opens NoConnection and closes this screen.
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
import android.widget.TextView;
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

public class Login extends AppCompatActivity {

    Button loginButton;
    TextView registerLink;
    LinearLayout progressLayout;
    LinearLayout contentLayout;
    EditText usernameField;
    EditText passwordField;
    String username;
    String password;
    /**
     * onCreate sets this from the "FromActivity" extra; only "ManageAccount" and "Main" lead to
     * navigation after a successful login, and with any other value Login stays open.
     */
    String fromActivity="";
    private void login(String serverUrl,final String email, final String password)
    {

        // Swaps the form for the progress layout; the response handler swaps them back after any
        // reply it reaches, including one that fails to parse, while the error listener leaves
        // this screen instead.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        StringRequest loginRequest = new StringRequest(Request.Method.POST,
                serverUrl+"?action=login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            // Parsing json object response
                            JSONObject result = new JSONObject(response);
                            // getBoolean and getString throw JSONException if "result" or
                            // "message" is missing or cannot be converted, so such a reply ends in
                            // the "Error:" toast below.
                            boolean status = result.getBoolean("result");
                            String message = result.getString("message");

                            if (status) {
                                // Stores the credentials under the "username" and "password" keys
                                // in the private UserAccount preferences; commit() writes them
                                // synchronously before the next screen starts.
                                SharedPreferences.Editor editor = getSharedPreferences("UserAccount", MODE_PRIVATE).edit();
                                editor.putString("username",email);
                                editor.putString("password",password);
                                editor.commit();
                                Toast.makeText(getApplicationContext(),
                                        "Logged in successfully.", Toast.LENGTH_SHORT).show();
                                if (fromActivity.equals("ManageAccount")) {
                                    Intent intent = new Intent(getApplicationContext(), ManageAccount.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else if (fromActivity.equals("Main")) {
                                    Intent intent = new Intent(getApplicationContext(), Main.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                       message , Toast.LENGTH_SHORT).show();
                            }
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends timeouts and HTTP failures here once the retry policy is used up,
                // and both are handled as a lost connection.
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        }) {

            // POST parameters for the login request
            @Override
            protected Map<String, String> getParams() {
                // The username field's text is sent under the "email" key.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }


        };
        // The first attempt may wait 30000 ms, and Volley then retries up to 3 times, growing the
        // timeout after each one by the default backoff multiplier, so an unresponsive server can
        // keep the progress layout up for several minutes.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isOnline()
    {
        ConnectivityChecker cc = new ConnectivityChecker(getApplicationContext());
        return cc.isConnected() ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        loginButton = (Button) findViewById(R.id.btn_login_confirm);
        registerLink = (TextView) findViewById(R.id.tv_login_to_register);
        progressLayout = (LinearLayout) findViewById(R.id.layout_login_progress);
        contentLayout = (LinearLayout) findViewById(R.id.layout_login_content);
        usernameField = (EditText) findViewById(R.id.et_login_username);
        passwordField = (EditText) findViewById(R.id.et_login_pass);

        // Without extras, fromActivity keeps its empty default, so a successful login does not
        // navigate anywhere.
        if (getIntent().getExtras() != null) {
            fromActivity = getIntent().getStringExtra("FromActivity");
        }

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register opens on top of Login, which stays in the back stack.
                Intent intent = new Intent(Login.this, Register.class);
                startActivity(intent);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before anything is sent; the text is not trimmed,
                // so whitespace-only input passes this check.
                if (usernameField.getText().toString().isEmpty() || passwordField.getText().toString().isEmpty() )
                {
                    Toast.makeText(getApplicationContext(),
                            "Please fill all the required information", Toast.LENGTH_SHORT).show();
                }
                else {
                    username = usernameField.getText().toString();
                    password = passwordField.getText().toString();
                    // Checking the connection before sending means offline users reach
                    // NoConnection without waiting through Volley's timeout and retries.
                    if (isOnline()) {
                        login("https://www.members.example/DesktopModules/MembershipApi/MembershipApi.ashx",username,password);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }
}
