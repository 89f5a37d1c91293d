/*
 * Static helpers that read and change device-wide settings for Bluetooth, airplane mode, ringer,
 * Wi-Fi, screen brightness and auto-rotation through the application context. Every method except
 * isAirplaneModeOn wraps its work in a catch-all that logs the exception, so a missing service or
 * a refused settings write is swallowed and getters fall back to a fixed default. Two setters also
 * notify the changed settings URI so content observers see the new value.
 */
package app.system;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.yy.only.base.BaseApplication;

public class DeviceSettings {

    /**
     * check whether bluetooth is enabled
     */
    public static boolean isBluetoothEnabled() {
        // Stays false when the device has no adapter, because getDefaultAdapter then returns null
        // and the call throws into the catch.
        boolean isOn = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            isOn = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOn;
    }

    /**
     * Only requests the change; the platform switches the adapter asynchronously, so
     * isBluetoothEnabled may report the old state right after.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (enabled) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * whether activate flight mode
     */
    public static boolean isAirplaneModeOn() {
        int sdk = Build.VERSION.SDK_INT;
        // Any non-zero stored value counts as on, and a missing setting defaults to 0, meaning
        // off; nothing here catches exceptions.
        return Settings.System.getInt(BaseApplication.getInstance().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * control ringer mode 0 - vibrate 1 - normal 2 - mute
     */
    public static void setRingerMode(int ringerMode) {
        try {
            AudioManager audio = (AudioManager) BaseApplication.getInstance().getSystemService(
                    Context.AUDIO_SERVICE);
            // Values outside 0 to 2 match no case and leave the ringer unchanged. This code
            // differs from AudioManager's own constants, so getRingerMode's result can't be fed
            // back as is: normal comes back as 2, which here means silent.
            switch (ringerMode) {
                case 0:
                    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case 1:
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                case 2:
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns AudioManager's raw constant, not the 0/1/2 code setRingerMode takes; on failure it
     * falls back to RINGER_MODE_NORMAL.
     */
    public static int getRingerMode() {
        try {
            AudioManager audio = (AudioManager) BaseApplication.getInstance().getSystemService(
                    Context.AUDIO_SERVICE);
            return audio.getRingerMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Reports false when the service can't be obtained or the call throws.
     */
    public static boolean isWifiEnabled() {
        try {
            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(
                    Context.WIFI_SERVICE);
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setWifiEnabled is called only when the current state differs, so a repeat call with the same
     * value does nothing.
     */
    public static void setWifiEnabled(boolean enabled) {
        try {

            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(
                    Context.WIFI_SERVICE);

            if (enabled) {

                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            } else {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is written without clamping; the manual brightness range used by the platform is 0
     * to 255. Notifying the screen_brightness URI lets content observers react to the change.
     */
    public static void setScreenBrightness(int value) {
        try {
            Context context = BaseApplication.getInstance();
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, value);
            Uri uri = Settings.System.getUriFor("screen_brightness");
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 255 because getInt without a default throws when the setting is missing or
     * unreadable.
     */
    public static int getScreenBrightness() {
        int result = 255;
        try {
            result = Settings.System.getInt(BaseApplication.getInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike setScreenBrightness, this sends no change notification after writing.
     */
    public static void setScreenBrightnessMode(int mode) {
        try {
            Settings.System.putInt(BaseApplication.getInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenBrightnessMode() {
        // A 0 fallback equals SCREEN_BRIGHTNESS_MODE_MANUAL.
        int result = 0;
        try {
            result = Settings.System.getInt(BaseApplication.getInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only a stored 0 counts as off; a missing setting throws, is logged and yields false.
     */
    public static boolean isAutoRotationOff() {
        boolean isOff = false;
        try {

            if (Settings.System.getInt(BaseApplication.getInstance().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 0) {
                isOff = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOff;
    }

    public static void setAutoRotationOff(boolean off) {
        try {
            ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
            Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
            // Inverts the flag: off true stores 0 and off false stores 1; the notify that follows
            // tells observers of the rotation setting.
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, off ? 0 : 1);
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
