/*
 * Provides static wrappers over the app's default SharedPreferences, fetched from the application
 * instance on every call. Reads return the caller's default when the key is absent. Each write or
 * removal opens its own editor and commits synchronously, returning whether the commit succeeded.
 */
package app.theme;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yy.only.base.BaseApplication;

public class PreferenceHelper {

    /************************************** 读出数据 **********************************************/

    public static boolean hasKey(String key) {
        return getDefaultPrefs().contains(key);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type, and
     * the same holds for the other typed getters here.
     */
    public static boolean getBoolean2(String key, boolean defValue) {
        return getDefaultPrefs().getBoolean(key, defValue);
    }

    /**
     * Requires BaseApplication.getInstance to be set already, because it is the only context used.
     */
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static int getInt2(String key, int defValue) {
        return getDefaultPrefs().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getDefaultPrefs().getLong(key, defValue);
    }

    public static String getString2(String key, String defValue) {
        return getDefaultPrefs().getString(key, defValue);
    }

    /************************************** 存入数据 **********************************************/

    public static boolean putBoolean(String key, boolean value) {
        // commit writes to disk before returning, so calling this on the main thread blocks it
        // until the write finishes.
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Returns false both when the key already exists and when the commit fails; for example, a key
     * already holding false is left untouched and false is returned. The contains check and the
     * write are separate steps, not one atomic operation.
     */
    public static boolean putBooleanIfAbsent(String key, boolean value) {
        if (!getDefaultPrefs().contains(key)) {
            return putBoolean(key, value);
        }
        return false;
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /************************************** 删除数据 **********************************************/

    public static boolean removeKey(String key) {
        // Removing a key that is not present still commits and normally returns true.
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

}
