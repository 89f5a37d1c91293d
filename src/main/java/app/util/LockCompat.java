package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import app.ui.titlebar.TitleBarLock;

/**
 * On a phone with a secure system lock (PIN, pattern, fingerprint) the system keyguard cannot be
 * switched off, so it stays under the app's lock screen. The compat lock then follows the system
 * lock: once the user unlocks it, the app's lock screen goes too.
 */
public class LockCompat {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isEnabled() {
        return LockScreenUtils.isDeviceSecure();
    }

    /**
     * The lock sends message 1000 to the handler when the system lock is unlocked.
     */
    public static TitleBarLock create(Context context, Handler handler) {
        return new TitleBarLock(context, handler);
    }
}
