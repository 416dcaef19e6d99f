/*
 * Shows the current weather and the next forecast for a city picked from a spinner, fetching JSON
 * over HTTP through the shared Volley queue. onCreate binds the views and fills the spinner with
 * fixed city labels. If a network is up, it then requests a forecast for a fixed query; otherwise
 * it opens NoConnection and closes. Each spinner choice maps its index to a query string, which
 * fetchForecast passes to requestForecast. requestForecast shows the progress layout, then fills
 * the text views and icon from the parsed response and swaps the layouts back; a failed request
 * also leads to NoConnection.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.util.CalendarHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Weather extends AppCompatActivity
{
    /**
     * The content and progress layouts are toggled as a pair: requestForecast hides the content
     * while a request runs, and only a fully parsed response shows it again.
     */
    LinearLayout layoutContent, layoutProgress;
    ImageView weatherIcon;
    TextView temperatureText, calendarText, windText, humidityText, dayMaxText, nightMinText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // Registers the default font path and attribute used by the Calligraphy wrapping in
        // attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        this.layoutContent = (LinearLayout)findViewById(R.id.layout_content);
        this.layoutProgress = (LinearLayout)findViewById(R.id.layout_progress);
        this.weatherIcon = (ImageView)findViewById(R.id.iv_weather_code);
        this.temperatureText = (TextView)findViewById(R.id.tv_weather_temp);
        this.calendarText = (TextView) findViewById(R.id.tv_weather_calendar);
        this.windText = (TextView)findViewById(R.id.tv_weather_wind);
        this.humidityText = (TextView)findViewById(R.id.tv_weather_humidity);
        this.dayMaxText = (TextView)findViewById(R.id.tv_weather_day_max);
        this.nightMinText = (TextView)findViewById(R.id.tv_weather_night_min);
        AppCompatSpinner citySpinner = (AppCompatSpinner)this.findViewById(R.id.spinner_city);
        // The order of these labels is the contract with onItemSelected below: the switch picks a
        // query by position, so adding, removing or reordering a label needs the matching change
        // to its case there.
        ArrayList<String> list = new ArrayList<>();
        list.add("تهران");
        list.add("مشهد");
        list.add("تبریز");
        list.add("اصفهان");
        list.add("شیراز");
        list.add("بندرعباس");
        list.add("خوزستان");
        list.add("مازندران");
        list.add("کیش");
        // Each spinner row is inflated from row_spinner_weather using the application context.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getApplicationContext(), R.layout.row_spinner_weather, list);
        citySpinner.setAdapter(adapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String coordination;
                // Positions 0 to 8 match the nine labels added above, and each case's string is
                // appended unchanged as the query parameter of the forecast URL.
                switch (position)
                {
                    case 0:
                        coordination = "35.6970118,51.2097316";
                        break;
                    case 1:
                        coordination = "36.297817,59.4394142";
                        break;
                    case 2:
                        coordination = "38.0805555,46.1536393";
                        break;
                    case 3:
                        coordination = "32.6625001,51.5469387";
                        break;
                    case 4:
                        coordination = "29.6657999,52.3929285";
                        break;
                    case 5:
                        coordination = "27.1901697,56.0978099";
                        break;
                    case 6:
                        coordination = "31.5030872,46.7797565";
                        break;
                    case 7:
                        coordination = "36.3663543,51.1493287";
                        break;
                    case 8:
                        coordination = "26.5346046,53.9038204";
                        break;
                    // An unexpected position sends no request and leaves the current display as it
                    // is.
                    default:
                        return;
                }
                // Every selection, including picking the same city again, starts a new request and
                // shows the progress layout again.
                Weather.this.fetchForecast(coordination);
            }

            // Nothing happens when the selection clears, so the last forecast stays on screen.
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // The connectivity check runs only here at startup; later requests from the spinner go
        // straight to the queue and rely on the error listener instead.
        if (isNetworkAvailable())
        {
            String url = "http://www.myweather2.com/developer/forecast.ashx?uac=YOUR_API_KEY&output=json&query=35.6885455,51.388685";
            requestForecast(url);
        }
        else
        {
            // Without a network this screen is replaced by NoConnection, and finish keeps it off
            // the back stack.
            final Intent intent = new Intent(getApplicationContext(), NoConnection.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wraps the base context so the Calligraphy font configuration applies to the views this
     * activity inflates.
     */
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The query is appended as is, so it must already be in the form the service accepts, such as
     * the comma-separated pairs chosen in the spinner listener.
     */
    public void fetchForecast(String query)
    {
        String url = "http://www.myweather2.com/developer/forecast.ashx?uac=YOUR_API_KEY&output=json&query=" + query;
        requestForecast(url);
    }

    /**
     * Creates a new checker on each call with the application context; the result is true only
     * when an active network exists and reports itself connected.
     */
    public Boolean isNetworkAvailable()
    {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(this.getApplicationContext());
        return connectivityChecker.isConnected();
    }

    /**
     * Shared by the startup request and the spinner: switches to the progress layout, then queues
     * a GET whose response is parsed on success. Any Volley error sends the user to NoConnection.
     */
    private void requestForecast(String url)
    {
        this.layoutContent.setVisibility(View.GONE);
        this.layoutProgress.setVisibility(View.VISIBLE);

        StringRequest forecastRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // All values are read before any view is updated, so a missing key or a wrong
                    // type anywhere throws JSONException and leaves every view as it was.
                    JSONObject result = new JSONObject(response).getJSONObject("weather");
                    // Only the first element of the current weather array is used, and only the
                    // first element of its wind array; an empty array throws JSONException.
                    JSONObject currentWeather = result.getJSONArray("curren_weather").getJSONObject(0);
                    String currentHumidity = currentWeather.getString("humidity");
                    String currentTemp = currentWeather.getString("temp");
                    int weatherCode = currentWeather.getInt("weather_code");

                    JSONObject currentWeatherWind = currentWeather.getJSONArray("wind").getJSONObject(0);
                    String currentWindSpeed = currentWeatherWind.getString("speed");
                    String currentWindUnit = currentWeatherWind.getString("wind_unit");

                    // Only the first forecast entry is read, for its day maximum and night
                    // minimum.
                    JSONObject forecast = result.getJSONArray("forecast").getJSONObject(0);
                    String forecastDate = forecast.getString("date");
                    String forecastDayMax = forecast.getString("day_max_temp");
                    String forecastNightMin = forecast.getString("night_min_temp");

                    // Values are shown exactly as the service returns them, with a unit suffix
                    // added; the wind unit comes from the response itself.
                    Weather.this.temperatureText.setText(currentTemp + " °C");
                    Weather.this.windText.setText(currentWindSpeed + " " + currentWindUnit);
                    Weather.this.humidityText.setText(currentHumidity + " %");
                    Weather.this.dayMaxText.setText(forecastDayMax + " °C");
                    Weather.this.nightMinText.setText(forecastNightMin + " °C");

                    CalendarHelper calendarHelper = new CalendarHelper();
                    // The date label comes from CalendarHelper, not from the forecast date in the
                    // response.
                    String persianCalendar = calendarHelper.getDateText();
                    calendarText.setText(persianCalendar);

                    // Maps the numeric weather code to a drawable through explicit lists. For
                    // example, code 2 or 3 gives ic_cloudy and 29 gives ic_storm, while any code
                    // not listed, such as 4, also falls through to ic_cloudy.
                    if (weatherCode == 0) {
                        weatherIcon.setImageResource(R.drawable.ic_sunny);
                    }  else if (weatherCode == 1) {
                        weatherIcon.setImageResource(R.drawable.ic_partly_cloudy);
                    } else if (weatherCode == 2 || weatherCode == 3) {
                        weatherIcon.setImageResource(R.drawable.ic_cloudy);
                    } else if ( weatherCode == 21 || weatherCode == 24 || weatherCode == 50 || weatherCode == 51 ||
                            weatherCode == 56 || weatherCode == 57 || weatherCode == 60 || weatherCode == 61 ||
                            weatherCode == 62 || weatherCode == 63 || weatherCode == 64 || weatherCode == 65 ||
                            weatherCode == 66 || weatherCode == 67 || weatherCode == 80 || weatherCode == 81 ||
                            weatherCode == 82|| weatherCode == 91|| weatherCode == 92) {
                        weatherIcon.setImageResource(R.drawable.ic_rainy);
                    } else if (weatherCode == 22 || weatherCode == 23 || weatherCode == 38 || weatherCode == 39 ||
                                weatherCode == 68 || weatherCode == 69 || weatherCode == 70 || weatherCode == 71 ||
                                weatherCode == 72 || weatherCode == 73 || weatherCode == 74 || weatherCode == 75 ||
                                weatherCode == 83 || weatherCode == 84 || weatherCode == 85 || weatherCode == 86 ||
                                weatherCode == 87 || weatherCode == 93 || weatherCode == 94) {
                        weatherIcon.setImageResource(R.drawable.ic_snow);
                    } else if (weatherCode == 29) {
                        weatherIcon.setImageResource(R.drawable.ic_storm);
                    }  else if (weatherCode == 45 || weatherCode == 49) {
                        weatherIcon.setImageResource(R.drawable.ic_fog);
                    } else if (weatherCode == 88 || weatherCode == 79) {
                        weatherIcon.setImageResource(R.drawable.ic_hail);
                    } else {
                        weatherIcon.setImageResource(R.drawable.ic_cloudy);
                    }

                    // Reached only when every value parsed; this is the one place where the
                    // content layout is shown again.
                    Weather.this.layoutContent.setVisibility(View.VISIBLE);
                    Weather.this.layoutProgress.setVisibility(View.GONE);
                }
                catch (JSONException exception)
                {
                    // The toast shows the parser's own exception message.
                    exception.printStackTrace();
                    Toast.makeText(Weather.this.getApplicationContext(), "Error: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any Volley error ends this screen and opens NoConnection; that includes a
                // timeout after the retries, a lost connection or a server error status.
                VolleyLog.d("Error", "Error: " + error.getMessage());
                final Intent intent = new Intent(getApplicationContext(), NoConnection.class);
                startActivity(intent);
                finish();
            }
        });

        // The first attempt times out at thirty seconds and up to three retries follow. With the
        // default backoff multiplier, each retry's timeout grows by its current value: 30, 60,
        // 120, then 240 seconds before onErrorResponse runs.
        forecastRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is tagged by AppController and sent on its single queue; Volley delivers
        // responses on the main thread, which is why the listeners can touch views directly.
        AppController.getInstance().addToRequestQueue(forecastRequest);
    }

    /**
     * Back just finishes this activity, returning to whatever launched it.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
}
