/*
 * Shows an offline screen whose retry button starts Main and finishes this activity once
 * ConnectivityChecker reports a connection; otherwise it shows a short toast. The header also
 * opens search and toggles the side drawer from the END edge.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NoConnection extends BaseDrawer {

    ImageView drawerButton, searchButton;
    DrawerLayout drawerLayout;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context so Calligraphy applies the font set in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    public Boolean isOnline() {
        ConnectivityChecker cc =
                new ConnectivityChecker(getApplicationContext());
        return cc.isConnected();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        // Makes the bold font Calligraphy's default for views inflated after this point.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font_bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Toolbar toolbar = findViewById(R.id.toolbar);

        drawerButton = findViewById(R.id.img_drawer);
        searchButton = findViewById(R.id.img_search);
        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Search.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_retry_nodata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful retry opens Main rather than the screen that failed, and finishes
                // this one so back does not return here.
                if(isOnline()){
                    Intent intent = new Intent(getApplicationContext(), Main.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer from the END edge, as the list screen's header button does.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)){
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
                else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        });

    }

}
