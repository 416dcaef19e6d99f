/*
 * Lists the favorites stored in the local database and opens FavoriteDetails for a tapped row.
 * onCreate queries a Cursor through DatabaseHelper. If it has rows, the cursor goes to
 * FavoriteCursorAdapter; if not, the empty layout is shown. The cursor is kept in a field so that
 * onDestroy can close it. A row tap reads the id from the row's tv_catId text and passes it as the
 * "Id" extra, which FavoriteDetails uses for its own database lookup. The toolbar button toggles
 * the navigation drawer on the end edge.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.adapter.FavoriteCursorAdapter;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Favorites extends BaseDrawer {

    DrawerLayout drawerLayout;
    TextView titleView;
    ImageView drawerButton;
    ImageView searchButton;
    TextView selectedIdView;
    /**
     * Belongs to this activity and backs the list adapter, so it must stay open while the list is
     * shown; onDestroy closes it.
     */
    Cursor cursor;
    ListView listView;

    FrameLayout contentFrame;
    LinearLayout progressLayout;
    LinearLayout emptyLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the favorites cursor that onCreate queried.
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.cat_toolbar);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);

        searchButton = (ImageView) findViewById(R.id.img_search);
        titleView = (TextView) findViewById(R.id.tv_title);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        contentFrame = (FrameLayout) findViewById(R.id.layout_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView.setText("Favorites");

        listView = (ListView) findViewById(R.id.listview_favorite);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Search.class);
                startActivity(intent);
            }
        });

        DatabaseHelper writeHelper = new DatabaseHelper(getApplicationContext());
        cursor = writeHelper.queryFavorites();
       // The query runs synchronously on this thread, so both branches hide the progress layout
       // and exactly one of the content and empty layouts ends up visible.
       if (cursor.getCount()!=0)
       {
           FavoriteCursorAdapter adapter = new FavoriteCursorAdapter(getApplicationContext(), cursor);

           listView.setAdapter(adapter);

           contentFrame.setVisibility(View.VISIBLE);
           progressLayout.setVisibility(View.GONE);
           emptyLayout.setVisibility(View.GONE);
       }
        else
       {
           emptyLayout.setVisibility(View.VISIBLE);
           contentFrame.setVisibility(View.GONE);
           progressLayout.setVisibility(View.GONE);

       }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id comes from the tv_catId text that the adapter puts in each row view;
                // FavoriteDetails uses it as the key for getFavoriteDetails.
                selectedIdView =  (TextView)view.findViewById(R.id.tv_catId);
                String selectedId = selectedIdView.getText().toString();

                Log.e("<Debug>", "Id=" + selectedId);

                Intent intent = new Intent(Favorites.this, FavoriteDetails.class);
                intent.putExtra("Id", selectedId);
                startActivity(intent);
            }
        });
        drawerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Gravity.END is the trailing edge, which is the right side in left-to-right
                // layouts; the button opens the drawer when it is closed and closes it when it is
                // open.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
    }

}
