/*
 * Pins down the rules the news screens apply to their data: the relative time texts three screens
 * derive from a timestamp, the Persian date from CalendarHelper, the favourites table in
 * DatabaseHelper, which items the home pager picks, and where titles and comments are cut. Each
 * test builds its inputs by hand, calls the app's static helpers, adapters or database directly,
 * and compares exact strings. A change in wording, cut-off length or ordering in those classes
 * therefore fails here. The time test changes the JVM's default zone and restores it in a finally
 * block, so later tests in the same JVM see the original zone.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.Main;
import com.tornelin.shamimsabz.Activity.NewsList;
import com.tornelin.shamimsabz.Activity.Search;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.adapter.CommentAdapter;
import com.tornelin.shamimsabz.adapter.HomeAdapter;
import com.tornelin.shamimsabz.adapter.NewsPagerAdapter;
import com.tornelin.shamimsabz.database.DatabaseHelper;
import com.tornelin.shamimsabz.model.Comment;
import com.tornelin.shamimsabz.model.NewsItem;
import com.tornelin.shamimsabz.util.CalendarHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class NewsRulesTest extends AppTest {

    /**
     * Passes the same image string as both the third and the fourth constructor argument and fixed
     * values for all the rest, so only id, title and image vary between items.
     */
    private static NewsItem item(String id, String title, String image) {
        return new NewsItem(id, title, image, image, "", "اخبار", "", "0", "0", "", "0", "0");
    }

    /**
     * A char array of count NUL characters becomes a String, and each NUL is replaced by c, giving
     * c repeated count times. For example, count 3 gives "ccc" and count 0 gives the empty string.
     */
    private static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }

    /**
     * The cases are measured back from now: 30 seconds gives "Just now", 90 seconds gives "1
     * Minute ago", 10 minutes and 1 and 5 hours give their counts, 30 hours gives "Yesterday" and
     * 3 days gives "3 Days ago". A stamp one minute in the future and a string that is not a date
     * both give a single space. All three screens' helpers must agree on every case, and the input
     * is the assertion message, so a failure names the stamp.
     */
    @Test
    public void timeAgoTexts() throws Exception {
        // The server gives Tehran's wall clock; the device here keeps UTC.
        SimpleDateFormat tehran = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tehran.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        // Parsing with the Tehran formatter turns the wall-clock text into an absolute instant, so
        // now is independent of the JVM's default zone.
        long now = tehran.parse("2026-12-16 12:40:00").getTime();
        String[][] cases = {
                {"2026-12-16 12:39:30", "Just now"}, {"2026-12-16 12:38:30", "1 Minute ago"},
                {"2026-12-16 12:30:00", "10 Minutes ago"}, {"2026-12-16 11:40:00", "1 Hour ago"},
                {"2026-12-16 07:40:00", "5 Hours ago"}, {"2026-12-15 06:40:00", "Yesterday"},
                {"2026-12-13 12:40:00", "3 Days ago"}, {"2026-12-16 12:41:00", " "}, {"yesterday", " "}};
        TimeZone device = TimeZone.getDefault();
        // With the default zone set to UTC, a helper that parsed the stamps in the device zone
        // would be off by Tehran's offset from UTC. That would turn recent stamps into future
        // ones, so the cases pass only if the helpers read the stamps as Tehran time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            for (String[] c : cases) {
                assertEquals(c[0], c[1], Main.timeAgo(now, c[0]));
                assertEquals(c[0], c[1], NewsList.formatTimeAgo(now, c[0]));
                assertEquals(c[0], c[1], Search.formatTimeAgo(now, c[0]));
            }
        } finally {
            // Restores the zone even when an assertion throws, so other tests in the JVM are not
            // run under UTC.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void calendarHelperGivesThePersianDate() {
        CalendarHelper calendar = new CalendarHelper();
        // The months are zero-based, so index 2 is March and 11 is December. The two pairs of
        // consecutive days straddle the end of one Persian year and the start of the next in two
        // different Gregorian years. This covers both the year rollover and the last month ending
        // on day 30 in one year and on day 29 in the other.
        int[][] dates = {{2025, 2, 20}, {2025, 2, 21}, {2024, 2, 19}, {2024, 2, 20}, {2026, 11, 16}};
        String[] persian = {"30 اسفند 1403", "1 فروردین 1404", "29 اسفند 1402", "1 فروردین 1403", "25 آذر 1405"};
        for (int i = 0; i < dates.length; i++) {
            calendar.set(dates[i][0], dates[i][1], dates[i][2]);
            assertEquals(persian[i], calendar.getDateText());
        }
    }

    @Test
    public void favouritesAreStoredReadByPositionAndDeleted() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The first row fills all fifteen columns, and the second is all empty strings except its
        // id. Deleting id 4 can then be shown to leave id 6 in place.
        db.insertFavorite("4", "title", "description", "<p>body</p>", "image", "thumb", "2026-12-16 10:00:00", "category",
                "http://link", "5", "2", "source", "40", "3", "true");
        db.insertFavorite("6", "other", "", "", "", "", "", "", "", "", "", "", "", "", "");
        // Snapshot of the close-guard errors recorded so far. Only growth caused by the two
        // isFavorite lookups is compared, not anything left by the inserts.
        int open = ShadowCloseGuard.getErrors().size();
        assertTrue(db.isFavorite("4"));
        assertFalse(db.isFavorite("5"));
        // Each check closes the cursor and the database it opened.
        assertEquals(open, ShadowCloseGuard.getErrors().size());

        JSONObject details = db.getFavoriteDetails("4");
        String[] expected = {"4", "title", "description", "<p>body</p>", "image", "thumb", "2026-12-16 10:00:00", "category",
                "http://link", "5", "2", "source", "40", "3", "true"};
        // The keys follow the insertFavorite argument order one for one, and every value comes
        // back as a string, including the numbers and "true".
        String[] keys = {"Id", "Title", "Description", "Body", "ImageFile", "ThumbnailImage", "RawPublishDate", "CategoryName",
                "CategoryLink", "UpVotes", "DownVotes", "Source", "VisitCount", "CommentsCount", "IsSpecial"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(expected[i], details.getString(keys[i]));
        }

        db.deleteFavorite("4");
        assertFalse(db.isFavorite("4"));
        // A deleted id gives an empty JSON object rather than null, so length() is 0.
        assertEquals(0, db.getFavoriteDetails("4").length());
        assertTrue(db.isFavorite("6"));
    }

    @Test
    public void homePagerTakesAtMostFiveImagesInListOrder() {
        ArrayList<NewsItem> items = new ArrayList<>();
        // a.mp4 and d.gif are not picture files for the pager, which leaves six PNG or JPG images.
        // Only the first five of those (b, c, e, f, g) are taken in list order, so h.png falls
        // out.
        String[] images = {"a.mp4", "b.png", "c.jpg", "d.gif", "e.png", "f.png", "g.jpg", "h.png"};
        for (int i = 0; i < images.length; i++) {
            items.add(item(String.valueOf(i), "title " + images[i], "http://x/" + images[i]));
        }
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication(), items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The view type of position 0 comes from the adapter itself, so the header row holding the
        // pager is built whatever value that type has.
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(header, 0);

        ViewPager pager = header.itemView.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] expected = {"b.png", "c.jpg", "e.png", "f.png", "g.jpg"};
        for (int i = 0; i < expected.length; i++) {
            // Each page is instantiated on the pager, and its title shows which item landed there.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals("title " + expected[i], ((TextView) page.findViewById(R.id.tv_viewpager_title)).getText().toString());
        }
    }

    /**
     * A 55-character title becomes its first 40 characters plus "...", while exactly 40 stays
     * whole, so 40 is the largest uncut length. Comments follow the same pattern at 400. A
     * 450-character comment shows 400 plus "...", and the expand row toggles between the full and
     * the cut text. Exactly 400 hides the toggle (GONE), and 401 shows it.
     */
    @Test
    public void pagerTitlesAreCutAtFortyAndCommentsAtFourHundredCharacters() {
        ArrayList<NewsItem> items = new ArrayList<>();
        items.add(item("1", repeat('a', 55), "x.png"));
        items.add(item("2", repeat('b', 40), "y.png"));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        NewsPagerAdapter pages = new NewsPagerAdapter(RuntimeEnvironment.getApplication(), items);
        assertEquals(repeat('a', 40) + "...", ((TextView) ((View) pages.instantiateItem(container, 0)).findViewById(R.id.tv_viewpager_title)).getText().toString());
        assertEquals(repeat('b', 40), ((TextView) ((View) pages.instantiateItem(container, 1)).findViewById(R.id.tv_viewpager_title)).getText().toString());

        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(new Comment(1, 0, repeat('c', 450), "name", "date"));
        comments.add(new Comment(2, 0, repeat('d', 400), "name", "date"));
        comments.add(new Comment(3, 0, repeat('e', 401), "name", "date"));
        CommentAdapter adapter = new CommentAdapter(comments, R.layout.row_details_comments, RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder cut = adapter.onCreateViewHolder(container, 0);
        adapter.onBindViewHolder(cut, 0);
        TextView body = cut.itemView.findViewById(R.id.tv_comment_body);
        assertEquals(repeat('c', 400) + "...", body.getText().toString());
        cut.itemView.findViewById(R.id.rl_lable_expand_comment).performClick();
        assertEquals(repeat('c', 450), body.getText().toString());
        cut.itemView.findViewById(R.id.rl_lable_expand_comment).performClick();
        assertEquals(repeat('c', 400) + "...", body.getText().toString());

        RecyclerView.ViewHolder whole = adapter.onCreateViewHolder(container, 0);
        adapter.onBindViewHolder(whole, 1);
        assertEquals(repeat('d', 400), ((TextView) whole.itemView.findViewById(R.id.tv_comment_body)).getText().toString());
        assertEquals(View.GONE, whole.itemView.findViewById(R.id.rl_lable_expand_comment).getVisibility());

        // Rows open one by one, and a row reused for a long comment offers the toggle again, closed.
        cut.itemView.findViewById(R.id.rl_lable_expand_comment).performClick();
        adapter.onBindViewHolder(whole, 2);
        assertEquals(View.VISIBLE, whole.itemView.findViewById(R.id.rl_lable_expand_comment).getVisibility());
        whole.itemView.findViewById(R.id.rl_lable_expand_comment).performClick();
        assertEquals(repeat('e', 401), ((TextView) whole.itemView.findViewById(R.id.tv_comment_body)).getText().toString());
        // This label goes with the expanded state, as the full 401-character body above shows.
        assertEquals("بستن", ((TextView) whole.itemView.findViewById(R.id.tv_lable_expand_comment)).getText().toString());
        adapter.onBindViewHolder(cut, 2);
        assertEquals("ادامه متن", ((TextView) cut.itemView.findViewById(R.id.tv_lable_expand_comment)).getText().toString());
        cut.itemView.findViewById(R.id.rl_lable_expand_comment).performClick();
        // body was looked up in this holder before the rebinding, and the holder reuses its views,
        // so the same TextView now carries comment 3 in full.
        assertEquals(repeat('e', 401), body.getText().toString());
    }
}
