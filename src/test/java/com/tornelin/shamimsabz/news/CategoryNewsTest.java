/*
 * Checks the category screen and the news list it opens: how fetched categories are stored, the
 * extras passed to NewsList, the subcategory grid, paging and the sort-order dialog.
 * openNewsCategory is the shared entry point. It waits for the three top-level rows, taps the
 * first, and returns the intent that Category launched, which later tests pass back to start.
 * Those tests wait for eleven adapter items: the subcategory grid at position 0 followed by the
 * first ten articles.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.Category;
import com.tornelin.shamimsabz.Activity.NewsList;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CategoryNewsTest extends AppTest {

    /** Opens Category and taps its first row, "اخبار" (catId 1, module 101). */
    private Intent openNewsCategory() {
        Category category = start(Category.class);
        ListView list = category.findViewById(R.id.listview_category);
        // A child count of 3 means the top-level categories are on screen; clicking earlier could
        // hit an empty list.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return nextStarted();
    }

    /**
     * Reads an article title at an adapter position; the position must be laid out, or
     * findViewByPosition returns null and this call throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txt_news_title)).getText().toString();
    }

    @Test
    public void categoriesAreStoredAfterTheOldRowsAndTheTopLevelOnesListed() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A row with id 99 and parent -1 is written before the screen loads, so the counts below
        // show how the fetched categories are stored alongside rows that already exist.
        db.insertCategory("99", "-1", "stale", "0", "999");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserAccount", 0).edit()
                .putString("username", "reader@example.com").putString("password", "secret12").commit();
        List<String> posts = postsCarrying("secret12");

        Intent opened = openNewsCategory();
        // The signed-in reader's password goes out over TLS only.
        assertOverTls(posts);

        // After the load, three rows are expected under parent -1 and two under category 1.
        assertEquals(3, db.queryCategories("-1").getCount());
        assertEquals(2, db.queryCategories("1").getCount());
        assertEquals(NewsList.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("catId"));
        assertEquals("101", opened.getStringExtra("moduleId"));
        assertEquals("اخبار", opened.getStringExtra("catName"));
    }

    @Test
    public void newsListShowsSubCategoriesAndItsModulePageByPage() {
        NewsList newsList = start(openNewsCategory());
        RecyclerView list = newsList.findViewById(R.id.cat_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals("اخبار", ((TextView) newsList.findViewById(R.id.tv_title)).getText().toString());

        // Position 0 is the subcategory header, holding a GridView with the two children of
        // category 1.
        GridView grid = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.gv_category);
        assertEquals(2, grid.getAdapter().getCount());
        // The cell is built directly by the grid's adapter, so the click works even if the grid
        // has not laid out that cell.
        View cell = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(cell, 1, 0);
        Intent sub = nextStarted();
        // The second child carries catId 5 and module 105 into the next NewsList.
        assertEquals("5", sub.getStringExtra("catId"));
        assertEquals("105", sub.getStringExtra("moduleId"));

        // Module 101 holds eleven articles: the next page brings the eleventh.
        list.scrollToPosition(10);
        // Eleven items become twelve: the header and ten articles, then the single article on the
        // second page.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void orderDialogReloadsFromPageZeroAndTicksTheLastChoice() {
        NewsList newsList = start(openNewsCategory());
        RecyclerView list = newsList.findViewById(R.id.cat_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals("نرخ تورم ماهانه اعلام شد", title(list, 1));

        newsList.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The plain order is checked by default when nothing has been chosen.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_filter_simple)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.rb_filter_upVote)).performClick();
        // Choosing the up-vote order reloads from page zero, so the count stays at 11 while the
        // first article changes.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && title(list, 1).equals("آغاز طرح کاشت یک میلیون درخت"));

        newsList.findViewById(R.id.fab).performClick();
        // The dialog keeps the last choice when it is shown again.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_filter_upVote)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();

        // A refresh goes back to the newest first and forgets the choice.
        pullToRefresh(newsList.findViewById(R.id.swipe_refresh));
        waitFor(() -> title(list, 1).equals("نرخ تورم ماهانه اعلام شد"));
        newsList.findViewById(R.id.fab).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_filter_simple)).isChecked());
    }
}
