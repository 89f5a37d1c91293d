package app.util;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.theme.PreferenceHelper;

public class BootUtils {

    /**
     * The lock screen shows at boot when the user lets the app start at boot and the lock is on
     * (both are on unless switched off).
     */
    public static boolean shouldLockOnBoot() {
        BaseApplication app = BaseApplication.getInstance();
        return PreferenceHelper.getBoolean2(app.getString(R.string.enable_auto_launch), true)
                && PreferenceHelper.getBoolean2(app.getString(R.string.enable_lock_fun), true);
    }
}
