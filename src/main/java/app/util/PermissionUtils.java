/*
 * Checks and requests the special access the app uses: overlay drawing, an accessibility service,
 * notification listener access and usage access. The overlay, notification and usage request
 * methods first check the current state. If access is missing, they open MaskActivity with a
 * title, an explanation and the settings intent to follow. Their return value is the state before
 * any change, not the outcome of the request. Checks read secure settings or AppOps, with older
 * fallbacks chosen by API level. Explanations pass through DeviceUtils.getStringWithAppName to
 * insert the app name.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.activity.MaskActivity;

import app.install.ToastHelper;

import java.lang.reflect.Method;

public class PermissionUtils {


    public static boolean requestOverlayPermission(Context context) {
        // Besides the mask screen, a long toast is shown. Returns true only when overlay drawing
        // was already allowed.
        boolean isOpen = canDrawOverlays(context);
        if (!isOpen) {
            Intent flowWindowIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

            MaskActivity.launchMask(context, context.getString(R.string.open_flow_window_permission), DeviceUtils.getStringWithAppName(context, R.string.find_out_the_locker_and_check_the_service), flowWindowIntent);
            ToastHelper.getInstance().showToast(context, DeviceUtils.getStringWithAppName(context, R.string.lock_error_msg), Toast.LENGTH_LONG);
        }
        return isOpen;
    }


    /***
     * 辅助权限
     */
    public static boolean requestAccessibilityPermission(Context context) {

        // Unlike the other request methods, this one does not check the current state. It always
        // shows the mask and returns true unless launching throws ActivityNotFoundException.
        boolean success;
        try {
            Intent accessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            String title = context.getString(R.string.open_assist_permission);
            String describe = DeviceUtils.getStringWithAppName(context, R.string.find_out_the_locker_and_check_the_service);

            // Two ROM-specific explanation strings replace the generic one when RomUtil detects
            // those systems.
            if (RomUtil.isFlyme()) {
                describe = DeviceUtils.getStringWithAppName(context, R.string.meizu_check_the_service);
            } else if (RomUtil.isMiui()) {
                describe = DeviceUtils.getStringWithAppName(context, R.string.xiaomi_check_the_service);
            }

            MaskActivity.launchMask(context, title, describe, accessibilitySettings);
            success = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }


    public static boolean requestNotificationPermission(Context context) {
        boolean isNotificationListenerEnabled = isNotificationListenerEnabled(context);
        if (!isNotificationListenerEnabled) {
            Intent notificationIntent;
            // From API 18 the notification listener settings screen is opened; earlier levels get
            // accessibility settings, matching the fallback key in isNotificationListenerEnabled.
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                notificationIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            } else {
                notificationIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }

            MaskActivity.launchMask(context, context.getString(R.string.open_notifycation_permission), DeviceUtils.getStringWithAppName(context, R.string.find_out_the_locker_and_check_the_service), notificationIntent);
        }
        return isNotificationListenerEnabled;
    }

    public static boolean requestUsageAccessPermission(Context context) {
        boolean hasUsageStatsPermission = hasUsageStatsPermission(context);
        if (!hasUsageStatsPermission) {
            Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Below Lollipop this never prompts, because hasUsageStatsPermission reports true
            // there.
            MaskActivity.launchMask(context, context.getString(R.string.need_to_open_info_permission), DeviceUtils.getStringWithAppName(context, R.string.find_out_the_locker_and_check_the_service), usageAccessIntent);
        }
        return hasUsageStatsPermission;
    }


    public static boolean isAccessibilityEnabled(Context context) {

        int accessibilityEnabled = 0;

        try {
            // If the setting is missing, SettingNotFoundException leaves the value at 0, which is
            // reported as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            // The setting is a colon-separated list of component names. A match needs one entry
            // containing both this package name and accessibility.MyABService as substrings.
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.contains(context.getPackageName())) {
                        if (accessibilityService.contains("accessibility.MyABService")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // From API 23 the platform answers directly. Before that, AppOpsManager.checkOp is called
        // by reflection with an op code, the caller uid and the package name.
        if (Build.VERSION.SDK_INT >= 23/* M */) {
            return Settings.canDrawOverlays(context);
        } else {
            try {
                Object obj = context.getSystemService(Context.APP_OPS_SERVICE);
                if (obj == null) {
                    return false;
                }

                Class<?> clazz = obj.getClass();
                Class<?>[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;

                Method method = clazz.getMethod("checkOp", arrayOfClass);
                if (method == null) {
                    return false;
                }

                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = 24;
                arrayOfObject[1] = Binder.getCallingUid();
                arrayOfObject[2] = context.getPackageName();
                Integer cmd = (Integer) method.invoke(obj, arrayOfObject);
                // Only a result of 0 counts as allowed. A missing service or any reflection
                // failure counts as not allowed.
                return cmd == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }


    /**
     * 判断当前APP是否拥有通知栏读取权限以及是否已经打开
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
        // Below API 18 the accessibility services list is read instead.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            ENABLED_NOTIFICATION_LISTENERS = "enabled_accessibility_services";
        }
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // Each entry has the form package/class. The part before the slash must equal the
            // package name exactly, which is stricter than the substring test in
            // isAccessibilityEnabled.
            final String[] names = flat.split(":");
            if (names != null) {
                for (String name : names) {
                    if (!TextUtils.isEmpty(name)) {
                        final String[] componentName = name.split("/");
                        if (componentName != null && componentName.length >= 1 && componentName[0].equals(pkgName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;
        // The AppOps check is skipped below Lollipop, and the method reports true.
        if (SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT and the other modes report false.
        return mode == AppOpsManager.MODE_ALLOWED;

    }

    public static boolean isPermissionDenied(String permission) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Uses the application context to check this app's own grant state.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean anyPermissionDenied(String... permissions) {
        boolean isDenied = false;
        // Stops at the first denied permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                isDenied = true;
                break;
            }
        }
        return isDenied;
    }

}
