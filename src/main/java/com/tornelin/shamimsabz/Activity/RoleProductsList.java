/*
 * Loads the subscription products offered to the stored account. onCreate reads the saved username
 * and password, checks connectivity and calls loadProducts, which POSTs them and turns the
 * returned JSON array into Product objects. Each successful answer gets a new RoleProductAdapter
 * over the shared list, and only then does the content replace the progress layout. A failed
 * request or no connection opens NoConnection and finishes this screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.RoleProductAdapter;
import com.tornelin.shamimsabz.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the subscriptions that can be bought; RoleProductAdapter opens the purchase page of one.
 */
public class RoleProductsList extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<Product> products;
    FrameLayout contentLayout;
    LinearLayout progressLayout;
    /**
     * Read from UserAccount in onCreate and read again by getParams when the request body is
     * built.
     */
    String username, password;

    private void loadProducts(String url) {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Clearing first keeps a repeated load from appending to the previous rows.
                    products.clear();
                    // The answer must be a top-level JSON array. A JSONException here or in the
                    // loop is only logged, and the layout swap below is then skipped, so the
                    // progress layout stays visible.
                    JSONArray jsonResponse = new JSONArray(response);

                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject obj = jsonResponse.getJSONObject(i);
                        // Each element needs Title, Description, Price and Url. Price goes through
                        // getInt, which also accepts a numeric string such as "5000".
                        products.add(new Product(obj.getString("Title"), obj.getString("Description"),
                                obj.getInt("Price"), obj.getString("Url")));
                    }

                    // The adapter casts its context to Activity to start the purchase page.
                    recyclerView.setAdapter(new RoleProductAdapter(RoleProductsList.this, products));
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                RoleProductsList.this.finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("password", password);
                return params;
            }
        };
        // Same policy as registration: four attempts with timeouts of 30, 60, 120 and 240 seconds
        // before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    public Boolean isConnected() {
        return new ConnectivityChecker(getApplicationContext()).isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_products_list);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);

        products = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Vertical list, not reversed, so products appear in the order of the JSON array.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        SharedPreferences accountPrefs = getSharedPreferences("UserAccount", MODE_PRIVATE);
        // Without a stored account a single space is sent for each field; the request still goes
        // out and the server's answer decides what is listed.
        username = accountPrefs.getString("username", " ");
        password = accountPrefs.getString("password", " ");

        if (isConnected()) {
            loadProducts("https://www.subscriptions-portal.example/DesktopModules/PortalSubscription/Api/SubscriptionApi.ashx?action=role-products");
        } else {
            Intent intent = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(intent);
            this.finish();
        }
    }
}
