/*
 * Exercises WeatherSettingActivity's city search, its temperature unit choice and its automatic
 * location, with a WeatherView showing the result. The ParisGeocoder shadow replaces Geocoder, so
 * each name or coordinate lookup returns a single Paris address. ContentServer is started for the
 * first test's weather request. The second test plants a last-known GPS fix, walks the permission
 * request through PermissionActivity and hands that result back to the settings activity.
 * Asynchronous steps are awaited with idleUntil, which moves the main looper's clock forward as
 * well as sleeping.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yy.only.base.R;
import com.yy.only.base.view.WeatherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherSettingActivityTest.ParisGeocoder.class)
public class WeatherSettingActivityTest {

    /** The host has no geocoding service: every name and every location is found as Paris. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        /**
         * Returns a one-element list whatever name or maxResults is passed. Its 48.85, 2.35
         * coordinates match the GPS fix planted in the second test.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address paris = new Address(Locale.FRANCE);
            paris.setLocality("Paris");
            paris.setLatitude(48.85);
            paris.setLongitude(2.35);
            return Collections.singletonList(paris);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookup reuses the name lookup, so any coordinates also resolve to Paris.
            return getFromLocationName("", maxResults);
        }
    }

    /**
     * Set by the WeatherView listener and polled by idleUntil to tell when the weather has been
     * shown.
     */
    private boolean loaded;

    /**
     * Runs up to 300 rounds; each sleeps 10 ms of real time and moves the looper clock 100 ms, so
     * delayed posts come due. After the last round it returns without failing, and the caller's
     * assertion reports the timeout.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aSearchedCityAndTheUnitChangeTheWeatherShown() throws Exception {
        ContentServer.start();
        final WeatherSettingActivity activity = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        activity.cityInput.setText("Paris");
        // Typing starts the address lookup; the test waits for at least one suggestion before
        // choosing position 0.
        idleUntil(() -> activity.addressAdapter.getCount() > 0);
        // The listener is called directly with null parent and view, so it has to work from the
        // position alone.
        activity.cityInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Paris", activity.addressText.getText().toString());

        activity.tempUnitDialog.performClick();
        // The unit dialog is the latest dialog shown; clicking its Fahrenheit radio must change
        // the row's value text to °F.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_f_degree).performClick();
        assertEquals("°F", activity.tempUnitDialog.value.getText().toString());

        WeatherView view = new WeatherView(activity);
        view.setWeatherListener(() -> loaded = true);
        // Called with true; the listener sets loaded once the view reports its weather.
        view.refreshIfNeeded(true);
        idleUntil(() -> loaded);
        String temp = view.tempView.getText().toString();
        // The temperature must be an optional minus sign, digits and °F, such as "-3°F" or "72°F".
        // The text itself is the failure message, so a mismatch shows what was displayed.
        assertTrue(temp, temp.matches("-?\\d+°F"));
        assertTrue(view.descView.getText().toString().contains("Paris"));
    }

    @Test
    public void autoLocationOnceAllowedShowsThePlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final WeatherSettingActivity activity = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        // Setup starts PermissionActivity for a result; that recorded intent is reused to build
        // the activity that asks.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Permissions are granted in the shadow app before the callback runs, so any check made in
        // response sees them granted.
        shadowOf(app).grantPermissions(asking.permissions);
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so each
        // requested permission reads as granted.
        asking.onRequestPermissionsResult(10160, asking.permissions, new int[asking.permissions.length]);
        // The asking activity's result code goes back to the settings activity as the answer to
        // its original request, with no data intent.
        shadowOf(activity).receiveResult(request, shadowOf(asking).getResultCode(), null);
        idleUntil(() -> "Paris".equals(activity.addressText.getText().toString()));
        assertEquals("Paris", activity.addressText.getText().toString());
    }
}
