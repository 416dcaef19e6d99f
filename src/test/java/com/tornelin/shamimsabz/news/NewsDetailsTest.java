/*
 * Tests the article details screen opened with an Id extra. It covers texts, images and action
 * buttons, scroll effects on the toolbar and header image, one vote per article, and the favourite
 * toggle. It also covers subscriber-only bodies, an article without a picture, and an unknown id.
 * open waits until the content layout shows or the activity is finishing, so the same helper also
 * serves the case where the screen closes itself. Tests that open an article a second time check
 * what was kept between the two openings, such as vote counts.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.DetailsComment;
import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsTest extends AppTest {

    private NewsDetails open(String id) {
        NewsDetails details = start(new Intent(RuntimeEnvironment.getApplication(), NewsDetails.class).putExtra("Id", id));
        // Finishing counts as done, so open("999") returns instead of waiting for content that
        // never appears.
        waitFor(() -> details.findViewById(R.id.layout_details_content).isShown() || details.isFinishing());
        return details;
    }

    @Test
    public void articleShowsWithItsBodyImagesAndItsButtonsWork() {
        NewsDetails details = open("3");
        assertEquals("New metro line opens in Tehran", text(details, R.id.tv_details_news_title));
        assertEquals("1", text(details, R.id.tv_newslist_downvote));
        TextView body = details.findViewById(R.id.textview_details_text);
        assertTrue(body.getText().toString().contains("The seventh line of the Tehran metro"));
        // HtmlImageGetter swaps each loaded image into its ProxyDrawable, which then takes its size.
        ImageSpan image = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class)[0];
        // The span's drawable gets a non-zero width only after the image has loaded and been
        // swapped in.
        waitFor(() -> image.getDrawable().getBounds().width() > 0);
        waitFor(() -> ((ImageView) details.findViewById(R.id.img_news_details)).getDrawable() != null);

        details.findViewById(R.id.ll_btn_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps a send intent whose text is the article link.
        assertEquals("http://www.portal.example/news/3", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        details.findViewById(R.id.ll_btn_location).performClick();
        // The location button opens the same link directly.
        assertEquals("http://www.portal.example/news/3", nextStarted().getDataString());
        details.findViewById(R.id.ll_btn_comment).performClick();
        Intent comments = nextStarted();
        assertEquals(DetailsComment.class.getName(), comments.getComponent().getClassName());
        assertEquals("3", comments.getStringExtra("MediaId"));

        // At scroll 1000 the header image moves by half that, 500, and the toolbar title becomes
        // the article title.
        details.onScrollChanged(1000, false, false);
        assertEquals("New metro line opens in Tehran", text(details, R.id.toolbar_details_title));
        assertEquals(500f, details.findViewById(R.id.img_news_details).getTranslationY(), 0f);
        // Back at scroll 0 the title returns to 'Details' and the toolbar background is fully
        // transparent, with alpha 0.
        details.onScrollChanged(0, false, false);
        assertEquals("Details", text(details, R.id.toolbar_details_title));
        assertEquals(0, ((Toolbar) details.findViewById(R.id.toolbar2)).getBackground().getAlpha());
    }

    @Test
    public void aVoteIsSentOncePerArticle() {
        NewsDetails details = open("5");
        details.findViewById(R.id.ll_btn_upVote).performClick();
        // Article 5's up-vote count reaches 8 once the request completes.
        waitFor(() -> text(details, R.id.tv_newslist_upvote).equals("8"));

        details.findViewById(R.id.ll_btn_upVote).performClick();
        // Both vote buttons refuse a second vote with a toast; the two toasts are in different
        // languages.
        assertEquals("قبلا به این مطلب رای داده اید!", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.ll_btn_downVote).performClick();
        assertEquals("you already voted for this article.", ShadowToast.getTextOfLatestToast());

        // A new screen shows 8 and 0, so the vote and its counts were kept for article 5.
        NewsDetails again = open("5");
        assertEquals("8", text(again, R.id.tv_newslist_upvote));
        assertEquals("0", text(again, R.id.tv_newslist_downvote));
    }

    @Test
    public void favouriteButtonStoresAndRemovesTheArticle() {
        NewsDetails details = open("7");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.isFavorite("7"));

        details.findViewById(R.id.ll_btn_favorite).performClick();
        assertTrue(db.isFavorite("7"));
        // The stored row holds the article title under the Title key.
        assertEquals("Saffron exports reach a new record", db.getFavoriteDetails("7").optString("Title"));
        ImageView icon = details.findViewById(R.id.iv_favorite);
        // The icon shows the filled drawable while the article is saved and the outline drawable
        // after it is removed.
        assertEquals(R.drawable.ic_filled_like_green, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.ll_btn_favorite).performClick();
        assertFalse(db.isFavorite("7"));
        assertEquals(R.drawable.ic_like_green, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpecialArticleShowsItsBodyToASubscriberOnly() {
        String body = "نمایندگان کلیات لایحه بودجه را بررسی کردند.";
        NewsDetails signedOut = open("6");
        // When signed out, the body is replaced by a sign-in prompt.
        assertEquals("برای خواندن این مطلب ابتدا وارد حساب کاربری شوید", text(signedOut, R.id.textview_details_text));

        // With stored credentials, the same article shows its text.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserAccount", 0).edit()
                .putString("username", "reader@example.com").putString("password", "secret12").commit();
        NewsDetails subscriber = open("6");
        assertTrue(text(subscriber, R.id.textview_details_text).contains(body));
    }

    @Test
    public void anArticleWithoutAPictureShowsItsText() {
        NewsDetails details = open("4");
        assertEquals("جشنواره فیلم فجر برندگان خود را شناخت", text(details, R.id.tv_details_news_title));
        assertTrue(text(details, R.id.textview_details_text).contains("سیمرغ بلورین بهترین فیلم"));
    }

    @Test
    public void anUnknownArticleSaysSoAndCloses() {
        NewsDetails details = open("999");
        // Id 999 matches no article, so the screen shows a toast and finishes itself.
        assertTrue(details.isFinishing());
        assertEquals("This article no longer exist", ShadowToast.getTextOfLatestToast());
    }
}
