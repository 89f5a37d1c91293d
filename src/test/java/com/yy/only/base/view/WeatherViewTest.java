/*
 * Robolectric tests that WeatherView shows the ContentServer stub's weather for Paris, once under
 * the default locale and once under a German one. showWeatherForParis stores Paris in
 * LocationManager2 and builds a view whose listener sets loaded. It then polls the main looper
 * until loaded turns true or the time runs out. Each test then checks the temperature text and
 * that the description names the place.
 */
package com.yy.only.base.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yy.only.base.model.AddressModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.install.LocationManager2;

import java.util.Locale;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest {

    /**
     * Set by the view's listener; each test gets a new test object, so it starts false.
     */
    private boolean loaded;

    /**
     * The server is started once for the whole class, before either test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void showsTheServersWeatherForTheCurrentPlace() throws Exception {
        WeatherView view = showWeatherForParis();

        assertTrue(loaded);
        String temp = view.tempView.getText().toString();
        // The text is passed as the failure message. The pattern takes an optional minus, digits
        // and °C, so "-3°C" passes and "3.5°C" fails.
        assertTrue(temp, temp.matches("-?\\d+°C"));
        assertTrue(view.descView.getText().toString().contains("Paris"));
    }

    @Test
    public void showsTheWeatherOnAGermanDeviceToo() throws Exception {
        Locale before = Locale.getDefault();
        // The old locale is saved and restored in the finally block, so later tests run under the
        // default locale again.
        Locale.setDefault(Locale.GERMANY);
        try {
            WeatherView view = showWeatherForParis();

            assertTrue(loaded);
            String temp = view.tempView.getText().toString();
            assertTrue("no weather shown: '" + temp + "'", temp.matches("-?\\d+°C"));
            assertTrue(view.descView.getText().toString().contains("Paris"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Sets Paris as the current place and lets a new weather view load from the server. */
    private WeatherView showWeatherForParis() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddressModel place = new AddressModel();
        place.addressDesc = "Paris";
        place.latitude = 48.85;
        place.longitude = 2.35;
        // The place is stored before the view is made, so the view's refresh uses Paris.
        LocationManager2.getInstance().setAddress(place);

        WeatherView view = new WeatherView(activity);
        view.setWeatherListener(new WeatherView.WeatherListener() {
            @Override
            public void loadFinished() {
                loaded = true;
            }
        });
        view.refreshIfNeeded(true);
        // Polls up to 500 rounds of 10 ms, about five seconds, idling the main looper so callbacks
        // posted there run. It returns even if loading never finished, and the caller's assert on
        // loaded then fails.
        for (int i = 0; i < 500 && !loaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }
}
