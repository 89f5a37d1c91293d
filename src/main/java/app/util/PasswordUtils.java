/*
 * Stores and reads the lock password as a plain preference string under one key. An empty or
 * absent value means no password is set.
 */
package app.util;

import android.text.TextUtils;

import app.theme.PreferenceHelper;

public class PasswordUtils {
    public static String getPassword() {
        return PreferenceHelper.getString2("PREFS_KEY_PASSWORD", "");
    }

    public static boolean hasPassword() {
        return !TextUtils.isEmpty(getPassword());
    }

    public static void setPassword(String password) {
        PreferenceHelper.putString("PREFS_KEY_PASSWORD", password);
    }
}
