/*
 * Drives the main feed, started from the package's launch intent: the header pager, paging on
 * scroll, pull to refresh, the screens reached by tapping, and the double back press to exit.
 * launch waits until the adapter holds eleven items, the pager header at position 0 plus the first
 * ten articles, so every test starts from a loaded first page. A list position is therefore one
 * more than the article's place on the page.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.Category;
import com.tornelin.shamimsabz.Activity.Main;
import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeFeedTest extends AppTest {

    private Main launch() {
        // Using the launch intent also checks that Main is the activity the package declares for
        // launching.
        Main main = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tornelin.shamimsabz"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        return main;
    }

    @Test
    public void firstPageShowsWithPagerOfImagesAboveTheRows() {
        Main main = launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(main.findViewById(R.id.layout_plist_content).isShown());

        View header = list.getLayoutManager().findViewByPosition(0);
        ViewPager pager = header.findViewById(R.id.pager);
        // The newest ten, by ID; item 13 is a video, so the pager takes 14, 12, 11, 10 and 9.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("نرخ تورم ماهانه اعلام شد", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_viewpager_title)).getText().toString());
        assertTrue(header.findViewById(R.id.indicator).isShown());
        View firstRow = list.getLayoutManager().findViewByPosition(1);
        assertEquals("نرخ تورم ماهانه اعلام شد", ((TextView) firstRow.findViewById(R.id.txt_news_title)).getText().toString());
        // Row 2 is article 13, the video; it stays in the list even though the pager leaves it
        // out.
        assertEquals("ویدیو: گزارش تصویری از برف تهران",
                ((TextView) list.getLayoutManager().findViewByPosition(2).findViewById(R.id.txt_news_title)).getText().toString());
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPageAndRefreshLoadsPageZeroAgain() {
        Main main = launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);

        // Reaching position 10, the last loaded row, triggers the next page, which adds four
        // articles, so 11 items become 15.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 15);

        SwipeRefreshLayout refresh = main.findViewById(R.id.main_swipe_refresh);
        pullToRefresh(refresh);
        // Refresh drops the appended page and reloads page zero, back to 11 items, and the spinner
        // must also have stopped.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && !refresh.isRefreshing());
    }

    @Test
    public void fabRowAndPagerPageOpenTheirScreens() {
        Main main = launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);

        main.findViewById(R.id.fab).performClick();
        assertEquals(Category.class.getName(), nextStarted().getComponent().getClassName());

        // Position 3 is the third article, id 12, which comes after 14 and 13.
        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.item_layout_container).performClick();
        Intent details = nextStarted();
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("12", details.getStringExtra("Id"));

        ViewPager pager = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.pager);
        // The first pager page is article 14, the newest.
        pager.getChildAt(0).performClick();
        assertEquals("14", nextStarted().getStringExtra("Id"));
    }

    @Test
    public void backShowsTheToastAndASecondBackWithinTwoSecondsLeaves() {
        Main main = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        main.onBackPressed();
        assertEquals("Press return again for exit the application.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The presses are one simulated second apart, inside the two-second window, so the second
        // press finishes Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
