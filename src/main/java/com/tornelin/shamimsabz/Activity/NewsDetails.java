/*
 * Shows one article fetched by its media id and lets the user vote on it, favorite it, share it,
 * comment on it or open its source link. onCreate reads the id from the intent, sets up the views,
 * reads the favorite state from the local database and the stored credentials, then calls
 * getNewsDetails if online. getNewsDetails fills the shared article fields and views from the
 * first element of the response. The share, link, favorite and vote handlers read those fields, so
 * they depend on that response having arrived. The scroll callbacks fade the toolbar in and move
 * the header image for a parallax effect.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.util.CalendarHelper;
import com.tornelin.shamimsabz.database.DatabaseHelper;
import com.tornelin.shamimsabz.html.HtmlImageGetter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered as the scroll view's callback so that onScrollChanged receives every scroll position
 * of the article page.
 */
public class NewsDetails extends AppCompatActivity implements ObservableScrollViewCallbacks {
    private ObservableScrollView scrollView;
    private Toolbar toolbar;
    private View toolbarView;
    /**
     * Pixel height of the header image; this is the scroll distance over which the toolbar becomes
     * opaque and after which the article title appears.
     */
    private int parallaxImageHeight;
    LinearLayout upVoteButton, downVoteButton, commentButton, locationButton, favoriteButton, shareButton;
    FrameLayout mainLayout, contentLayout;
    LinearLayout progressLayout;
    TextView upVoteCount, downVoteCount, detailsText, titleView, titleText;
    ImageView newsImage, backButton, favoriteIcon, searchButton;
    /**
     * Except for mediaId, these hold the values of the first "Media" element in the response and
     * stay null until getNewsDetails succeeds.
     */
    String mediaId, id, title, url, imageUrl, body, description, source, publishDate, imageFile, thumbnailUrl, categoryName, categoryLink, downVotes, upVotes;
    String formattedDate, visitCount, isSpecial, commentsCount;
    /**
     * Read from the "UserAccount" preferences, or a single space each when no username is stored;
     * getParams sends them as the POST body of the details request.
     */
    String password, username;
    DatabaseHelper favoritesDb;
    SharedPreferences preferences;
    /**
     * Mirrors whether the favorites database holds this article; the favorite button flips it
     * together with the icon.
     */
    Boolean liked = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isConnected() {
        // A new checker is built on every call, so each check reflects the connection state at
        // that moment.
        return (new ConnectivityChecker(this.getApplicationContext()).isConnected());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        // Sets Calligraphy's default font path and the attribute that views can use to override
        // it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/font.ttf").setFontAttrId(R.attr.fontPath).build());


        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitleTextColor(Color.WHITE);
        // An empty toolbar title leaves the custom title view (titleView) as the only visible
        // title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        Intent intent = getIntent();
        // mediaId keys the details request, the favorite lookup and the local vote record, so a
        // missing extra affects all three.
        mediaId = intent.getStringExtra("Id");
        Log.e("<Details>", "Id=" + mediaId);

        favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
        newsImage = (ImageView) findViewById(R.id.img_news_details);
        backButton = (ImageView) findViewById(R.id.toolbar_details_back);
        searchButton = (ImageView) findViewById(R.id.img_search);
        titleView = (TextView) findViewById(R.id.toolbar_details_title);
        toolbarView = findViewById(R.id.toolbar2);

        // The toolbar starts fully transparent (alpha 0), which matches what onScrollChanged
        // computes at scroll position 0.
        toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0f, getResources().getColor(R.color.colorPrimary)));
        scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        mainLayout = (FrameLayout) findViewById(R.id.fl_main);
        contentLayout = (FrameLayout) findViewById(R.id.layout_details_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_details_progress);
        upVoteButton = (LinearLayout) findViewById(R.id.ll_btn_upVote);
        downVoteButton = (LinearLayout) findViewById(R.id.ll_btn_downVote);
        upVoteCount = (TextView) findViewById(R.id.tv_newslist_upvote);
        downVoteCount = (TextView) findViewById(R.id.tv_newslist_downvote);
        detailsText = (TextView) findViewById(R.id.textview_details_text);
        titleText = (TextView) findViewById(R.id.tv_details_news_title);


        commentButton = (LinearLayout) findViewById(R.id.ll_btn_comment);
        locationButton = (LinearLayout) findViewById(R.id.ll_btn_location);
        favoriteButton = (LinearLayout) findViewById(R.id.ll_btn_favorite);
        shareButton = (LinearLayout) findViewById(R.id.ll_btn_share);

        favoritesDb = new DatabaseHelper(getApplicationContext());

        // The favorite state is looked up by the intent's id before any response arrives, so the
        // icon is correct from the start.
        liked = favoritesDb.isFavorite(mediaId);
        if (liked) {
            favoriteIcon.setImageResource(R.drawable.ic_filled_like_green);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_like_green);
        }

        preferences = getSharedPreferences("UserAccount", Context.MODE_PRIVATE);
        // When no account is stored, both credentials fall back to a single space rather than
        // being left null.
        if(preferences.contains("username")){
            username = preferences.getString("username", " ");
            password = preferences.getString("password", " ");
        }
        else{
            username = " ";
            password = " ";
        }

        if (isConnected()) {
            // This local url shadows the field url, which is later set to the article's own link
            // from the response.
            String url = "https://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=GetMediaById&MediaId=" + mediaId + "&UserId=1&PortalId=0";

            getNewsDetails(url);
        } else {
            // Without a connection nothing can be loaded, so the activity opens NoConnection and
            // closes itself.
            Intent noConnection = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(noConnection);
            finish();
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(getApplicationContext(), Search.class);
                startActivity(search);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsComment = new Intent(getApplicationContext(), DetailsComment.class);
                detailsComment.putExtra("MediaId", mediaId);
                startActivity(detailsComment);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // title and url are filled only by the details response; sharing before it arrives
                // passes null values.
                shareLink(title, url);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    // Opens the article's original link in whatever app handles ACTION_VIEW for
                    // that URI.
                    Intent openOriginalLink = new Intent(Intent.ACTION_VIEW);
                    openOriginalLink.setData(Uri.parse(url));
                    startActivityForResult(openOriginalLink, 121);
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the id from the response. Insertion stores a full copy of the
                // loaded fields so the favorite can be shown without a network request.
                if (liked) {
                    favoriteIcon.setImageResource(R.drawable.ic_like_green);
                    liked = false;
                    favoritesDb.deleteFavorite(id);
                } else {
                    favoritesDb.insertFavorite(id, title, description, body, imageUrl, thumbnailUrl, publishDate, categoryName, url, upVotes, downVotes, source, visitCount, commentsCount, isSpecial);
                    favoriteIcon.setImageResource(R.drawable.ic_filled_like_green);
                    liked = true;
                }


            }
        });

        upVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single string set under the key "MediaId" in the "Vote" preferences records
                // every article voted on. It is shared with the down-vote handler, so one vote in
                // either direction blocks any further vote on the same article. Example: with the
                // set {"12"}, article "12" only shows a toast, while article "15" turns the set
                // into {"12","15"} and sends an up-vote.
                SharedPreferences preferences = getSharedPreferences("Vote", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                Set<String> set;
                if (preferences.contains("MediaId")) {
                    // work on a copy, the set returned by the preferences must not be modified
                    set = new HashSet<>();
                    // The copy collects the stored ids into a new set so that adding this id and
                    // writing it back never touches the instance the preferences returned.
                    set.addAll(preferences.getStringSet("MediaId", null));
                    if (set.contains(mediaId)) {

                        // Already voted: a toast is shown and no request is sent.
                        Toast.makeText(NewsDetails.this, "\u0642\u0628\u0644\u0627 \u0628\u0647 \u0627\u06cc\u0646 \u0645\u0637\u0644\u0628 \u0631\u0627\u06cc \u062f\u0627\u062f\u0647 \u0627\u06cc\u062f!", Toast.LENGTH_SHORT).show();

                    } else {
                        if (set.contains(mediaId))
                            return;
                        else {


                            // The id is stored before the request is made, so the article counts
                            // as voted even if the request later fails or the device is offline.
                            editor = getSharedPreferences("Vote", Context.MODE_PRIVATE).edit();
                            set.add(mediaId);
                            editor.putStringSet("MediaId", set);
                            // commit writes synchronously, so the updated set is on disk before
                            // the request is queued.
                            editor.commit();
                            if (isConnected()) {
                                // Up-vote request: an empty comment with UpVote=1 and DownVote=0.
                                String url = "http://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=savecomment&MediaId=" + mediaId + "&comment=&UpVote=1" + "&DownVote=0";
                                sendVote(url, true);
                            } else {
                                Intent intent = new Intent(NewsDetails.this, NoConnection.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                } else {


                    // First vote ever on this device: the key is absent, so a new set holding only
                    // this article's id is stored.
                    editor = getSharedPreferences("Vote", Context.MODE_PRIVATE).edit();
                    set = new HashSet<>();
                    set.add(mediaId);
                    editor.putStringSet("MediaId", set);
                    editor.commit();
                    if (isConnected()) {
                        String url = "http://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=savecomment&MediaId=" + mediaId + "&comment=&UpVote=1" + "&DownVote=0";
                        sendVote(url, true);
                    } else {
                        Intent intent = new Intent(NewsDetails.this, NoConnection.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        downVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the up-vote handler, using the same shared set, but with UpVote=0
                // and DownVote=1, and it calls sendVote with false.
                SharedPreferences preferences = getSharedPreferences("Vote", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                Set<String> set;
                if (preferences.contains("MediaId")) {
                    Log.e("<Debug>","contains(MediaId)");
                    // work on a copy, the set returned by the preferences must not be modified
                    set = new HashSet<>();
                    set.addAll(preferences.getStringSet("MediaId", null));
                    if (set.contains(mediaId)) {
                        Log.e("<Debug>","exist(MediaId)");

                        // Already voted in either direction: a toast is shown and no request is
                        // sent.
                        Toast.makeText(NewsDetails.this, "you already voted for this article.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (set.contains(mediaId))
                            return;
                        else {
                            Log.e("<Debug>","NOT_exist(MediaId)");

                            editor = getSharedPreferences("Vote", Context.MODE_PRIVATE).edit();
                            set.add(mediaId);
                            editor.putStringSet("MediaId", set);
                            editor.commit();
                            if (isConnected()) {
                                String url = "http://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=savecomment&MediaId=" + mediaId + "&comment=&UpVote=0" + "&DownVote=1";
                                sendVote(url, false);
                            } else {
                                Intent intent = new Intent(NewsDetails.this, NoConnection.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } else {
                    Log.e("<Debug>","NOT_contains(MediaId)");


                    editor = getSharedPreferences("Vote", Context.MODE_PRIVATE).edit();
                    set = new HashSet<>();
                    set.add(mediaId);
                    editor.putStringSet("MediaId", set);
                    editor.commit();
                    if (isConnected()) {
                        String url = "http://www.portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=savecomment&MediaId=" + mediaId + "&comment=&UpVote=0" + "&DownVote=1";
                        sendVote(url, false);
                    } else {
                        Intent intent = new Intent(NewsDetails.this, NoConnection.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Shows the progress layout while the POST request runs. Success fills the fields and views
     * and then swaps back to the content. An empty "Media" array, a JSON error or a network error
     * each show a toast and close the activity.
     */
    private void getNewsDetails(String requestUrl) {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(StringRequest.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("<Response_details>", response);

                try {
                    JSONObject jObj = new JSONObject(response);


                    // These values are discarded, but each call throws JSONException when its key
                    // is missing, which sends control to the catch below and closes the activity.
                    jObj.getBoolean("LoginRequired");
                    jObj.getBoolean("AccessDenied");
                    jObj.getString("Message");


                    JSONArray news = jObj.getJSONArray("Media");
                    if (news.length() > 0) {
                        // Only the first element of "Media" is used.
                        JSONObject jsonObject = news.getJSONObject(0);

                        id = jsonObject.getString("ID");
                        title = jsonObject.getString("Title");
                        url = jsonObject.getString("URL");
                        // A leading "/Portals/0/" is stripped once and the portal base is
                        // prepended. For example, "/Portals/0/img/a.jpg" becomes base +
                        // "img/a.jpg"; a path without that prefix is appended unchanged.
                        imageUrl = "http://www.portal.example/Portals/0/".concat(jsonObject.getString("ImageFile").replaceFirst("^/Portals/0/", ""));
                        body = jsonObject.getString("Body");
                        description = jsonObject.getString("Description");
                        imageFile = jsonObject.getString("ImageFile");
                        thumbnailUrl = "http://www.portal.example/Portals/0/".concat(jsonObject.getString("ThumbnailImage").replaceFirst("^/Portals/0/", ""));
                        categoryName = jsonObject.getString("CategoryName");
                        categoryLink = jsonObject.getString("CategoryLink");
                        source = jsonObject.getString("Source");
                        // The raw date string is kept both for the favorites insert and for the
                        // parsing below.
                        publishDate = jsonObject.getString("RawPublishDate");
                        upVotes = jsonObject.getString("UpVotes");
                        downVotes = jsonObject.getString("DownVotes");
                        visitCount = jsonObject.getString("VisitCount");
                        commentsCount = jsonObject.getString("CommentsCount");
                        isSpecial = jsonObject.getString("IsSpecial");

                        upVoteCount.setText(upVotes);
                        downVoteCount.setText(downVotes);

                        try {
                            // If parsing fails, formattedDate keeps its earlier value and the rest
                            // of the response is still shown.
                            Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(publishDate);
                            CalendarHelper ch = new CalendarHelper();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);


                            // Passes the year, the month (zero-based, as Calendar returns it) and
                            // the day of month to CalendarHelper; getDateText then produces the
                            // text.
                            ch.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                            formattedDate = ch.getDateText();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Relative "/Portals/0/" paths in the body HTML are made absolute so that
                        // the image getter can download the inline images.
                        body = body.replaceAll("/Portals/0/", "https://portal.example/Portals/0/");
                        detailsText.setMovementMethod(LinkMovementMethod.getInstance());
                        // HtmlImageGetter supplies the inline images while the HTML is rendered,
                        // and LinkMovementMethod makes the anchors in the text clickable.
                        detailsText.setText(Html.fromHtml(body, new HtmlImageGetter(getApplicationContext(), detailsText, R.id.textview_details_text), null));
                        titleText.setText(title);

                        // Loaded with the application context, showing the placeholder drawable
                        // until the header image arrives.
                        Glide.with(getApplicationContext()).load(imageUrl).placeholder(R.drawable.no_pic_square).into(newsImage);

                        // The content is revealed only after every view has been filled.
                        contentLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(NewsDetails.this, "This article no longer exist", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewsDetails.this, "This article no longer exist", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("JsonObjectRequest", "Error: " + error.getMessage());
                Toast.makeText(NewsDetails.this, "This article no longer exist", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams supplies the form body of the POST request, with the stored
                // credentials under the keys "email" and "password".
                params.put("email", username);
                params.put("password", password);

                return params;
            }

        };

        // Each attempt waits up to 30 seconds, with up to 3 retries at Volley's default backoff
        // multiplier. Disabling the cache makes every opening fetch fresh counts.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Sends a vote as a Volley request without a body (a GET by default). The response must
     * contain "result"; otherwise a JSON error toast is shown and the count is left unchanged. On
     * success the shown count becomes the loaded value plus one, for example upVotes "7" is
     * displayed as "8".
     */
    private void sendVote(String url, final Boolean upVote) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    jObj.getString("result");


                    if (upVote) {
                        // The count is built from the loaded value, not from the text shown on
                        // screen.
                        upVoteCount.setText(String.valueOf(Integer.parseInt(upVotes) + 1));
                    } else {
                        downVoteCount.setText(String.valueOf(Integer.parseInt(downVotes) + 1));
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // A failed vote request opens NoConnection and closes the activity, although the
                // vote already stays recorded locally.
                Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        });
        // Same timeout and retry settings as the details request; caching is left at Volley's
        // default here.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the toolbar colour, image offset and title are reapplied for the
        // current scroll position.
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        // Opacity grows linearly with scroll distance up to the image height. With a height of
        // 200: scrollY 0 gives 0, scrollY 50 gives 1 - 150/200 = 0.25, and scrollY 200 or more
        // gives 1.
        float alpha = 1 - (float) Math.max(0, parallaxImageHeight - scrollY) / parallaxImageHeight;
        toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image moves down at half the scroll speed, which produces the parallax effect. The
        // division is integer division, so scrollY 5 gives an offset of 2.
        ViewHelper.setTranslationY(newsImage, scrollY / 2);

        // The article title appears in the toolbar only once the image has scrolled past;
        // otherwise "Details" is shown. Before the response arrives, title is null.
        if (scrollY > parallaxImageHeight) {
            titleView.setText(title);
        } else if (scrollY <= parallaxImageHeight) {
            titleView.setText("Details");
        }
    }

    /**
     * Required by ObservableScrollViewCallbacks; no reaction is needed when a touch is released or
     * cancelled.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Required by ObservableScrollViewCallbacks; no reaction is needed when a touch starts.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Shares the link as plain text with the title as its subject through the system chooser. The
     * flag removes the share target from the task when the task is reset.
     */
    private void shareLink(String title, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

}
