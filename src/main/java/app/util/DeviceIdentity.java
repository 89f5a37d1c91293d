package app.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.yy.only.base.BaseApplication;

import java.util.UUID;

import app.theme.PreferenceHelper;

/**
 * The id this device reports to the server: ANDROID_ID, or a random id kept in the preferences
 * where there is none.
 */
public class DeviceIdentity {

    public static String getDeviceId() {
        String id = PreferenceHelper.getString2("PREFS_KEY_DEVICE_ID", "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        PreferenceHelper.putString("PREFS_KEY_DEVICE_ID", id);
        return id;
    }
}
