package com.yy.only.base.utils;

import android.content.Context;

import app.util.LockScreenManager;

/**
 * Brings the lock screen back from a screen that was opened from it (the news pages).
 */
public class LockScreenLauncher {

    /**
     * Shows the lock screen of the applied theme; nothing happens when it is already showing or
     * no theme is applied.
     */
    public static void launch(Context context) {
        LockScreenManager.getInstance().showLockScreen();
    }
}
