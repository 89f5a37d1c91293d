/*
 * Wraps the platform LocationManager to deliver locations to one static callback, with a timed
 * fallback to cached fixes. requestBestLocation picks the best enabled provider, registers the
 * shared SimpleLocationListener through requestLocation and posts timeoutTask on the shared
 * handler after 8 seconds. A live fix reaches the callback through the listener, which also
 * cancels the timeout; if none arrives, timeoutTask looks up a last known location instead. The
 * callback, listener, handler and timeout are all static, so a new request replaces the callback
 * for every caller, and stopLocation unregisters the listener and cancels the pending timeout.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

public class LocationUtil {

    /**
     * The one receiver for every result and error; shared across all requests and overwritten only
     * when requestLocation is given a non-null callback.
     */
    public static LocationCallback callback;

    // 位置更新接口
    public interface LocationCallback {
        /**
         * 当位置信息更新时的回调
         *
         * @param location 位置信息
         */
        void onLocation(Location location);

        void onError(String error);
    }

    public static LocationCallback getCallback() {
        return callback;
    }

    public static Runnable getTimeoutTask() {
        return timeoutTask;
    }

    public static Handler getHandler() {
        return handler;
    }

    // 常用的接收位置更新的类
    public static LocationListener locationListener = new SimpleLocationListener();

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class, and timeoutTask runs on that thread.
     */
    public static Handler handler = new Handler();

    /**
     * Fallback when no fix arrived in time: asks getBestLastLocation with the same criteria as
     * requestBestLocation. When nothing is cached or no callback is set it does nothing, so the
     * callback then gets neither a location nor an error.
     */
    public static Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.i("LocationUtil", "post delay");
            final BaseApplication application = BaseApplication.getInstance();
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);

            Location location = getBestLastLocation(application, criteria);

            if (location != null && getCallback() != null) {
                getCallback().onLocation(location);
            }
        }
    };


    public static void requestLocation(Context context, String provider, long minTimeMs, float minDistanceM, LocationCallback callback) {
        // A null callback keeps the earlier one, so the errors below may go to a previous
        // requester.
        if (callback != null) {
            LocationUtil.callback = callback;
        }

        if (locationListener == null) {
            locationListener = new SimpleLocationListener();
        }
        // The passive provider only relays fixes requested by others, so it is rejected in the
        // same way as a missing provider.
        if (provider == null || provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            if (LocationUtil.callback != null) {
                LocationUtil.callback.onError(BaseApplication.getInstance().getString(R.string.location_provider_disable));
            }
            return;
        }

        LocationManager locationManager = getLocationManager(context);
        boolean denied = isLocationPermissionDenied();
        if (denied) {
            if (LocationUtil.callback != null) {
                LocationUtil.callback.onError(DeviceUtils.getStringWithAppName(context, R.string.without_location_permission));
            }
            return;
        }
        // Failures while registering, such as an unknown or disabled provider, are reported
        // through onError rather than thrown to the caller.
        try {
            locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, locationListener);
        } catch (Exception e) {
            if (LocationUtil.callback != null) {
                LocationUtil.callback.onError(BaseApplication.getInstance().getString(R.string.location_provider_error));
            }
        }
    }

    /**
     * 使用预设条件下最好的位置提供者请求位置更新，超时后改用最近一次的位置
     */
    public static void requestBestLocation(LocationCallback callback) {
        final BaseApplication application = BaseApplication.getInstance();
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);

        LocationManager locationManager = getLocationManager(application);
        // true limits the choice to enabled providers; the result is null when none is enabled,
        // which requestLocation turns into an error.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Logger.log("LocationUtil", "best provider ：" + bestProvider);

        // Asks for updates every 5000 ms with no minimum distance, then arms the 8000 ms timeout;
        // the timeout is posted even when requestLocation failed, so a cached location can still
        // be delivered.
        requestLocation(application, bestProvider, 5000, 0, callback);
        handler.postDelayed(timeoutTask, 8 * 1000);

    }

    // 返回 true 表示缺少定位权限
    public static boolean isLocationPermissionDenied() {
        return PermissionUtils.anyPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Picks the best enabled provider for the criteria (a default Criteria when null) and returns
     * its last fix. With no enabled provider it falls back to the network provider; if the chosen
     * network or GPS provider has no fix, it tries the other one. Returns null when permission is
     * missing or nothing is cached.
     */
    public static Location getBestLastLocation(Context context, Criteria criteria) {
        LocationManager locationManager = getLocationManager(context);

        if (criteria == null) {
            criteria = new Criteria();
        }

        String provider = locationManager.getBestProvider(criteria, true);
        Location location;
        if (TextUtils.isEmpty(provider)) {
            location = getNetworkLastLocation(context);
        } else {
            boolean denied = isLocationPermissionDenied();
            if (denied) {
                return null;
            }
            location = locationManager.getLastKnownLocation(provider);
            if (location == null) {

                if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        return location;
    }

    public static LocationManager getLocationManager(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static Location getNetworkLastLocation(Context context) {
        LocationManager locationManager = getLocationManager(context);
        boolean permissionDenied = isLocationPermissionDenied();
        if (permissionDenied) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            return null;
        }
    }

    /**
     * 停止位置更新
     */
    public static void stopLocation() {
        // When permission is denied it returns before removeCallbacks, so a pending timeoutTask
        // can still run.
        final BaseApplication application = BaseApplication.getInstance();
        if (locationListener != null) {
            LocationManager locationManager = getLocationManager(application);
            boolean permissionDenied = isLocationPermissionDenied();
            if (permissionDenied) {
                return;
            }
            locationManager.removeUpdates(locationListener);
        }

        handler.removeCallbacks(timeoutTask);

    }


    public static class SimpleLocationListener implements LocationListener {

        public SimpleLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.log("LocationUtil", "location info ：" + location.toString());

            if (LocationUtil.getCallback() != null) {
                LocationUtil.getCallback().onLocation(location);
            }
            // A real fix makes the fallback unnecessary, so the pending timeout is cancelled after
            // delivery.
            LocationUtil.getHandler().removeCallbacks(LocationUtil.getTimeoutTask());
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        /**
         * Reports a disabled provider as an error but leaves the listener registered.
         */
        @Override
        public void onProviderDisabled(String provider) {
            Logger.log("LocationUtil", provider + "provider is disable");

            if (LocationUtil.getCallback() != null) {
                LocationUtil.getCallback().onError(BaseApplication.getInstance().getString(R.string.location_provider_disable));
            }
        }
    }

}
