/*
 * Shows the home list of news items and pages through it from a remote JSON API. onCreate wires
 * the views and reads stored credentials. When a connection exists it captures the current moment
 * and calls fetchArticles for page offset 0; that call rebuilds the item list and adapter, then
 * installs a scroll listener that calls loadMoreArticles as the end of the list nears. Both
 * fetches share the items list, the adapter and the paging fields pageOffset, previousTotal and
 * loading, which swipe-to-refresh resets before fetching again. timeAgo turns each item's publish
 * time into relative text, and a failed request or missing connection opens NoConnection and
 * finishes this screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.HomeAdapter;
import com.tornelin.shamimsabz.model.NewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Main extends BaseDrawer {

    ImageView drawerButton;
    ImageView searchButton;
    FloatingActionButton fab;
    DrawerLayout drawerLayout;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Static, so every instance shares it and it outlives recreation of the activity;
     * onBackPressed compares it with the current time to detect a second press.
     */
    private static long lastBackPressTime;
    FrameLayout listContent;
    LinearLayoutManager layoutManager;
    LinearLayout listProgressLayout;
    LinearLayout loadMoreProgressLayout;

    /**
     * These three are refreshed from the layout manager on every scroll event and feed the
     * near-the-end test in the scroll listener.
     */
    int totalItemCount = 0;
    int firstVisibleItem;
    int visibleCount;

    /**
     * Sent as PageIndex in the request URL; it starts at 0 and grows by pageSize for each
     * load-more request, so the second page is requested with 10.
     */
    int pageOffset = 0;
    int pageSize = 10;
    /**
     * Item count recorded when the last page arrived; loading stays true until the adapter reports
     * more items than this.
     */
    private int previousTotal = 0;
    /**
     * Starts true so that the first scroll event only records the size of the first page instead
     * of requesting another one.
     */
    private boolean loading = true;
    /**
     * How close the first visible position may come to the last screenful before the next page is
     * requested.
     */
    private int loadThreshold = 1;

    String username, password;
    /**
     * Overwritten for each JSON object during parsing, so after a fetch they hold only the last
     * item's values.
     */
    String articleId, title, imageUrl, thumbnailUrl, publishedAgo, categoryName, source;
    HomeAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<NewsItem> items;
    SharedPreferences preferences;

    // Returns the time between the publish date and the given moment as relative text
    public static String timeAgo(long now, String publishedTime) {
        long diff = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Publish times are read in the same fixed zone that the callers use to compute now,
            // so both values are measured on the same clock.
            format.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            Date dateTime = format.parse(publishedTime);
            long time = dateTime.getTime();
            // Values in seconds are turned into milliseconds
            if (time < 1000000000000L) {
                time *= 1000;
            }

            // A publish time ahead of now, for example from a server clock that runs fast, yields
            // a blank label instead of a negative age.
            if (time > now || time <= 0) {
                return " ";
            } else {
                diff = now - time;

                // Worked example: published 10:00:00 and now 10:37:20 gives a diff of 37 minutes
                // 20 seconds, which falls in the under-50-minutes branch and prints "37 Minutes
                // ago" because integer division drops the seconds.
                if (diff < 1 * DateUtils.MINUTE_IN_MILLIS) {
                    return "Just now";
                } else if (diff < 2 * DateUtils.MINUTE_IN_MILLIS) {
                    return "1 Minute ago";
                } else if (diff < 50 * DateUtils.MINUTE_IN_MILLIS) {
                    return diff / DateUtils.MINUTE_IN_MILLIS + " Minutes ago";
                } else if (diff < 90 * DateUtils.MINUTE_IN_MILLIS) {
                    return "1 Hour ago";
                } else if (diff < 24 * DateUtils.HOUR_IN_MILLIS) {
                    return diff / DateUtils.HOUR_IN_MILLIS + " Hours ago";
                } else if (diff < 48 * DateUtils.HOUR_IN_MILLIS) {
                    return "Yesterday";
                } else {
                    return diff / DateUtils.DAY_IN_MILLIS + " Days ago";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return " ";
        }
    }

    /**
     * Replaces the whole list with one page from url; currentDate is the moment that all publish
     * times are measured against. The full-list progress view stays up until the response has been
     * parsed.
     */
    private void fetchArticles(String url, final long currentDate) {

        listContent.setVisibility(View.GONE);
        listProgressLayout.setVisibility(View.VISIBLE);

        JsonArrayRequest fetchArticlesRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Clearing first makes a refresh replace the list rather than append to it.
                    items.clear();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        articleId = object.getString("ID");
                        title = object.getString("Title");
                        // The API returns relative image paths, so the server origin is prefixed
                        // to both the thumbnail and the full image.
                        thumbnailUrl = "http://www.media-portal.example" + object.getString("ThumbnailImage");
                        imageUrl = "http://www.media-portal.example" + object.getString("ImageFile");
                        // Ages are measured against the moment captured before the request was
                        // queued, not the time the response arrives.
                        publishedAgo = timeAgo(currentDate, object.getString("RawPublishDate"));
                        categoryName = object.getString("CategoryName");
                        source = object.getString("Source");
                        String upVotes = object.getString("UpVotes");
                        String downVotes = object.getString("DownVotes");
                        String description = object.getString("Description");
                        String visitCount = object.getString("VisitCount");
                        String commentCount = object.getString("CommentsCount");
                        items.add(new NewsItem(articleId, title, imageUrl, thumbnailUrl, publishedAgo, categoryName, source, upVotes, downVotes, description, visitCount, commentCount));
                    }
                    // A new adapter is created on each full fetch; loadMoreArticles only notifies
                    // this adapter, so a page can be appended only after this method has succeeded
                    // once.
                    adapter = new HomeAdapter(getApplicationContext(), items);
                    recyclerView.setAdapter(adapter);

                    // Without clearing, each refresh would stack another listener and a single
                    // scroll could request several pages.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // List scrolled down
                            if (dy > 0) {
                                // hide fab
                                if (fab.isShown()) {
                                    fab.hide();
                                }
                            }
                            // List scrolled up
                            else if (dy < 0) {
                                // show fab
                                if (!fab.isShown()) {
                                    fab.show();
                                }
                            }

                            visibleCount = recyclerView.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // After a page arrives the adapter count grows past previousTotal: for
                            // example, from 0 to 10 items on the first page. That clears loading
                            // and records 10 as the new baseline.
                            if (loading) {
                                if (totalItemCount > previousTotal) {
                                    loading = false;
                                    previousTotal = totalItemCount;
                                }
                            }

                            // Load the next page when close to the end of the list
                            if (!loading) {
                                // Example: with 10 items, 4 on screen and the first visible at
                                // position 5, 10 - 4 = 6 and 5 + 1 = 6, so the next page is
                                // requested.
                                if ((totalItemCount - visibleCount) <= (firstVisibleItem + loadThreshold)) {
                                    if (isConnected()) {
                                        try {
                                            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            date.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                                            // Formatting now and parsing it back in the same zone
                                            // drops the milliseconds, giving a whole-second
                                            // timestamp comparable with the parsed publish times.
                                            long time = date.parse(date.format(new Date())).getTime();
                                            long currentDate;
                                            if (time < 1000000000000L) {
                                                currentDate = time * 1000;
                                            } else {
                                                currentDate = time;
                                            }


                                            // The offset is advanced before the URL is built, so
                                            // this request carries the next PageIndex value.
                                            pageOffset += pageSize;
                                            String loadMoreUrl = "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules=0&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex=" + pageOffset + "&PageSize=" + pageSize + "&OrderByField=ID&OrderDirection=DESC";
                                            loadMoreArticles(loadMoreUrl, currentDate);


                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
                                        startActivity(noConnection);
                                        finish();
                                    }
                                    // Set even when no request was sent (offline or a parse
                                    // failure), so no further page is tried until the item count
                                    // grows past previousTotal.
                                    loading = true;
                                }
                            }
                        }
                    });

                    listContent.setVisibility(View.VISIBLE);
                    listProgressLayout.setVisibility(View.GONE);
                    // Stops the refresh spinner after a pull-to-refresh; after the initial load
                    // the spinner is not running.
                    swipeRefresh.setRefreshing(false);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(noConnection);
                finish();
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
        // 30-second timeout with up to 3 retries, using Volley's default backoff multiplier
        // between attempts.
        fetchArticlesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchArticlesRequest);
    }

    /**
     * Appends one more page to the existing items and refreshes the current adapter in place. Only
     * the small load-more progress view is shown.
     */
    private void loadMoreArticles(String url, final long currentDate) {
        loadMoreProgressLayout.setVisibility(View.VISIBLE);
        JsonArrayRequest fetchArticlesRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        articleId = object.getString("ID");
                        title = object.getString("Title");
                        thumbnailUrl = "http://www.media-portal.example" + object.getString("ThumbnailImage");
                        imageUrl = "http://www.media-portal.example" + object.getString("ImageFile");
                        publishedAgo = timeAgo(currentDate, object.getString("RawPublishDate"));
                        categoryName = object.getString("CategoryName");
                        source = object.getString("Source");
                        String upVotes = object.getString("UpVotes");
                        String downVotes = object.getString("DownVotes");
                        String description = object.getString("Description");
                        String visitCount = object.getString("VisitCount");
                        String commentCount = object.getString("CommentsCount");
                        items.add(new NewsItem(articleId, title, imageUrl, thumbnailUrl, publishedAgo, categoryName, source, upVotes, downVotes, description, visitCount, commentCount));
                    }

                    // Notifying the existing adapter keeps the scroll position, whereas
                    // fetchArticles replaces the adapter.
                    adapter.notifyDataSetChanged();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Hidden after both success and a JSON error; on a network error the activity
                // finishes instead.
                loadMoreProgressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(noConnection);
                finish();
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
        fetchArticlesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchArticlesRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that inflated text views use the configured Calligraphy font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A new checker is created on each call, so each call reflects the connection state at that
     * moment.
     */
    public Boolean isConnected() {
        ConnectivityChecker checker = new ConnectivityChecker(getApplicationContext());
        return checker.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Example: a first press at t shows the toast; a second press at t + 1500 ms falls within
        // the 2000 ms window and exits.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // After the default back handling, the home screen is launched in a new task so the
            // app moves out of view.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            Toast.makeText(getBaseContext(), "Press return again for exit the application.", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so a press that exits also restarts the window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sets the default font path and font attribute that CalligraphyContextWrapper applies to
        // inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mainlist);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        searchButton = (ImageView) findViewById(R.id.img_search);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listContent = (FrameLayout) findViewById(R.id.layout_plist_content);
        listProgressLayout = (LinearLayout) findViewById(R.id.layout_plist_progress);
        loadMoreProgressLayout = (LinearLayout) findViewById(R.id.layout_loadmore_progress);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // An empty title leaves the toolbar showing only the drawer and search icons from the
        // layout.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // When no username is stored, both credentials become a single space.
        preferences = getSharedPreferences("UserAccount", MODE_PRIVATE);
        if (preferences.contains("username")) {
            username = preferences.getString("username", " ");
            password = preferences.getString("password", " ");
        } else {
            username = " ";
            password = " ";
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.main_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (isConnected()) {
                    try {
                        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                        long time = date.parse(date.format(new Date())).getTime();
                        long currentDate;
                        if (time < 1000000000000L) {
                            currentDate = time * 1000;
                        } else {
                            currentDate = time;
                        }

                        // All paging state returns to its starting values so that the listener
                        // installed by the new fetch starts counting from the first page again.
                        pageOffset = 0;
                        previousTotal = 0;
                        loading = true;
                        loadThreshold = 1;
                        firstVisibleItem = 0;
                        visibleCount = 0;
                        totalItemCount = 0;

                        String refillUrl = "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules=0&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex=" + pageOffset + "&PageSize=" + pageSize + "&OrderByField=ID&OrderDirection=DESC";
                        fetchArticles(refillUrl, currentDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
                    startActivity(noConnection);
                    finish();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent search = new Intent(getApplicationContext(), Search.class);
                startActivity(search);

            }
        });

        // The first load relies on the paging fields' initial values, so only pageOffset is set
        // here.
        if (isConnected()) {
            try {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                long time = date.parse(date.format(new Date())).getTime();
                long currentDate;
                if (time < 1000000000000L) {
                    currentDate = time * 1000;
                } else {
                    currentDate = time;
                }

                pageOffset = 0;
                String url = "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules=0&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex=" + pageOffset + "&PageSize=" + pageSize + "&OrderByField=ID&OrderDirection=DESC";
                fetchArticles(url, currentDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(noConnection);
            finish();
        }


        // The floating button opens the category screen; the scroll listener hides it while the
        // user scrolls down.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent categories = new Intent(Main.this, Category.class);
                startActivity(categories);
            }
        });


        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is attached to the end edge, so the same button toggles it open and
                // closed.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
    }
}
