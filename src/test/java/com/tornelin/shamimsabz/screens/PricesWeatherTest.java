/*
 * Checks the currency-price screen Bazaar and the Weather screen: exact formatted values, the
 * number of price views, the switch to NoConnection when the server fails, and the icon shown for
 * each weather code. The helper icon uses Robolectric's drawable shadow to read the resource id
 * the shown drawable was created from, so icons are compared by resource and not by pixels.
 */
package com.tornelin.shamimsabz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.AppCompatSpinner;
import android.widget.ImageView;

import com.tornelin.shamimsabz.Activity.Bazaar;
import com.tornelin.shamimsabz.Activity.NoConnection;
import com.tornelin.shamimsabz.Activity.Weather;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.util.CalendarHelper;

import org.junit.Test;

import java.lang.reflect.Field;

public class PricesWeatherTest extends AppTest {

    @Test
    public void theThirtySevenPricesShowInRials() throws Exception {
        Bazaar bazaar = start(Bazaar.class);
        waitFor(() -> bazaar.findViewById(R.id.layout_content).isShown());
        assertEquals("نرخ ارز و سکه", text(bazaar, R.id.tv_title));
        assertEquals("1135000 ریال", text(bazaar, R.id.tv_price_Dollar));
        assertEquals("98500000 ریال", text(bazaar, R.id.tv_price_Gold18));
        int prices = 0;
        // Every R.id field whose name starts with tv_price_ counts as a price view. Reflection
        // reads its int id, and each must show digits, a space and the rial word. The total must
        // be 37, so adding or removing such an id changes the test.
        for (Field field : R.id.class.getFields()) {
            if (field.getName().startsWith("tv_price_")) {
                assertTrue(field.getName(), text(bazaar, field.getInt(null)).matches("\\d+ ریال"));
                prices++;
            }
        }
        assertEquals(37, prices);
    }

    @Test
    public void aServerErrorOpensNoConnection() {
        // While this property is set, the server answers every request with status 503. The
        // finally block clears it so later tests get normal answers.
        System.setProperty("standin.unavailable", "true");
        try {
            Bazaar bazaar = start(Bazaar.class);
            waitFor(bazaar::isFinishing);
            assertEquals(NoConnection.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            System.clearProperty("standin.unavailable");
        }
    }

    private static int icon(Weather weather) {
        return shadowOf(((ImageView) weather.findViewById(R.id.iv_weather_code)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tehranShowsOnOpenAndAnotherCityWhenPicked() {
        Weather weather = start(Weather.class);
        waitFor(() -> weather.findViewById(R.id.layout_content).isShown());
        assertEquals("8 °C", text(weather, R.id.tv_weather_temp));
        assertEquals("11 kph", text(weather, R.id.tv_weather_wind));
        assertEquals("41 %", text(weather, R.id.tv_weather_humidity));
        assertEquals("12 °C", text(weather, R.id.tv_weather_day_max));
        assertEquals("2 °C", text(weather, R.id.tv_weather_night_min));
        assertEquals(new CalendarHelper().getDateText(), text(weather, R.id.tv_weather_calendar));
        assertEquals(R.drawable.ic_partly_cloudy, icon(weather));

        ((AppCompatSpinner) weather.findViewById(R.id.spinner_city)).setSelection(1);
        // After a new city is picked, both the new temperature and the visible content are
        // awaited, so the night minimum read next belongs to the new answer.
        waitFor(() -> text(weather, R.id.tv_weather_temp).equals("4 °C") && weather.findViewById(R.id.layout_content).isShown());
        assertEquals("-3 °C", text(weather, R.id.tv_weather_night_min));
    }

    @Test
    public void eachWeatherCodeGetsItsIcon() {
        // The stand-in's nine cities, in the spinner's order, carry the codes 1, 3, 71, 0, 88, 100, 61, 49 and 29.
        int[] icons = {R.drawable.ic_partly_cloudy, R.drawable.ic_cloudy, R.drawable.ic_snow, R.drawable.ic_sunny, R.drawable.ic_hail,
                R.drawable.ic_cloudy, R.drawable.ic_rainy, R.drawable.ic_fog, R.drawable.ic_storm};
        Weather weather = start(Weather.class);
        AppCompatSpinner cities = weather.findViewById(R.id.spinner_city);
        int[] temperatures = {8, 4, -2, 10, 13, 24, 19, 9, 25};
        // Each position waits for that city's own temperature before reading the icon, so the icon
        // cannot still be the previous city's. Positions 1 and 5 both expect ic_cloudy, so two
        // codes share that icon. The position is the assertion message.
        for (int position = 0; position < icons.length; position++) {
            cities.setSelection(position);
            String temperature = temperatures[position] + " °C";
            waitFor(() -> weather.findViewById(R.id.layout_content).isShown() && text(weather, R.id.tv_weather_temp).equals(temperature));
            assertEquals(String.valueOf(position), icons[position], icon(weather));
        }
    }
}
