package com.yy.only.base.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.yy.only.base.BaseApplication;

import app.theme.PreferenceHelper;

/**
 * The "auto fix" entry: it sends the user to the accessibility settings, where the app's
 * accessibility service is switched on to set the phone's permissions for the lock screen.
 */
public class AutoFixActivity extends Activity {

    public static boolean hasRunAutoFix() {
        return PreferenceHelper.getBoolean2("PREFS_KEY_HAS_RUN_AUTO_FIX", false);
    }

    public static void setAutoFixEnabled(boolean enabled) {
        PreferenceHelper.putBoolean("PREFS_KEY_AUTO_FIX_ENABLED", enabled);
    }

    public static void launch(boolean fromLockScreen) {
        Intent intent = new Intent(BaseApplication.getInstance(), AutoFixActivity.class);
        intent.putExtra("EXTRA_FROM_LOCK_SCREEN", fromLockScreen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper.putBoolean("PREFS_KEY_HAS_RUN_AUTO_FIX", true);
        try {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
