package app.util;

import android.util.Log;

/**
 * The app's log, written to the Android log under the tag "Only" (or the tag given).
 */
public class Logger {

    public static final String TAG = "Only";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * True when debug logging is switched on for the tag ("setprop log.tag.Only DEBUG").
     */
    public static boolean isDebugMode() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * The Android log is written at once; this flushes standard output, where a host prints it.
     */
    public static void flush() {
        System.out.flush();
    }
}
