/*
 * Shows one news category as a vertical list fetched from a remote JSON service, with
 * pull-to-refresh, endless paging and a sort dialog. onCreate reads the module, category id and
 * name from the launching intent and calls loadNews for the first page. loadNews builds a fresh
 * list and adapter and installs a scroll listener that calls loadMoreNews to append later pages in
 * the same order. Pull-to-refresh and the sort dialog reset the shared paging fields before
 * reloading. A request failure, or a failed online check, opens NoConnection and finishes this
 * activity.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.CategoryNewsAdapter;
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

public class NewsList extends BaseDrawer {

    /**
     * Unit sizes used by formatTimeAgo to bucket the age of a post: 60,000, 3,600,000 and
     * 86,400,000 ms.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    LinearLayout loadingLayout, loadMoreLayout;
    FrameLayout contentLayout;
    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;
    CategoryNewsAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Endless-scroll state. previousTotal is the item count seen when the last page arrived,
     * loading blocks new requests until that count grows, and visibleThreshold is how many rows
     * early the next page is requested.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 1;
    /**
     * Values refreshed on each scroll event. pageIndex is the value sent as PageIndex and grows by
     * pageSize (10) per extra page, so it reads 0, 10, 20 and so on.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount = 0, pageIndex = 0, pageSize = 10 ;

    DrawerLayout drawerLayout;
    ImageView drawerButton, searchButton;
    TextView titleView;
    FloatingActionButton fab;

    /**
     * Account values read in onCreate; both fall back to a single space when no username is
     * stored.
     */
    SharedPreferences userPrefs;
    String username,password;

    ArrayList<NewsItem> newsItems;
    /**
     * Per-item fields overwritten for every JSON object parsed in the response callbacks; only
     * their value at the moment each NewsItem is built matters. catName, catId and moduleId come
     * from the intent instead.
     */
    String newsId, newsTitle, imageUrl, thumbnailUrl, timeAgo, categoryName, source, catName, catId, moduleId;

    /**
     * Wraps the base context with Calligraphy so the font path set through CalligraphyConfig is
     * applied to inflated text views.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Asks ConnectivityChecker for the current state. Each load path checks this first and opens
     * NoConnection when it returns false.
     */
    public Boolean isOnline() {
        ConnectivityChecker cc =
                new ConnectivityChecker(getApplicationContext());
        return cc.isConnected();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" publish time into a short English age relative to
     * currentTimeMills. Returns a single space when the string cannot be parsed or the time lies
     * in the future. Buckets use integer division, so a gap of 3 h 59 min reads "3 Hours ago", and
     * any gap from 50 to 89 minutes reads "1 Hour ago".
     */
    public static String formatTimeAgo(long currentTimeMills, String postedTimeString) {
        long posted = 0;//gets posted timestamp
        String timeAgo = " ";

        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Interprets the server string as Tehran wall-clock time; the resulting epoch millis
            // are then compared with currentTimeMills.
            f.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            Date date = f.parse(postedTimeString);
            posted = date.getTime();
            if (posted < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                posted *= 1000;
            }
        } catch (ParseException e) {
            // On a parse failure posted stays 0, which the check below turns into the blank
            // result.
            e.printStackTrace();
        }

        long diff = currentTimeMills - posted;

        // Example: a post dated one minute ahead of currentTimeMills gives a negative diff and
        // returns " ".
        if(posted > currentTimeMills || posted <= 0){
            return timeAgo;
        }

        if (diff < MINUTE_MILLIS) {
            return "Just now";
        }
        else if (diff < 2 * MINUTE_MILLIS) {
            return "1 Minute ago";
        }
        else if (diff < 50 * MINUTE_MILLIS) {
            // Example: a diff of 7 min 40 s gives 460000 / 60000 = 7, so the result is "7 Minutes
            // ago".
            return diff / MINUTE_MILLIS + " Minutes ago";
        }
        else if (diff < 90 * MINUTE_MILLIS) {
            return "1 Hour ago";
        }
        else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " Hours ago";
        }
        else if (diff < 48 * HOUR_MILLIS) {
            return "Yesterday";
        }
        else {
            // Example: a diff of 60 hours is past 48 h and gives 216000000 / 86400000 = 2, so the
            // result is "2 Days ago".
            return diff / DAY_MILLIS + " Days ago";
        }
    }

    /**
     * Fetches the next page and appends it to newsItems, the same list the current adapter was
     * given in loadNews, so notifyDataSetChanged shows the new rows below the old ones. It needs
     * the adapter that loadNews creates, and it is called only from the scroll listener that
     * loadNews installs.
     */
    private void loadMoreNews(String url, final long currentTimeMills) {
        // Shows the footer spinner. It is hidden again after parsing, whether or not a JSON error
        // occurred.
        loadMoreLayout.setVisibility(View.VISIBLE);

        JsonArrayRequest newsRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {
                try {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        newsId = obj.getString("ID");
                        newsTitle = obj.getString("Title");
                        // The server returns relative paths, so the site root is prefixed to build
                        // absolute image addresses.
                        imageUrl = "http://www.newsportal.example" + obj.getString("ImageFile");
                        thumbnailUrl = "http://www.newsportal.example" + obj.getString("ThumbnailImage");
                        // Every item is aged against the same currentTimeMills, which was captured
                        // before the request was sent.
                        timeAgo = formatTimeAgo(currentTimeMills,obj.getString("RawPublishDate"));
                        categoryName = obj.getString("CategoryName");
                        source = obj.getString("Source");
                        String upVote = obj.getString("UpVotes");
                        String downVote = obj.getString("DownVotes");
                        String description = obj.getString("Description");
                        String visitCount = obj.getString("VisitCount");
                        String commentsCount = obj.getString("CommentsCount");

                        newsItems.add(new NewsItem(newsId, newsTitle, imageUrl, thumbnailUrl, timeAgo, categoryName,
                                source, upVote, downVote, description, visitCount, commentsCount));
                    }
                    // Notifies only after the whole page is added. An empty page adds nothing, so
                    // the item count does not grow and the scroll listener stays in its loading
                    // state; no further pages are then requested.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                loadMoreLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout after all retries, replaces this screen
                // with NoConnection.
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email",username);
                params.put("password",password);
                return params;
            }

        };
        // Sets a 30 second timeout per attempt, up to 3 retries, and Volley's default backoff
        // multiplier.
        newsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(newsRequest);
    }

    /**
     * Loads the first page for the given sort order and replaces the list and adapter. It wires
     * the endless-scroll listener, which keeps using orderByField for later pages. The content is
     * hidden behind the full-screen spinner until the response is parsed.
     */
    private void loadNews(String url, final long currentTimeMills, final String orderByField) {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        JsonArrayRequest newsRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {
                try {
                    // A new list each time, so a refresh or a sort change drops the rows of
                    // earlier pages instead of appending to them.
                    newsItems = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        newsId = obj.getString("ID");
                        newsTitle = obj.getString("Title");
                        imageUrl = "http://www.newsportal.example" + obj.getString("ImageFile");
                        thumbnailUrl = "http://www.newsportal.example" + obj.getString("ThumbnailImage");
                        timeAgo = formatTimeAgo(currentTimeMills,obj.getString("RawPublishDate"));
                        categoryName = obj.getString("CategoryName");
                        source = obj.getString("Source");
                        String upVote = obj.getString("UpVotes");
                        String downVote = obj.getString("DownVotes");
                        String description = obj.getString("Description");
                        String visitCount = obj.getString("VisitCount");
                        String commentsCount = obj.getString("CommentsCount");

                        newsItems.add(new NewsItem(newsId, newsTitle, imageUrl, thumbnailUrl, timeAgo, categoryName,
                                source, upVote, downVote, description, visitCount, commentsCount));
                    }
                    // The adapter is rebuilt around the new list. loadMoreNews relies on this
                    // adapter field and this list when it appends.
                    adapter = new CategoryNewsAdapter(getApplicationContext(), newsItems, catId);
                    recyclerView.setAdapter(adapter);

                    // Removes the listener of any earlier load. Without this, each refresh or sort
                    // change would add another listener, and one scroll could fire several page
                    // requests, some with an older sort order.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // Hides the sort button while scrolling down and shows it again when
                            // scrolling up.
                            if (dy > 0) {
                                if (fab.isShown())
                                    fab.hide();
                            } else if (dy < 0) {
                                if (!fab.isShown())
                                    fab.show();
                            }
                            visibleItemCount = recyclerView.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            // Stays in the loading state until the layout manager reports more
                            // items than before, which means the requested page has arrived.
                            if (loading) {
                                if (totalItemCount > previousTotal) {
                                    loading = false;
                                    previousTotal = totalItemCount;
                                }
                            }
                            // Requests more when the rows below the viewport fall within the
                            // threshold. Example: with 10 items, 4 on screen and the first visible
                            // at 5, 10 - 4 = 6 <= 5 + 1, so the next page is requested.
                            if ((!loading && (totalItemCount - visibleItemCount)
                                    <= (firstVisibleItem + visibleThreshold))) {
                                if(isOnline()){
                                    try {
                                        long currentTimeMills;
                                        // Formats the current time in Tehran and parses it back in
                                        // the same zone. The result is the current instant cut to
                                        // whole seconds, on the same millis scale that
                                        // formatTimeAgo compares against.
                                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date currentDate ;
                                        parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                                        String timeZoneTime = parseFormat.format(new Date());
                                        currentDate = parseFormat.parse(timeZoneTime);
                                        currentTimeMills = currentDate.getTime();
                                        if (currentTimeMills < 1000000000000L) {
                                            // if timestamp given in seconds, convert to millis
                                            currentTimeMills *= 1000;
                                        }
                                        // Advances pageIndex before the call, so the second page
                                        // goes out with PageIndex=10.
                                        pageIndex = pageIndex+pageSize;
                                        loadMoreNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex="+pageIndex+
                                                "&PageSize="+pageSize+"&OrderByField="+orderByField+"&OrderDirection=DESC", currentTimeMills);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                                    startActivity(intent);
                                    finish();
                                }

                                // Set even when offline, so the same scroll cannot fire a second
                                // request. The flag clears only once the item count grows.
                                loading = true;
                            }
                        }
                    });

                    // Reached only after parsing succeeds. It swaps the spinner for the list and
                    // ends the pull-to-refresh animation.
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email",username);
                params.put("password",password);
                return params;
            }

        };
        newsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(newsRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // Sets Calligraphy's default font for text inflated afterwards. NoConnection sets a
        // different default, so the activity created last decides which font is used.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Toolbar toolbar = findViewById(R.id.list_toolbar);

        // Clears the toolbar title; the category name is shown in titleView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerButton = findViewById(R.id.img_drawer);
        titleView = findViewById(R.id.tv_title);
        searchButton = findViewById(R.id.img_search);
        drawerLayout = findViewById(R.id.drawer_layout);
        contentLayout = findViewById(R.id.layout_plist_content);
        loadingLayout = findViewById(R.id.layout_plist_progress);
        loadMoreLayout = findViewById(R.id.layout_loadmore_progress);
        fab = findViewById(R.id.fab);

        newsItems = new ArrayList<>();

        // moduleId goes into the SourceModules query value and catId is passed to the adapter. If
        // an extra is missing, the value is null and string concatenation puts "null" in the URL.
        moduleId = getIntent().getStringExtra("moduleId");
        catId = getIntent().getStringExtra("catId");
        catName = getIntent().getStringExtra("catName");
        titleView.setText(catName);

        recyclerView = findViewById(R.id.cat_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //Last selected filter params, cleared on start
        final SharedPreferences filterPosition = getSharedPreferences("FilterPosition", MODE_PRIVATE);
        // The refresh listener below captures this editor and clears the same key again.
        final SharedPreferences.Editor editor = filterPosition.edit();
        editor.remove("FilterParams").apply();

        userPrefs = getSharedPreferences("UserAccount", MODE_PRIVATE);
        // Both values default to a single space when the account has no saved username.
        if(userPrefs.contains("username")) {
            username = userPrefs.getString("username"," ");
            password = userPrefs.getString("password", " ");
        }else{
            username = " ";
            password = " ";
        }

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.orange,
                R.color.green, R.color.blue);
        // Pull-to-refresh resets every paging field to its starting value and reloads the first
        // page ordered by ID, dropping any sort chosen in the dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(isOnline()){
                    try {
                        long currentTimeMills;
                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentDate ;
                        parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                        String timeZoneTime = parseFormat.format(new Date());
                        currentDate = parseFormat.parse(timeZoneTime);
                        currentTimeMills = currentDate.getTime();
                        if (currentTimeMills < 1000000000000L) {
                            // if timestamp given in seconds, convert to millis
                            currentTimeMills *= 1000;
                        }
                        pageIndex = 0;
                        previousTotal = 0;
                        loading = true;
                        visibleThreshold = 1;
                        firstVisibleItem = 0;
                        visibleItemCount = 0;
                        totalItemCount = 0;
                        // Clearing FilterParams makes the sort dialog preselect the ID option
                        // again, matching the order just requested.
                        editor.remove("FilterParams").apply();
                        loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex=0&PageSize="+pageSize+"&OrderByField=ID&OrderDirection=DESC", currentTimeMills, "ID");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Search.class);
                startActivity(intent);
            }
        });

        // First load. The paging fields still hold their declared starting values here, so only
        // pageIndex is set.
        if(isOnline()){
            try {
                long currentTimeMills;
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate ;
                parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                String timeZoneTime = parseFormat.format(new Date());
                currentDate = parseFormat.parse(timeZoneTime);
                currentTimeMills = currentDate.getTime();
                if (currentTimeMills < 1000000000000L) {
                    // if timestamp given in seconds, convert to millis
                    currentTimeMills *= 1000;
                }
                pageIndex = 0;
                loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                        +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex=0&PageSize="+pageSize+"&OrderByField=ID&OrderDirection=DESC", currentTimeMills, "ID");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            // When offline at start, NoConnection is shown and this activity is finished.
            startActivity(new Intent(getApplicationContext(), NoConnection.class));
            finish();
        }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the END edge, and the same button both opens and closes
                // it.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)){
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
                else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        });

        // Opens a sort dialog that preselects the option stored under FilterParams, then reloads
        // the first page when another option is picked.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppCompatDialog filterDialog = new AppCompatDialog(NewsList.this);
                filterDialog.setContentView(R.layout.layout_filter_dialog);
                filterDialog.setTitle("Order by :");
                filterDialog.show();

                final RadioGroup radioGroup = filterDialog.findViewById(R.id.rg_filter_dialog);
                //Initialize all filter buttons in the dialog box
                RadioButton simpleButton = filterDialog.findViewById(R.id.rb_filter_simple);
                RadioButton upVotesButton = filterDialog.findViewById(R.id.rb_filter_upVote);
                RadioButton publishDateButton = filterDialog.findViewById(R.id.rb_filter_publishDate);
                RadioButton visitCountButton = filterDialog.findViewById(R.id.rb_filter_visitCount);

                // Values 0 to 3 map to ID, up votes, publish date and visit count; a missing key
                // gives 0. The buttons are checked before the change listener is attached, so this
                // preselection does not trigger a reload.
                switch (filterPosition.getInt("FilterParams", 0)){
                    case 0 :
                        simpleButton.setChecked(true);
                        break;
                    case 1 :
                        upVotesButton.setChecked(true);
                        break;
                    case 2 :
                        publishDateButton.setChecked(true);
                        break;
                    case 3 :
                        visitCountButton.setChecked(true);
                        break;
                }

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The dialog is dismissed before any loading, so it closes even when the
                        // activity then goes to NoConnection.
                        filterDialog.dismiss();

                        try {
                            long currentTimeMills;
                            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date currentDate ;
                            parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                            String timeZoneTime = parseFormat.format(new Date());
                            currentDate = parseFormat.parse(timeZoneTime);
                            currentTimeMills = currentDate.getTime();
                            if (currentTimeMills < 1000000000000L) {
                                // if timestamp given in seconds, convert to millis
                                currentTimeMills *= 1000;
                            }
                            // Same reset as pull-to-refresh, so the scroll listener counts from
                            // zero for the new order.
                            pageIndex = 0;
                            previousTotal = 0;
                            loading = true;
                            visibleThreshold = 1;
                            firstVisibleItem = 0;
                            visibleItemCount = 0;
                            totalItemCount = 0;
                            if(isOnline()){
                                SharedPreferences.Editor editor = filterPosition.edit();
                                // Each option loads page zero with its own OrderByField and stores
                                // its index so the dialog reopens on it. An unknown id returns
                                // without saving.
                                switch (checkedId){
                                    case R.id.rb_filter_simple:
                                        loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex="+pageIndex+"&PageSize="+pageSize+"&OrderByField=ID&OrderDirection=DESC", currentTimeMills, "ID");
                                        editor.putInt("FilterParams", 0);
                                        break;
                                    case R.id.rb_filter_upVote:
                                        loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex="+pageIndex+"&PageSize="+pageSize+"&OrderByField=UpVotes&OrderDirection=DESC", currentTimeMills, "UpVotes");
                                        editor.putInt("FilterParams", 1);
                                        break;
                                    case R.id.rb_filter_publishDate:
                                        loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex="+pageIndex+"&PageSize="+pageSize+"&OrderByField=PublishDate&OrderDirection=DESC", currentTimeMills, "PublishDate");
                                        editor.putInt("FilterParams", 2);
                                        break;
                                    case R.id.rb_filter_visitCount:
                                        loadNews("http://www.newsportal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaByCategoryId&SourceModules="
                                                +moduleId+"&MediaTypes=0,1,2,3&UserId=1&PortalId=0&PageIndex="+pageIndex+"&PageSize="+pageSize+"&OrderByField=VisitCount&OrderDirection=DESC", currentTimeMills, "VisitCount");
                                        editor.putInt("FilterParams", 3);
                                        break;
                                    default:
                                        return;
                                }
                                // Writes the chosen index synchronously, ready for the next time
                                // the dialog opens.
                                editor.commit();
                            }else{
                                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
