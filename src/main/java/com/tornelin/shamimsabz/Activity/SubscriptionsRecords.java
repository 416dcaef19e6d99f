/*
 * Shows the signed-in user's subscription purchase history, loaded once when the screen opens.
 * onCreate reads stored credentials, sets up the toolbar, list, search button and drawer toggle,
 * and, if connectivity is available, calls loadSubscriptions. That method POSTs the credentials,
 * parses the JSON array reply into SubscriptionRecord objects and installs a new adapter over the
 * shared list. A request failure or missing connectivity opens NoConnection and finishes this
 * screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.tornelin.shamimsabz.adapter.SubscriptionRecordAdapter;
import com.tornelin.shamimsabz.model.SubscriptionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubscriptionsRecords extends BaseDrawer{

    TextView titleView;
    DrawerLayout drawerLayout;
    ImageView drawerButton , searchButton;
    RecyclerView recyclerView;
    SubscriptionRecordAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Shared with the adapter; cleared and refilled by each successful load.
     */
    ArrayList<SubscriptionRecord> subscriptions;
    FrameLayout contentLayout;
    LinearLayout progressLayout;
    SharedPreferences accountPrefs;
    String username , password;

    /**
     * Hides the content, shows the progress view and queues a POST whose reply replaces the list.
     */
    private void loadSubscriptions(String url) {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // POST makes Volley send the getParams map as the request body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    subscriptions.clear();
                    // Expects a JSON array; any other body, including an empty one, lands in the
                    // catch below.
                    JSONArray jsonResponse = new JSONArray(response);

                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject obj = jsonResponse.getJSONObject(i);

                        String id = obj.getString("ID");
                        String roleTitle = obj.getString("RoleTitle");
                        String roleProductTitle = obj.getString("RoleProductTitle");
                        String createdOnDate = obj.getString("CreatedOnDate");
                        String createdOn = obj.getString("CreatedOn");
                        String refId = obj.getString("RefId");
                        String chequeID = obj.getString("ChequeID");
                        // getBoolean and getInt throw if a field is missing or cannot be read as
                        // that type, which abandons the whole list rather than just that record.
                        boolean isOnlinePayment = obj.getBoolean("IsOnlinePayment");
                        int price = obj.getInt("Price");
                        boolean isSuccess = obj.getBoolean("IsSuccess");
                        String orderId = obj.getString("OrderId");
                        String userId = obj.getString("UserID");
                        String userName = obj.getString("Username");


                        SubscriptionRecord record = new SubscriptionRecord(
                                id , roleTitle , roleProductTitle ,createdOnDate ,
                                createdOn ,refId ,chequeID ,isOnlinePayment ,
                                price ,isSuccess ,orderId ,userId ,userName);
                        subscriptions.add(record);
                    }

                    // A new adapter is built over the refilled list each time.
                    adapter = new SubscriptionRecordAdapter(getApplicationContext(), subscriptions);
                    recyclerView.setAdapter(adapter);
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                SubscriptionsRecords.this.finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams()  {
                HashMap<String, String> params = new HashMap<>();

                params.put("email", username);
                params.put("password", password);

                return params;
            }

        };
        // 30 second timeout, up to 3 retries, Volley's default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    public Boolean isConnected (){
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
        return connectivityChecker.isConnected();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions_records);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Toolbar toolbar = (Toolbar) findViewById(R.id.cat_toolbar);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        searchButton = (ImageView) findViewById(R.id.img_search);
        titleView = (TextView) findViewById(R.id.tv_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Sets a fixed title string in code instead of from a resource.
        titleView.setText("سوابق خرید اشتراک من");

        subscriptions = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        accountPrefs = getSharedPreferences("UserAccount", MODE_PRIVATE);

        // Without a stored username, both credentials fall back to a single space.
        if (accountPrefs.contains("username")){
            username = accountPrefs.getString("username" , " ");
            password = accountPrefs.getString("password" , " ");
        }else {
            username = " ";
            password = " ";
        }

        // Opens Search on top of this screen without finishing it, so leaving Search returns here.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext() , Search.class);
                startActivity(intent);
            }
        });

        // finish() does not stop onCreate, so when offline the drawer listener below is still
        // attached before the screen closes.
        if (isConnected()){
            String url = "https://www.members.example/DesktopModules/Subscription/Api/SubscriptionApi.ashx?action=subscriptions";
            loadSubscriptions(url);
        }else {
            Intent intent = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(intent);
            this.finish();
        }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer at the END edge: closes it when open, opens it otherwise.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)){
                    drawerLayout.closeDrawer(GravityCompat.END);
                }else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        });
    }
}
