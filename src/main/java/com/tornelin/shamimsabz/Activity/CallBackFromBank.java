/*
 * Shows the outcome of a bank payment that returns to the app through a URI carrying status and
 * trackingCode query parameters. A status of "fail" shows the failure layout, and "true" shows the
 * success layout with the tracking code. Any other value leaves both layouts as the layout file
 * defines them. Back is ignored, so the user leaves only through the two buttons, each of which
 * returns to Main.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;

public class CallBackFromBank extends AppCompatActivity {

    Button orderGotoMainButton;
    Button gotoMainButton;
    TextView trackingCodeView;
    LinearLayout successLayout;
    LinearLayout failLayout;

    // DO nothing on back button pressed //
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_back_from_bank);

        trackingCodeView = (TextView) findViewById(R.id.tv_order_tracking_code);
        orderGotoMainButton = (Button) findViewById(R.id.btn_order_goto_main);
        gotoMainButton = (Button) findViewById(R.id.btn_goto_main);
        successLayout = (LinearLayout) findViewById(R.id.ll_order_success);
        failLayout = (LinearLayout) findViewById(R.id.ll_order_fail);

        // Read the payment result passed back by the bank //
        final Intent intent = getIntent();
        Uri data = intent.getData();
        // Query parameters can be read only from hierarchical URIs, so a missing or opaque URI
        // skips the result handling.
        if (data != null && data.isHierarchical()) {
            String status = data.getQueryParameter("status");
            String trackingCode = data.getQueryParameter("trackingCode");
            Log.e("MyApp" , "status ="+status);
            Log.e("MyApp" , "trackingCode ="+trackingCode);

            if (status.equals("fail")) {
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
            }
            else if (status.equals("true")) {
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                // For example, a trackingCode of 48213 produces the Persian label followed by
                // 48213.
                String codeText = "کد رهگیری : " + trackingCode;
                trackingCodeView.setText(codeText);
            }
        }

        orderGotoMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext() , Main.class);
                // If Main already exists in the back stack, CLEAR_TOP removes every activity
                // stacked above it. This screen is then finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        gotoMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext() , Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
