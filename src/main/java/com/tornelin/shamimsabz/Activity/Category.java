/*
 * Downloads the category list for the stored user, caches it in the local database and shows the
 * top-level categories in a list. onCreate reads credentials from the UserAccount preferences,
 * then either starts loadCategories or sends the user to NoConnection when offline. loadCategories
 * posts the credentials through Volley and replaces every stored category with the rows from the
 * JSON array. It then queries the rows whose parent is "-1" and binds that cursor to the list.
 * Tapping a row opens NewsList with the id, module id and name read from the row's views.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.CategoryCursorAdapter;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Category extends BaseDrawer {

    /**
     * Holds the UserAccount preferences, from which onCreate takes the email and password posted
     * with the request.
     */
    SharedPreferences userPrefs;

    /**
     * The cursor behind the list adapter. It must stay open while the adapter shows it, so it is
     * closed only in onDestroy.
     */
    Cursor categoryCursor;

    String username;
    String password;

    /**
     * Scratch fields overwritten for each array element in loadCategories. After a load they hold
     * the values of the last row.
     */
    String tabId;
    String parentId;
    String tabName;
    String defaultStatus;

    ImageView drawerButton;
    ImageView searchButton;

    DrawerLayout drawerLayout;

    TextView titleText;

    LinearLayout progressLayout;
    FrameLayout contentLayout;

    ListView categoryList;

    // Override attachBaseContext for custom font in Nav Drawer //
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isOnline() {
        ConnectivityChecker c = new ConnectivityChecker(getApplicationContext());
        return c.isConnected();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is still null if no successful response arrived before the activity ended.
        if (categoryCursor != null) {
            categoryCursor.close();
        }
    }

    private void loadCategories(String url) {
        Log.e("<Debug>", "url="+url);
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // POST sends the credentials as form parameters built by getParams. The body of the
        // response is expected to be a JSON array of category objects.
        StringRequest strReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                Log.d("<Response_cat>", s);

                try {

                    JSONArray joArray = new JSONArray(s);
                    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

                    // Every cached category is deleted before the insert loop, so the table holds
                    // only this response. If a parse error happens partway through the loop, only
                    // the rows inserted before it remain.
                    dbHelper.deleteCategories();

                    for (int i = 0; i < joArray.length(); i++) {

                        JSONObject jo = joArray.getJSONObject(i);

                        tabId = jo.getString("TabID");
                        // Categories without a parent get "-1" and are the top-level ones //
                        if (jo.isNull("ParentID")) {
                            parentId = "-1";
                        }
                        else {
                            parentId = jo.getString("ParentID");
                        }
                        tabName = jo.getString("TabName");
                        // Every downloaded category starts with status "0".
                        defaultStatus = "0";
                        String moduleID = jo.getString("ModuleID");

                        dbHelper.insertCategory(tabId, parentId, tabName, defaultStatus , moduleID);
                    }

                    // Only top-level rows, whose parent was stored as "-1", are shown in the list.
                    categoryCursor = dbHelper.queryCategories("-1");
                    CategoryCursorAdapter adapter = new CategoryCursorAdapter(getApplicationContext(), categoryCursor);
                    categoryList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is handled like a network failure: NoConnection opens and
                    // this activity finishes.
                    Intent intent = new Intent(getApplicationContext() , NoConnection.class);
                    startActivity(intent);
                    finish();
                }

                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                VolleyLog.d("Error", "Error: " + volleyError.getMessage());
                Intent intent = new Intent(getApplicationContext() , NoConnection.class);
                startActivity(intent);
                finish();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so it uses username and
                // password as they are at send time. onCreate sets both before the request is
                // queued.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", username);
                params.put("password", password);

                return params;
            }
        };
        // Same retry settings as Bazaar: a 30-second first timeout and up to three retries, with
        // the timeout doubling each time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/font.ttf").setFontAttrId(R.attr.fontPath).build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.cat_toolbar);

        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        searchButton = (ImageView) findViewById(R.id.img_search);
        titleText = (TextView) findViewById(R.id.tv_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleText.setText("Categories");

        categoryList = (ListView) findViewById(R.id.listview_category);

        userPrefs = getSharedPreferences("UserAccount", MODE_PRIVATE);

        // Without a stored username, both credentials fall back to a single space and the request
        // is still sent.
        if (userPrefs.contains("username")) {
            username = userPrefs.getString("username" , " ");
            password = userPrefs.getString("password" , " ");
        } else {
            username = " ";
            password = " ";
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext() , Search.class);
                startActivity(intent);

            }
        });

        if (isOnline()) {
            loadCategories("https://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetCategories");
        }
        else {
            Intent intent = new Intent(getApplicationContext() , NoConnection.class);
            startActivity(intent);
            finish();
        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // Each list row carries the category id and module id in text views. They are read
                // back here and passed to NewsList as intent extras along with the shown name.
                TextView catIdTextView = (TextView)view.findViewById(R.id.tv_catId);
                TextView catName = (TextView)view.findViewById(R.id.txt_cat_card);
                TextView moduleId = (TextView) view.findViewById(R.id.tv_moduleId);

                Intent intent = new Intent(Category.this , NewsList.class);
                intent.putExtra("catId" , catIdTextView.getText().toString());
                intent.putExtra("moduleId" , moduleId.getText().toString());
                intent.putExtra("catName" , catName.getText().toString());

                startActivity(intent);
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the other drawer screens: the drawer on the end edge closes when
                // open and opens otherwise.
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    drawerLayout.closeDrawer(Gravity.END);
                }else{
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

    }

}
