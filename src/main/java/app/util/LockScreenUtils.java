/*
 * Static entry points for lock-related work. They report whether the system keyguard is secure,
 * using KeyguardManager on Jelly Bean and later and reflection on older releases. They forward
 * dismiss and invalidate calls to the LockScreenManager singleton and start LockerService with its
 * lock action.
 */
package app.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.service.LockerService;

import java.lang.reflect.Method;

public class LockScreenUtils {

    @SuppressWarnings("deprecation")
    public static boolean isDeviceSecure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguardManager = (KeyguardManager) BaseApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardSecure();
        } else {
            return isSecureLegacy();
        }
    }

    public static void dismissLockScreen(String effect) {
        LockScreenManager.getInstance().dismissLockScreen(effect);
    }

    /**
     * Passes true, so the attached lock activity is finished along with the window.
     */
    public static void invalidateLockScreen() {
        LockScreenManager.getInstance().invalidateLockScreen(true);
    }

    /**
     * Calls isSecure on a LockPatternUtils instance found by reflection; any failure, such as the
     * class or method being absent, reports the device as not secure.
     */
    public static boolean isSecureLegacy() {
        try {
            Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class)
                    .newInstance(BaseApplication.getInstance());

            Method method = lockPatternUtilsClass.getMethod("isSecure");

            return (Boolean) method.invoke(lockPatternUtils);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Starts the service with the lock action and asks it not to finish the calling activity on
     * unlock.
     */
    public static void startLockerService(Activity context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction("com.yy.only.ACTION_LOCK");
        intent.putExtra(LockerService.extraFinishActivityWhenUnlock, false);
        context.startService(intent);
    }
}
