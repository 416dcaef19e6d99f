/*
 * Lets a signed-in user change their account password. A click on the submit button checks that
 * both fields are filled and that the new password has at least 7 characters, then reads the
 * stored username from the "UserAccount" preferences. With connectivity it sends a form POST
 * through the shared Volley queue; without it, it opens NoConnection and closes. While the request
 * runs, the progress layout replaces the form. A true "result" saves the new password back into
 * the same preferences and closes the screen; any other outcome shows the form again.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class ChangePassword extends AppCompatActivity {

    EditText oldPassEdit, newPassEdit;
    Button submitButton;
    LinearLayout progressLayout;
    LinearLayout contentLayout;
    /**
     * Copies of the input fields and the stored username, taken at submit time;
     * requestPasswordChange works from its own parameters, so these only hold the last submission.
     */
    String oldPassword, newPassword, userName;

    /**
     * Hides the form behind the progress layout, then posts username, old and new password as form
     * fields to api. The reply must be a JSON object with a boolean "result" and a string
     * "message". Both are read before branching, so a reply without "message" takes the
     * JSONException path even when result is true.
     */
    private void requestPasswordChange(String api, final String username, final String oldPass, final String newPass) {

        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        Log.e("<SubmitChangePass>","Url=" + api);
        Log.e("<SubmitChangePass>","Email=" + username);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);

                        JSONObject jsonResponse = null;
                        try {

                            jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("result");
                            String message = jsonResponse.getString("message");

                            // The saved username and the new password overwrite the stored
                            // account, so later screens that read "UserAccount" send the new
                            // credentials; commit() writes synchronously before the activity
                            // finishes.
                            if (success) {
                                Toast.makeText(getApplicationContext(), "با موفقیت تغییر داده شد.", Toast.LENGTH_SHORT).show();

                                SharedPreferences sharedPreferences =
                                        getSharedPreferences("UserAccount", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("username", username);
                                editor.putString("password", newPass);
                                editor.commit();

                                ChangePassword.this.finish();
                            }
                            else {
                                // The server's own message is shown unchanged, and the form comes
                                // back so the user can try again.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                progressLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks a key, restores the form
                            // with a generic retry toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "لطفا مجددا تلاش فرمایید!", Toast.LENGTH_SHORT).show();
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures reach here only after the retry policy is used
                        // up; the form is restored so the progress view does not stay on screen.
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "لطفا مجددا تلاش فرمایید!", Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
        )  {

            @Override
            protected Map<String, String> getParams() {
                    // Posting params to change-password url
                    Map<String, String> params = new HashMap<String, String>();
                    // The stored username is sent under the "email" key.
                    params.put("email", username);
                    params.put("oldpassword", oldPass);
                    params.put("newpassword", newPass);

                    return params;
                }

        };

        // Each attempt may wait up to 30 seconds, with 3 retries and Volley's default backoff. A
        // server that does not answer can therefore keep the progress view up well past a minute
        // before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new ConnectivityChecker on each call, so the answer reflects connectivity at that
     * moment only.
     */
    public Boolean isConnected() {

        ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
        return connectivityChecker.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Registers the default font path and font attribute that the Calligraphy wrapper in
        // attachBaseContext uses; this configuration is global to the process.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        oldPassEdit = (EditText) findViewById(R.id.et_changePass_oldPass);
        newPassEdit = (EditText) findViewById(R.id.et_changePass_newPass);
        submitButton = (Button) findViewById(R.id.btn_changePass);

        progressLayout = (LinearLayout) findViewById(R.id.layout_changePass_progress);
        contentLayout = (LinearLayout) findViewById(R.id.layout_changePass_content);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Emptiness is checked first, then length. For example, a six-character new
                // password such as "abc123" fails 6 < 7 and nothing is sent. Only the new
                // password's length is checked.
                if (oldPassEdit.getText().toString().isEmpty() || newPassEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا تمامی موارد را کامل نمایید", Toast.LENGTH_SHORT).show();
                }
                else if (newPassEdit.getText().toString().length() < 7) {
                    Toast.makeText(getApplicationContext(), "کلمه عبور باید حداقل 7 حرف یا رقم باشد!", Toast.LENGTH_SHORT).show();
                }
                else {
                    oldPassword = oldPassEdit.getText().toString();
                    newPassword = newPassEdit.getText().toString();

                    SharedPreferences userPrefs =
                            getSharedPreferences("UserAccount", MODE_PRIVATE);
                    // When no username has been saved, "0" is returned and passed on to the
                    // request unchanged.
                    userName = userPrefs.getString("username", "0");

                    // Connectivity is checked only after validation passes; when offline, the
                    // screen finishes and the typed passwords are discarded.
                    if (isConnected()) {

                        String mainUrl = "https://www.membership-portal.example/DesktopModules/MembershipApi/MembershipApi.ashx?action=change-pass";

                        requestPasswordChange(mainUrl, userName, oldPassword, newPassword);
                    }
                    else {
                        Intent internet = new Intent(getApplicationContext(), NoConnection.class);
                        startActivity(internet);
                        ChangePassword.this.finish();
                    }
                }
            }
        });
    }
}
