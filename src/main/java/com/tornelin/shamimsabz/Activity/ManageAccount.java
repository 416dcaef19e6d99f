/*
 * Shows the account screen and switches among a progress view, a signed-out view and a signed-in
 * view with optional subscription details. onCreate reads credentials from the UserAccount
 * preferences, where the string "0" marks that no user is signed in. For a signed-in user it shows
 * the email and calls fetchSubscriptionInfo, which POSTs the credentials and fills in the role
 * title and dates. Buttons start the Register, Login, RoleProductsList, SubscriptionsRecords and
 * ChangePassword activities, and logout writes "0" back to both stored values and closes the
 * screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class ManageAccount extends BaseDrawer {

    ImageView drawerButton;
    DrawerLayout drawerLayout;
    LinearLayout signedInLayout, signedOutLayout, progressLayout, subscriptionInfoLayout;
    FrameLayout registerContainer, loginContainer;

    TextView emailText, roleTitleText, createdOnText, expireOnText;
    Button buyButton, changePasswordButton, orderRecordsButton;
    String username, password;
    Button logoutButton;

    /**
     * Called only for a signed-in user while the progress view is showing. Every outcome hides
     * progress and shows the signed-in view, but the subscription section appears only when all
     * three fields parse.
     */
    private void fetchSubscriptionInfo() {

        StringRequest subscriptionRequest = new StringRequest(Request.Method.POST, "https://www.subscriptions-portal.example/DesktopModules/PortalSubscription/Api/SubscriptionApi.ashx?action=subscription-info", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    // The response must be a JSON object with Title, CreatedOn and ExpireOn; a
                    // missing key throws JSONException and lands in the catch below.
                    JSONObject obj = new JSONObject(response);
                    String title = obj.getString("Title");
                    String createOn = obj.getString("CreatedOn");
                    String expireOn = obj.getString("ExpireOn");

                    roleTitleText.setText(title);
                    createdOnText.setText(createOn);
                    expireOnText.setText(expireOn);

                    progressLayout.setVisibility(View.GONE);
                    signedOutLayout.setVisibility(View.GONE);
                    subscriptionInfoLayout.setVisibility(View.VISIBLE);
                    signedInLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                    signedOutLayout.setVisibility(View.GONE);
                    subscriptionInfoLayout.setVisibility(View.GONE);
                    signedInLayout.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                subscriptionInfoLayout.setVisibility(View.GONE);
                signedOutLayout.setVisibility(View.GONE);
                signedInLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", username);
                params.put("password", password);
                return params;
            }
        };
        // 30-second timeout with up to 3 retries and the default backoff.
        subscriptionRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(subscriptionRequest);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isConnected() {
        ConnectivityChecker checker = new ConnectivityChecker(getApplicationContext());
        return checker.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_account);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        progressLayout = (LinearLayout) findViewById(R.id.layout_account_progress);

        signedInLayout = (LinearLayout) findViewById(R.id.ll_account_signin);
        signedOutLayout = (LinearLayout) findViewById(R.id.ll_account_signout);
        subscriptionInfoLayout = (LinearLayout) findViewById(R.id.ll_subscription_info);

        emailText = (TextView) findViewById(R.id.tv_email);
        roleTitleText = (TextView) findViewById(R.id.tv_role_title);
        createdOnText = (TextView) findViewById(R.id.tv_role_create_on);
        expireOnText = (TextView) findViewById(R.id.tv_role_expire_on);

        buyButton = (Button) findViewById(R.id.btn_buy_subscription);
        changePasswordButton = (Button) findViewById(R.id.btn_manage_change_pass);
        orderRecordsButton = (Button) findViewById(R.id.btn_manage_order_records);
        logoutButton = (Button) findViewById(R.id.btn_manage_logout);

        registerContainer = (FrameLayout) findViewById(R.id.fl_manage_btn_register);
        loginContainer = (FrameLayout) findViewById(R.id.fl_manage_btn_login);

        if (isConnected()) {

            // Every content view is hidden until the stored account state, and for signed-in users
            // the server reply, decides which one to show.
            progressLayout.setVisibility(View.VISIBLE);

            signedInLayout.setVisibility(View.GONE);
            signedOutLayout.setVisibility(View.GONE);
            subscriptionInfoLayout.setVisibility(View.GONE);

            SharedPreferences pref = getSharedPreferences("UserAccount", MODE_PRIVATE);
            // Defaulting to "0" makes a fresh install with no stored account look the same as a
            // user who has logged out.
            username = pref.getString("username", "0");
            password = pref.getString("password", "0");

            // "0" marks a signed-out user
            if (username.equals("0")) {

                // No request is made for a signed-out user, so the progress view is hidden here.
                progressLayout.setVisibility(View.GONE);
                signedInLayout.setVisibility(View.GONE);
                signedOutLayout.setVisibility(View.VISIBLE);

            } else {
                emailText.setText(username);
                // The progress view stays visible until fetchSubscriptionInfo receives a reply.
                fetchSubscriptionInfo();
            }

        } else {
            Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(noConnection);
            finish();
        }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        registerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent signUp = new Intent(getApplicationContext(), Register.class);
                startActivity(signUp);
                // Finishing removes this screen from the back stack, so it must be started again
                // to be shown after registration.
                finish();
            }
        });

        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent login = new Intent(getApplicationContext(), Login.class);
                // The extra tells Login which screen started it.
                login.putExtra("FromActivity", "ManageAccount");
                startActivity(login);
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyMembership = new Intent(getApplicationContext(), RoleProductsList.class);
                startActivity(buyMembership);
            }
        });

        orderRecordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderRecord = new Intent(getApplicationContext(), SubscriptionsRecords.class);
                startActivity(orderRecord);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePassword = new Intent(getApplicationContext(), ChangePassword.class);
                startActivity(changePassword);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so any screen that reads the preferences afterwards
                // sees the signed-out marker; Main reads its credentials only in onCreate.
                SharedPreferences prefs = getSharedPreferences("UserAccount", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", "0");
                editor.putString("password", "0");
                editor.commit();
                finish();
            }
        });

    }
}
