package com.yy.only.base.utils;

import android.content.Context;
import android.os.PowerManager;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.install.ThemeManager;
import app.theme.PreferenceHelper;

/**
 * Whether a screen opened from the lock screen should hand back to it when it is paused.
 */
public class LockScreenConditions {

    /**
     * True when the lock is enabled, a theme is applied and the screen has gone off, so the
     * pause came from the screen turning off rather than the user leaving.
     */
    public static boolean shouldShowLockScreen() {
        BaseApplication app = BaseApplication.getInstance();
        if (!PreferenceHelper.getBoolean2(app.getString(R.string.enable_lock_fun), true)) {
            return false;
        }
        if ("NO_THEME_ID".equals(ThemeManager.getAppliedThemeId())) {
            return false;
        }
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isInteractive();
    }
}
