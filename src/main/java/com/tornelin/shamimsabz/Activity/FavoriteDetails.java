/*
 * Shows one saved favorite article, looked up in the local database by the "Id" extra on the
 * launching intent. onCreate reads the record through DatabaseHelper, copies its JSON fields into
 * the string fields, and renders the HTML body and the header image. Images are loaded over the
 * network only when a connection is reported. The scroll view reports each scroll change back to
 * this activity, which fades the transparent toolbar to the primary color, moves the header image
 * at half speed and swaps the toolbar title. The share and location buttons use the title and
 * CategoryLink values that onCreate stored.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.database.DatabaseHelper;
import com.tornelin.shamimsabz.html.HtmlImageGetter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoriteDetails extends AppCompatActivity implements ObservableScrollViewCallbacks {

    DatabaseHelper store;
    ImageView mainImage;
    ImageView backButton;
    ImageView searchButton;
    TextView toolbarTitle;

    String articleId;
    String title;
    private View toolbarView;
    private ObservableScrollView scrollView;
    private int parallaxHeight;
    /**
     * Builds a plain-text ACTION_SEND intent and shows the system chooser;
     * FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen target open as its own recents entry rather than
     * inside this task.
     */
    private void shareArticle(String subject, String text) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(shareIntent, "Share"));

    }


    private Toolbar toolbar;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        // Fade in the toolbar color and translate the image
        float flexibleRange = parallaxHeight;
        // alpha rises linearly from 0 at the top to 1 once scrollY reaches parallaxHeight, and the
        // max keeps it at 1 beyond that; with a 300 px height, scrollY 150 gives 1 - 150/300 =
        // 0.5, and scrollY 400 gives 1 - 0/300 = 1.
        float alpha = 1 - (float) Math.max(0, parallaxHeight - scrollY) / flexibleRange;
        toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Moving the image down by half the scroll distance makes it move up at half the scroll
        // speed; the integer division means scrollY 151 gives 75.
        ViewHelper.setTranslationY(mainImage, scrollY / 2);

        // Show the article title once the image has scrolled away
        if (scrollY > parallaxHeight) {
            toolbarTitle.setText(title);
        } else if (scrollY <= parallaxHeight) {
            // This runs on every scroll event at or below the threshold, so scrolling back up
            // restores the generic title.
            toolbarTitle.setText("Details");
        }
    }

    String description;
    String body;
    String imageFile;
    String categoryLink;
    String source;
    LinearLayout shareButton;
    FrameLayout mainFrame;
    FrameLayout detailsContent;
    LinearLayout detailsProgress;
    TextView bodyText;
    TextView newsTitle;
    LinearLayout locationButton;
@Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isOnline()
    {
        ConnectivityChecker cc = new ConnectivityChecker(getApplicationContext());
        return cc.isConnected() ;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_details);
        // initDefault sets a process-wide default font path and the view attribute that can
        // override it per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        articleId = getIntent().getStringExtra("Id");
        mainImage = (ImageView) findViewById(R.id.img_news_details);
        backButton = (ImageView) findViewById(R.id.toolbar_details_back);
        searchButton = (ImageView) findViewById(R.id.img_search);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_details_title);

        toolbarView = findViewById(R.id.toolbar2);
        // Starts the toolbar fully transparent, matching alpha 0 at scroll position 0 before any
        // scroll callback arrives.
        toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));

        scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        // The scroll distance in pixels over which the toolbar fades in, and past which the title
        // switches.
        parallaxHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        mainFrame = (FrameLayout) findViewById(R.id.fl_main);
        detailsContent = (FrameLayout) findViewById(R.id.layout_details_content);
        detailsProgress = (LinearLayout) findViewById(R.id.layout_details_progress);
        bodyText = (TextView) findViewById(R.id.textview_details_text);
        newsTitle = (TextView) findViewById(R.id.tv_details_news_title);

        locationButton = (LinearLayout) findViewById(R.id.ll_btn_location);
        shareButton = (LinearLayout) findViewById(R.id.ll_btn_share);

        try {
            store = new DatabaseHelper(getApplicationContext());

            // getString throws JSONException for a missing key, which skips the remaining fields
            // and all rendering in this try block and leaves the layout's defaults on screen.
            JSONObject result = store.getFavoriteDetails(articleId);

            articleId = result.getString("Id");
            title = result.getString("Title");
            description = result.getString("Description");
            body = result.getString("Body");
            imageFile = result.getString("ImageFile");
            categoryLink = result.getString("CategoryLink");
            source = result.getString("Source");

            newsTitle.setText(title);


            if (isOnline())
            {
                // Prefixes a fixed host onto every href value so that relative links in the stored
                // body become absolute, e.g. href="/a" becomes href="<host>/a"; the next line then
                // removes every single quote from the body.
                body = body.replaceAll("href=\"", "href=\"" + "http://women.news.example");
                body = body.replaceAll("'","");
                bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                // HtmlImageGetter is passed as the image getter so that inline img tags can be
                // fetched for this TextView; Glide loads the header from ImageFile and shows the
                // placeholder until the image arrives.
                bodyText.setText(Html.fromHtml(body, new HtmlImageGetter(getApplicationContext(), bodyText, R.id.textview_details_text), null));
                Glide.with(getApplicationContext()).load(imageFile).placeholder(R.drawable.no_pic_square).into(mainImage);
            }
            else
            {
                body = body.replaceAll("href=\"", "href=\"" + "http://women.news.example");
                body = body.replaceAll("'", "");

                bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                // When offline, the body is rendered with no image getter and the header uses the
                // bundled placeholder, so no image requests are made.
                bodyText.setText(Html.fromHtml(body));
                mainImage.setImageResource(R.drawable.no_pic_square);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Search.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shares the article title as the subject and CategoryLink as the text.
                shareArticle(title, categoryLink);
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, opens CategoryLink with whichever app handles ACTION_VIEW for that
                // URI; otherwise it only shows a toast.
                if (isOnline()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(categoryLink));
                    startActivityForResult(browserIntent, 121);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super restores the saved view hierarchy state first, so the scroll position read on the
        // next line is the restored one.
        super.onRestoreInstanceState(savedInstanceState);
        // Reapply the toolbar state for the restored scroll position
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

}
