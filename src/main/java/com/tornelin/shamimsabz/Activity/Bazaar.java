/*
 * Shows current currency, gold and coin prices on a screen with a side drawer. onCreate binds
 * every price TextView to a field, then either calls loadPrices or, when ConnectivityChecker
 * reports no connection, opens NoConnection and closes itself. loadPrices hides the content, shows
 * a progress layout and queues a Volley GET on the shared AppController queue. Its success
 * listener parses the JSON, writes each price into its field and then swaps the two layouts back.
 * A network error instead opens NoConnection and finishes this activity.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Bazaar extends BaseDrawer {

    /**
     * Price views for the secondary currencies. Each one is filled in loadPrices from the matching
     * key under Currency, and all of them stay null until onCreate binds them.
     */
    TextView japanYenPrice , chinaYoanPrice , canadaDollarPrice , australiaDollarPrice , newZealandDollarPrice , swissFrancPrice , afghaniPrice;
    TextView swedenKronePrice , denmarkKronePrice , norwayKronePrice , kuwaitDinarPrice , arabiRialPrice , qatarRialPrice , omanRialPrice;
    TextView iraqRialPrice , bahrainDinarPrice , syrianLiraPrice , indiaRupeePrice , pakistanRupeePrice , singaporeDollarPrice , hongKongDollarPrice;
    TextView malaysiaRinggitPrice , thailandBahtPrice , russiaRublePrice ;

    /**
     * contentLayout and progressLayout are switched as a pair. loadPrices shows progress and hides
     * content before the request, and only a fully parsed response reverses them.
     */
    LinearLayout contentLayout;
    LinearLayout progressLayout;

    DrawerLayout drawerLayout;

    /**
     * Header buttons wired in onCreate: drawerButton toggles the drawer on the end side, and
     * searchButton opens Search.
     */
    ImageView drawerButton;
    ImageView searchButton;

    TextView titleText;
    /**
     * Views for gold, coins and the main currencies. They are bound in onCreate and written only
     * by the success listener of loadPrices.
     */
    TextView gold18Price;
    TextView gold24Price;
    TextView oldCoinFullPrice;
    TextView newCoinFullPrice;
    TextView coinHalfPrice;
    TextView coinQuarterPrice;
    TextView silverPrice;
    TextView platinumPrice;
    TextView dollarPrice;
    TextView euroPrice;
    TextView poundPrice;
    TextView uaeDirhamPrice;
    TextView turkeyLiraPrice;

    // Override attachBaseContext for custom font in Nav Drawer //
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font configured in onCreate to the
        // views this activity inflates, including the navigation drawer.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new ConnectivityChecker on the application context for each call and returns its
     * answer. onCreate uses it to choose between loading prices and opening NoConnection.
     */
    public Boolean isOnline() {
        ConnectivityChecker c = new ConnectivityChecker(getApplicationContext());
        return c.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly rather than passing the event to the superclass.
        finish();
    }

    /**
     * Fetches the price JSON from url and fills every price view. It must run only after onCreate
     * has bound all the TextView fields, because the listener writes straight into them.
     */
    private void loadPrices(String url) {
        // Show the spinner while the request is in flight. The layouts are reversed only at the
        // end of a successful parse.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(StringRequest.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                Log.d("Response", s);

                try {

                    // Expected shape: a root object holding BazaarData, which in turn holds a
                    // Currency object and a Gold object read key by key below. getJSONObject and
                    // getString throw JSONException when a key is missing, which jumps straight to
                    // the catch block and skips every setText.
                    JSONObject joMain = new JSONObject(s);

                    JSONObject joBazaarData = joMain.getJSONObject("BazaarData");
                    joBazaarData.getString("LastUpdate");
                    JSONObject joCurrency = joBazaarData.getJSONObject("Currency");
                    String Dollar = joCurrency.getString("Dollar");
                    String Euro = joCurrency.getString("Euro");
                    String Pound = joCurrency.getString("Pound");
                    String UAEDerham = joCurrency.getString("UAEDerham");
                    String TurkeyLir = joCurrency.getString("TurkeyLir");
                    String ChinaYoan = joCurrency.getString("ChinaYoan");
                    String JapanYen = joCurrency.getString("JapanYen");
                    String CanadaDollar = joCurrency.getString("CanadaDollar");
                    String AustralliaDollar = joCurrency.getString("AustralliaDollar");
                    String NewzlandDollar = joCurrency.getString("NewzlandDollar");
                    String SwissFrank = joCurrency.getString("SwissFrank");
                    String Afghani = joCurrency.getString("Afghani");
                    String SwedenKrone = joCurrency.getString("SwedenKrone");
                    String DenmarkKrone = joCurrency.getString("DenmarkKrone");
                    String NorwayKrone = joCurrency.getString("NorwayKrone");
                    String KuwaitDinar = joCurrency.getString("KuwaitDinar");
                    String ArabiRial = joCurrency.getString("ArabiRial");
                    String QatarRial = joCurrency.getString("QatarRial");
                    String OmanRial = joCurrency.getString("OmanRial");
                    String IraqRial = joCurrency.getString("IraqRial");
                    String BahrainDinar = joCurrency.getString("BahrainDinar");
                    String SiriaLir = joCurrency.getString("SiriaLir");
                    String IndiaRupee = joCurrency.getString("IndiaRupee");
                    String PakistanRupee = joCurrency.getString("PakistanRupee");
                    String SingapurDollar = joCurrency.getString("SingapurDollar");
                    String HongKongDollar = joCurrency.getString("HongKongDollar");
                    String MalaysiaRingit = joCurrency.getString("MalaysiaRingit");
                    String ThailandBaht = joCurrency.getString("ThailandBaht");
                    String RussiaRuble = joCurrency.getString("RussiaRuble");
                    JSONObject joGold = joBazaarData.getJSONObject("Gold");
                    String Gold18 = joGold.getString("Gold18");
                    String Gold24 = joGold.getString("Gold24");
                    String OldCoinFull = joGold.getString("OldCoinFull");
                    String NewCoinFull = joGold.getString("NewCoinFull");
                    String CoinHalf = joGold.getString("CoinHalf");
                    String CoinQuarter = joGold.getString("CoinQuarter");
                    String Silver = joGold.getString("Silver");
                    String Platinium = joGold.getString("Platinium");

                    // Each value is shown exactly as the server sent it, with the same Persian
                    // currency-unit suffix appended and no number formatting. For example, a
                    // Gold18 value of 1250000 appears as that digit string followed by the suffix.
                    gold18Price.setText(Gold18+" ریال");
                    gold24Price.setText(Gold24+" ریال");
                    oldCoinFullPrice.setText(OldCoinFull+" ریال");
                    newCoinFullPrice.setText(NewCoinFull+" ریال");
                    coinHalfPrice.setText(CoinHalf+" ریال");
                    coinQuarterPrice.setText(CoinQuarter+" ریال");
                    silverPrice.setText(Silver+" ریال");
                    platinumPrice.setText(Platinium+" ریال");
                    dollarPrice.setText(Dollar+" ریال");
                    euroPrice.setText(Euro+" ریال");
                    poundPrice.setText(Pound+" ریال");
                    uaeDirhamPrice.setText(UAEDerham+" ریال");
                    turkeyLiraPrice.setText(TurkeyLir+" ریال");
                    chinaYoanPrice.setText(ChinaYoan+" ریال");
                    japanYenPrice.setText(JapanYen+" ریال");
                    canadaDollarPrice.setText(CanadaDollar+" ریال");
                    australiaDollarPrice.setText(AustralliaDollar+" ریال");
                    newZealandDollarPrice.setText(NewzlandDollar+" ریال");
                    swissFrancPrice.setText(SwissFrank+" ریال");
                    afghaniPrice.setText(Afghani+" ریال");
                    swedenKronePrice.setText(SwedenKrone+" ریال");
                    denmarkKronePrice.setText(DenmarkKrone+" ریال");
                    norwayKronePrice.setText(NorwayKrone+" ریال");
                    kuwaitDinarPrice.setText(KuwaitDinar+" ریال");
                    arabiRialPrice.setText(ArabiRial+" ریال");
                    qatarRialPrice.setText(QatarRial+" ریال");
                    omanRialPrice.setText(OmanRial+" ریال");
                    iraqRialPrice.setText(IraqRial+" ریال");
                    bahrainDinarPrice.setText(BahrainDinar+" ریال");
                    syrianLiraPrice.setText(SiriaLir+" ریال");
                    indiaRupeePrice.setText(IndiaRupee+" ریال");
                    pakistanRupeePrice.setText(PakistanRupee+" ریال");
                    singaporeDollarPrice.setText(SingapurDollar+" ریال");
                    hongKongDollarPrice.setText(HongKongDollar+" ریال");
                    malaysiaRinggitPrice.setText(MalaysiaRingit+" ریال");
                    thailandBahtPrice.setText(ThailandBaht+" ریال");
                    russiaRublePrice.setText(RussiaRuble+" ریال");

                    // Reached only when every key above was found. After a JSONException the
                    // progress layout stays visible and the content stays hidden, and only the
                    // toast appears.
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // A parse failure shows the exception message in a long toast and keeps the
                    // user on this screen.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Any Volley failure, including a timeout after all retries, sends the user to
                // NoConnection. This activity finishes, so back does not return to a screen with
                // no prices.
                VolleyLog.d("Error", "Error: " + volleyError.getMessage());
                Intent intent = new Intent(getApplicationContext() , NoConnection.class);
                startActivity(intent);
                finish();

            }

        });
        // Volley allows a 30-second first timeout and up to three retries after it. With the
        // default multiplier of 1, each retry doubles the timeout: 30, 60, 120 and then 240
        // seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the app-wide queue held by AppController. Volley delivers both
        // listeners on the main thread, which lets them update views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazaar);

        // Sets the default font that the Calligraphy wrapper from attachBaseContext applies.
        // fonts/font.ttf is read from the app assets, and R.attr.fontPath lets a layout override
        // the font for a single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/font.ttf").setFontAttrId(R.attr.fontPath).build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_bazaar);
        // Clears the toolbar's own title so only the custom titleText view shows the heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("نرخ ارز و سکه");
        searchButton = (ImageView) findViewById(R.id.img_search);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // These two layouts must be bound before loadPrices runs, because it toggles them at once.
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        // Each price view is bound from the layout id that matches its server key. All of these
        // bindings have to come before the loadPrices call below.
        gold18Price = (TextView) findViewById(R.id.tv_price_Gold18);
        gold24Price = (TextView) findViewById(R.id.tv_price_Gold24);
        oldCoinFullPrice = (TextView) findViewById(R.id.tv_price_OldCoinFull);
        newCoinFullPrice = (TextView) findViewById(R.id.tv_price_NewCoinFull);
        coinHalfPrice = (TextView) findViewById(R.id.tv_price_CoinHalf);
        coinQuarterPrice = (TextView) findViewById(R.id.tv_price_CoinQuarter);
        silverPrice = (TextView) findViewById(R.id.tv_price_Silver);
        platinumPrice = (TextView) findViewById(R.id.tv_price_Platinium);
        dollarPrice = (TextView) findViewById(R.id.tv_price_Dollar);
        euroPrice = (TextView) findViewById(R.id.tv_price_Euro);
        poundPrice = (TextView) findViewById(R.id.tv_price_Pound);
        uaeDirhamPrice = (TextView) findViewById(R.id.tv_price_UAEDerham);
        turkeyLiraPrice = (TextView) findViewById(R.id.tv_price_TurkeyLir);
        chinaYoanPrice = (TextView) findViewById(R.id.tv_price_ChinaYoan);
        japanYenPrice = (TextView) findViewById(R.id.tv_price_JapanYen);
        canadaDollarPrice = (TextView) findViewById(R.id.tv_price_CanadaDollar);
        australiaDollarPrice = (TextView) findViewById(R.id.tv_price_AustralliaDollar);
        newZealandDollarPrice = (TextView) findViewById(R.id.tv_price_NewzlandDollar);
        swissFrancPrice = (TextView) findViewById(R.id.tv_price_SwissFrank);
        afghaniPrice = (TextView) findViewById(R.id.tv_price_Afghani);
        swedenKronePrice = (TextView) findViewById(R.id.tv_price_SwedenKrone);
        denmarkKronePrice = (TextView) findViewById(R.id.tv_price_DenmarkKrone);
        norwayKronePrice = (TextView) findViewById(R.id.tv_price_NorwayKrone);
        kuwaitDinarPrice = (TextView) findViewById(R.id.tv_price_KuwaitDinar);
        arabiRialPrice = (TextView) findViewById(R.id.tv_price_ArabiRial);
        qatarRialPrice = (TextView) findViewById(R.id.tv_price_QatarRial);
        omanRialPrice = (TextView) findViewById(R.id.tv_price_OmanRial);
        iraqRialPrice = (TextView) findViewById(R.id.tv_price_IraqRial);
        bahrainDinarPrice = (TextView) findViewById(R.id.tv_price_BahrainDinar);
        syrianLiraPrice = (TextView) findViewById(R.id.tv_price_SiriaLir);
        indiaRupeePrice = (TextView) findViewById(R.id.tv_price_IndiaRupee);
        pakistanRupeePrice = (TextView) findViewById(R.id.tv_price_PakistanRupee);
        singaporeDollarPrice = (TextView) findViewById(R.id.tv_price_SingapurDollar);
        hongKongDollarPrice = (TextView) findViewById(R.id.tv_price_HongKongDollar);
        malaysiaRinggitPrice = (TextView) findViewById(R.id.tv_price_MalaysiaRingit);
        thailandBahtPrice = (TextView) findViewById(R.id.tv_price_ThailandBaht);
        russiaRublePrice = (TextView) findViewById(R.id.tv_price_RussiaRuble);

        // Connectivity is checked first, so an offline device goes straight to NoConnection
        // without waiting through request timeouts.
        if (isOnline()) {
            loadPrices("http://api.example:9095/api/bazar");
        }
        else {
            Intent intent = new Intent(getApplicationContext() , NoConnection.class);
            startActivity(intent);
            finish();
        }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer anchored at the end edge: it closes the drawer when open and
                // opens it otherwise.
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    drawerLayout.closeDrawer(Gravity.END);
                }else{
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens on top of this screen without finishing it, so back returns here.
                Intent intent = new Intent(getApplicationContext() , Search.class);
                startActivity(intent);

            }
        });
    }
}
