/*
 * Checks the navigation drawer on eight screens and the actions behind each row of its menu. The
 * first test opens and closes the drawer with its button on each screen in turn. The second test
 * stores a username and password in the UserAccount preferences before starting Favorites, so the
 * header shows that account. It then taps each menu row and reads the intent it started: five
 * screens, two web pages and a share chooser.
 */
package com.tornelin.shamimsabz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.Bazaar;
import com.tornelin.shamimsabz.Activity.Category;
import com.tornelin.shamimsabz.Activity.Favorites;
import com.tornelin.shamimsabz.Activity.Main;
import com.tornelin.shamimsabz.Activity.ManageAccount;
import com.tornelin.shamimsabz.Activity.NewsList;
import com.tornelin.shamimsabz.Activity.NoConnection;
import com.tornelin.shamimsabz.Activity.SubscriptionsRecords;
import com.tornelin.shamimsabz.Activity.Weather;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class DrawerTest extends AppTest {

    /**
     * Advances the main looper by 16 ms frames and calls computeScroll, so the drawer's settle
     * animation moves on under Robolectric. It stops once the END drawer is in the wanted state,
     * or after 100 frames (1.6 s of looper time), and then asserts that state.
     */
    private static void slide(DrawerLayout drawer, boolean open) {
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.END) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void theDrawerButtonOpensAndClosesTheDrawerOnEveryDrawerScreen() {
        Class<?>[] screens = {Main.class, NoConnection.class, Category.class, NewsList.class, Favorites.class,
                ManageAccount.class, SubscriptionsRecords.class, Bazaar.class};
        for (Class<?> screen : screens) {
            Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("catId", "1").putExtra("moduleId", "101").putExtra("catName", "اخبار"));
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // The same button toggles the drawer: the first click opens it, and the second closes
            // it.
            activity.findViewById(R.id.img_drawer).performClick();
            slide(drawer, true);
            activity.findViewById(R.id.img_drawer).performClick();
            slide(drawer, false);
        }
    }

    @Test
    public void theHeaderAndEachRowOpenTheirScreens() {
        // commit writes the preferences before returning, so the Favorites screen started next
        // finds the account when it builds its drawer header.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserAccount", 0).edit()
                .putString("username", "reader@example.com").putString("password", "secret12").commit();
        Favorites favorites = start(Favorites.class);
        RecyclerView menu = favorites.findViewById(R.id.drawer_recycler_view);
        // Position 0 is the header holding the stored username, and position 4 is the row labelled
        // "Currency rates".
        assertEquals("reader@example.com", ((TextView) menu.getLayoutManager().findViewByPosition(0).findViewById(R.id.email)).getText().toString());
        assertEquals("Currency rates", ((TextView) menu.getLayoutManager().findViewByPosition(4).findViewById(R.id.rowText)).getText().toString());

        Class<?>[] screens = {ManageAccount.class, Category.class, Favorites.class, Weather.class, Bazaar.class};
        // Positions 0 to 4 open the screens in this array's order, so the header itself opens
        // ManageAccount.
        for (int position = 0; position < screens.length; position++) {
            tap(menu, position);
            assertEquals(screens[position].getName(), nextStarted().getComponent().getClassName());
        }
        String[] sites = {"http://www.portal.example", "http://www.tornelin.example"};
        for (int i = 0; i < sites.length; i++) {
            // Rows 5 and 6 open a web page each with ACTION_VIEW, and the data URL must match
            // exactly.
            tap(menu, 5 + i);
            Intent browser = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(sites[i], browser.getDataString());
        }
        // Row 7 wraps an ACTION_SEND in a chooser, and the shared text must contain the first
        // site's address.
        tap(menu, 7);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.portal.example"));
    }
}
