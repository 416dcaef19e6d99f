/*
 * Overrides setContentView so that, right after any subclass inflates its layout, a drawer
 * RecyclerView found in it is filled with the menu and made tappable. The header shows the
 * username saved in the UserAccount preferences, or nothing when signed out. A GestureDetector
 * recognises single taps. The list's item-touch listener asks it about events over a row and, on a
 * tap, passes that row's adapter position to openMenuItem, which starts a screen, opens a web page
 * or shows a share chooser.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.adapter.DrawerAdapter;
import com.tornelin.shamimsabz.menu.MenuItems;

/**
 * Base of the screens with the navigation drawer: once a screen has set its layout, the layout's
 * drawer_recycler_view gets the menu, and a tap on a row opens its screen.
 */
public class BaseDrawer extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Layouts without this view skip all drawer setup, so subclasses whose screen has no
        // drawer still work unchanged.
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawer_recycler_view);
        if (drawerList == null) {
            return;
        }
        // "0" marks a signed-out user, as in ManageAccount.
        String email = getSharedPreferences("UserAccount", MODE_PRIVATE).getString("username", "0");
        // The signed-out placeholder is swapped for an empty string, so the header shows a blank
        // line instead of "0".
        if (email.equals("0")) {
            email = "";
        }
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new DrawerAdapter(MenuItems.getTitles(), MenuItems.getIcons(), getString(R.string.app_name),
                email, ContextCompat.getDrawable(this, R.drawable.avatar), this));

        // Because onSingleTapUp returns true, onTouchEvent reports true only for the up event that
        // ends a single tap, so scrolls and long presses open nothing.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        drawerList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // The && short-circuits, so the detector sees only events that land on a row.
                // Returning true on the tap's up event consumes it, and the row does not also
                // handle it.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    openMenuItem(rv.getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    /**
     * Position 0 is the drawer's header; the rows follow in the order of MenuItems.getTitles().
     */
    private void openMenuItem(int position) {
        if (position == 0) {
            startActivity(new Intent(this, ManageAccount.class));
            return;
        }
        // Rows are matched by their title text. For example, position 3 reads title index 2, and a
        // title that no case names does nothing when tapped.
        switch (MenuItems.getTitles().get(position - 1)) {
            case "Categories":
                startActivity(new Intent(this, Category.class));
                break;
            case "Favorites":
                startActivity(new Intent(this, Favorites.class));
                break;
            case "Weather":
                startActivity(new Intent(this, Weather.class));
                break;
            case "Currency rates":
                startActivity(new Intent(this, Bazaar.class));
                break;
            case "Our website":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example")));
                break;
            case "About creator":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tornelin.example")));
                break;
            // Shares a plain-text line, the app name followed by the site address, through the
            // system chooser.
            case "Send Application":
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " http://www.portal.example");
                startActivity(Intent.createChooser(share, "Share"));
                break;
        }
    }
}
