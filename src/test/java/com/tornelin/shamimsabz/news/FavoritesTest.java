/*
 * Tests the saved-articles screens against the local database: the empty list, listing, opening,
 * deleting after confirmation, and showing a saved article with no network. save writes a complete
 * favorite row whose fields are built from the id, so each test can prepare its rows before
 * starting an activity. button finds dialog buttons by their caption, so the test needs no button
 * ids.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.FavoriteDetails;
import com.tornelin.shamimsabz.Activity.Favorites;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FavoritesTest extends AppTest {

    private static void save(DatabaseHelper db, String id, String title) {
        // The body HTML is '<p>body of ID</p>', which the offline test reads back as plain text.
        db.insertFavorite(id, title, "desc " + id, "<p>body of " + id + "</p>", "http://www.portal.example/Portals/0/Images/" + id + ".png",
                "http://www.portal.example/Portals/0/Images/" + id + ".png", "2026-12-16 10:00:00", "اخبار",
                "http://www.portal.example/news/" + id, "1", "0", "ایرنا", "10", "0", "false");
    }

    /**
     * Searches depth-first from view for the first TextView whose text matches word, ignoring
     * case. Children are visited in index order, and null means no match. Buttons extend TextView,
     * so dialog buttons are found this way.
     */
    private static View button(View view, String word) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(word)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withNoFavouritesTheEmptyLayoutShows() {
        Favorites favorites = start(Favorites.class);
        assertTrue(favorites.findViewById(R.id.layout_empty).isShown());
    }

    @Test
    public void savedArticlesAreListedOpenedAndDeletedAfterTheDialog() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        save(db, "3", "New metro line opens in Tehran");
        save(db, "8", "افتتاح بیمارستان جدید در مشهد");
        Favorites favorites = start(Favorites.class);
        ListView list = favorites.findViewById(R.id.listview_favorite);
        // Both saved rows are on screen.
        assertEquals(2, list.getChildCount());

        // Position 1 is article 8, whose id is passed to FavoriteDetails as the Id extra.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent opened = nextStarted();
        assertEquals(FavoriteDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("8", opened.getStringExtra("Id"));

        list.getChildAt(0).findViewById(R.id.tv_delete_favorite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel leaves the row in the database.
        button(dialog.getWindow().getDecorView(), "Cancel").performClick();
        assertTrue(db.isFavorite("3"));

        list.getChildAt(0).findViewById(R.id.tv_delete_favorite).performClick();
        // Ok deletes article 3 from the database at once, but the list shrinks only after the
        // screen refreshes, which is why the test waits.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick();
        assertFalse(db.isFavorite("3"));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("افتتاح بیمارستان جدید در مشهد", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aSavedArticleShowsFromTheDatabaseOffline() {
        save(new DatabaseHelper(RuntimeEnvironment.getApplication()), "8", "افتتاح بیمارستان جدید در مشهد");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the details must come from the
        // saved row.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FavoriteDetails details = start(new Intent(RuntimeEnvironment.getApplication(), FavoriteDetails.class).putExtra("Id", "8"));
        assertEquals("افتتاح بیمارستان جدید در مشهد", text(details, R.id.tv_details_news_title));
        // trim ignores any whitespace the rendered paragraph leaves around the text.
        assertEquals("body of 8", text(details, R.id.textview_details_text).trim());
    }
}
