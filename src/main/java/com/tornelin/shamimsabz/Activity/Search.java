/*
 * Lets the user search news by typing a term, pressing the keyboard search key or the search
 * button, or speaking the term, then lists the matching items and opens a detail screen when one
 * is tapped. Each way in checks connectivity, URL-encodes the query, takes the current time
 * truncated to whole seconds and calls loadSearchResults. That method replaces the contents of the
 * shared newsList and installs a fresh adapter over it, using formatTimeAgo to turn each publish
 * time into a relative label against that one reference time. Stored credentials are read in
 * onCreate before any request can start. A network failure or missing connectivity opens
 * NoConnection and closes this screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.NewsListAdapter;
import com.tornelin.shamimsabz.model.NewsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Search extends BaseDrawer {

    private Toolbar toolbar;
    TextView toolbarTitle;
    ImageView closeButton;
    EditText searchInput;
    ImageView searchButton , speechButton;
    LinearLayout contentLayout , progressLayout;
    RecyclerView resultsList;
    /**
     * Backing list shared by the adapter and the row tap handler; loadSearchResults clears and
     * refills it, so a tapped position always indexes the latest results.
     */
    ArrayList<NewsItem> newsList;
    NewsListAdapter adapter;
    int pageOffset = 0;
    int pageSize = 10;
    SharedPreferences accountPrefs;
    /**
     * Set in onCreate from the UserAccount preferences, or to a single space each when no username
     * is stored; getParams places them in every search request.
     */
    String username , password;
    /**
     * Scratch fields overwritten for each JSON object while results are built, so after a load
     * they hold only the last item's values.
     */
    String newsId , newsTitle , imageUrl , publishedAgo , categoryName , source;
    LinearLayoutManager layoutManager;

    /**
     * Hides the content and shows the progress view, then queues the request; currentDate is the
     * reference time in milliseconds, so every item in one response is aged against the same
     * instant.
     */
    private void loadSearchResults(String url , final long currentDate) {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        try {
                            // Clearing first makes new results replace the old ones instead of
                            // being appended, and the list object itself stays the same.
                            newsList.clear();
                            // The server answers with the literal text null when nothing matches;
                            // any other body is parsed as a JSON array of news objects.
                            if (!response.equals("null")){
                                JSONArray jsonResponse = new JSONArray(response);

                                for (int i = 0; i < jsonResponse.length(); i++) {
                                    JSONObject obj = jsonResponse.getJSONObject(i);
                                    newsId = obj.getString("ID");
                                    newsTitle = obj.getString("Title");
                                    // Strips a leading /Portals/0/ from the thumbnail path before
                                    // adding a base that already ends in that segment, so
                                    // /Portals/0/a.jpg and a.jpg both produce the same address.
                                    imageUrl = "http://www.news-portal.example/Portals/0/" + obj.getString("ThumbnailImage").replaceFirst("^/Portals/0/", "");
                                    publishedAgo = formatTimeAgo(currentDate , obj.getString("RawPublishDate"));
                                    categoryName = obj.getString("CategoryName");
                                    source = obj.getString("Source");
                                    String upVoteCount = obj.getString("UpVotes");
                                    String downVoteCount = obj.getString("DownVotes");
                                    String newsBody = obj.getString("Description");
                                    String visitsCount = obj.getString("VisitCount");
                                    String commentsCount = obj.getString("CommentsCount");

                                    NewsItem newsItem = new NewsItem( newsId ,newsTitle , imageUrl ,  "" , publishedAgo , categoryName , source ,upVoteCount , downVoteCount , newsBody , visitsCount ,commentsCount);
                                    newsList.add(newsItem);
                                }

                                // A new adapter is created on every successful load instead of
                                // notifying the previous one.
                                adapter = new NewsListAdapter(newsList,
                                        R.layout.row_news_list, getApplicationContext());
                                resultsList.setAdapter(adapter);

                            }else {
                                // Removing the adapter empties the list on screen; the Snackbar
                                // text is recolored by reaching its internal text view.
                                resultsList.setAdapter(null);
                                Snackbar snackbar = Snackbar.make(contentLayout, "Nothing found.", Snackbar.LENGTH_LONG)
                                        .setAction("action", null);

                                View snackbarView = snackbar.getView();
                                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_red));
                                snackbar.show();
                            }

                            // Hides the soft keyboard from whichever view holds focus so it does
                            // not cover the results.
                            View view = Search.this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            contentLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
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
                Search.this.finish();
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
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Request code that onActivityResult matches to recognize the speech result.
     */
    private final int speechRequestCode = 100;

    /**
     * Asks the system recognizer for free-form speech in the device's default locale; if no
     * activity can handle the intent, a toast is shown instead of crashing.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the font configured in onCreate to
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Delegates to ConnectivityChecker on each call, so the answer reflects the moment of the
     * search.
     */
    public Boolean isConnected (){
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
        return connectivityChecker.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case speechRequestCode: {
                if (resultCode == RESULT_OK && null != data) {
                    // The first entry is the recognizer's top match; it is written into the input
                    // and then searched with the same steps as the search button.
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchInput.setText(result.get(0));
                    if (isConnected()){
                        String searchQuery = searchInput.getText().toString();

                        if (!searchQuery.isEmpty()){

                            try {
                                // Encodes spaces and non-ASCII characters for the query string,
                                // e.g. a b becomes a+b; if encoding throws, the raw query is sent.
                                searchQuery = URLEncoder.encode(searchQuery, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                                // Formatting and parsing in the same zone cancel out, so the only
                                // effect is dropping milliseconds, matching the whole-second
                                // precision of server dates.
                                Date currentDate = fmt.parse(fmt.format(new Date()));

                                long currentTimeStamp = currentDate.getTime();
                                // getTime already returns milliseconds, so current dates are far
                                // above 10^12 and this scaling applies only to values that look
                                // like seconds.
                                if (currentTimeStamp < 1000000000000L) {
                                    // if timestamp given in seconds, convert to millis
                                    currentTimeStamp *= 1000;
                                }

                                pageOffset = 0;
                                // The term is inserted already encoded; pageOffset is reset before
                                // each new search.
                                String url = "http://www.news-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=SearchByTerm&term="+ searchQuery + "&PortalId=0";
                                loadSearchResults(url , currentTimeStamp);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                    }else {
                        // Without connectivity the search is not attempted and the screen is
                        // replaced by NoConnection.
                        Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                        startActivity(intent);
                        this.finish();
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Parses target as yyyy-MM-dd HH:mm:ss in the Asia/Tehran zone and labels now minus that time;
     * e.g. 45 minutes gives 45 Minutes ago.
     */
    public static String formatTimeAgo(long now, String target) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        String formattedTimeAgo;

        try {
            long posted = fmt.parse(target).getTime();

            // Values below 10^12 are treated as seconds and scaled to milliseconds, the same rule
            // applied to the reference time.
            if (posted < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                posted *= 1000;
            }

            // A publish time later than now, or at or before the epoch, yields a single space
            // instead of a label.
            if (posted > now || posted <= 0) {
                return " ";
            }

            final long diff = now - posted;
            // Thresholds: under 1 min Just now, under 2 min 1 Minute ago, under 50 min a minute
            // count, under 90 min 1 Hour ago, under 24 h an hour count, under 48 h Yesterday,
            // otherwise a day count.
            if (diff < DateUtils.MINUTE_IN_MILLIS) {
                return "Just now";
            } else if (diff < 2 * DateUtils.MINUTE_IN_MILLIS) {
                return "1 Minute ago";
            } else if (diff < 50 * DateUtils.MINUTE_IN_MILLIS) {
                formattedTimeAgo = (diff / DateUtils.MINUTE_IN_MILLIS) + " Minutes ago";
            } else if (diff < 90 * DateUtils.MINUTE_IN_MILLIS) {
                return "1 Hour ago";
            } else if (diff < 24 * DateUtils.HOUR_IN_MILLIS) {
                // Integer division truncates, so 100 minutes gives 1 Hours ago and 23 h 59 min
                // gives 23 Hours ago.
                formattedTimeAgo = (diff / DateUtils.HOUR_IN_MILLIS) + " Hours ago";
            } else if (diff < 48 * DateUtils.HOUR_IN_MILLIS) {
                return "Yesterday";
            } else {
                // Whole days by truncation, e.g. 73 hours gives 3 Days ago.
                return (diff / DateUtils.DAY_IN_MILLIS) + " Days ago";
            }
        } catch (ParseException e) {
            // An unparseable date yields a single space so the row still shows.
            formattedTimeAgo = " ";
            e.printStackTrace();
        }

        return formattedTimeAgo;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Sets the default font path that the Calligraphy context wrapper applies.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_search_title);
        closeButton = (ImageView) findViewById(R.id.iv_toolbar_close);
        searchInput = (EditText) findViewById(R.id.et_search_word);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        speechButton = (ImageView) findViewById(R.id.iv_speech_search);
        contentLayout = (LinearLayout) findViewById(R.id.layout_search_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_search_progress);

        newsList = new ArrayList<>();

        resultsList = (RecyclerView) findViewById(R.id.rv_search);
        resultsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this , LinearLayoutManager.VERTICAL, false);
        resultsList.setLayoutManager(layoutManager);

        // Reads stored credentials once here, so a login made while this screen is open is not
        // seen until it is recreated.
        accountPrefs = getSharedPreferences("UserAccount", MODE_PRIVATE);

        if (accountPrefs.contains("username")){
            username = accountPrefs.getString("username" , " ");
            password = accountPrefs.getString("password" , " ");
        }else {
            username = " ";
            password = " ";
        }

        // Reacts only to the keyboard's search action; returning true consumes it even when
        // offline or when the query is empty.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (isConnected()){
                        String searchQuery = searchInput.getText().toString();

                        if (!searchQuery.isEmpty()){

                            try {
                                searchQuery = URLEncoder.encode(searchQuery, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                            Date currentDate = fmt.parse(fmt.format(new Date()));

                                long currentTimeStamp = currentDate.getTime();
                                if (currentTimeStamp < 1000000000000L) {
                                    // if timestamp given in seconds, convert to millis
                                    currentTimeStamp *= 1000;
                                }

                                pageOffset = 0;
                                String url = "http://www.news-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=SearchByTerm&term="+ searchQuery + "&PortalId=0";
                                loadSearchResults(url , currentTimeStamp);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                    }else {
                        Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                        startActivity(intent);
                        Search.this.finish();
                    }
                    return true;
                }
                return false;
            }
        });

        // Same steps as the keyboard search action; an empty query does nothing.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()){
                    String searchQuery = searchInput.getText().toString();

                    if (!searchQuery.isEmpty()){

                        try {
                            searchQuery = URLEncoder.encode(searchQuery, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                            Date currentDate = fmt.parse(fmt.format(new Date()));

                            long currentTimeStamp = currentDate.getTime();
                            if (currentTimeStamp < 1000000000000L) {
                                // if timestamp given in seconds, convert to millis
                                currentTimeStamp *= 1000;
                            }

                            pageOffset = 0;
                            String url = "http://www.news-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=SearchByTerm&term="+ searchQuery + "&PortalId=0";
                            loadSearchResults(url , currentTimeStamp);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                    startActivity(intent);
                    Search.this.finish();
                }
            }
        });

        // Starts voice input; the search itself runs later in onActivityResult.
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });

        // Reports true only for a completed single tap, so scrolls and flings are not taken as row
        // taps.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        resultsList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // Finds the row under the touch point, if any.
                View child = rv.findChildViewUnder(e.getX(), e.getY());

                // On a tap over a row, opens NewsDetails with that item's Id as a string;
                // returning true intercepts the event so the list does not also handle it.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    int position=rv.getChildAdapterPosition(child);

                    Intent intent = new Intent(Search.this , NewsDetails.class);
                    intent.putExtra("Id" , String.valueOf(newsList.get(position).getId()));
                    startActivity(intent);

                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        // Closes the search screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search.this.finish();
            }
        });
    }
}
