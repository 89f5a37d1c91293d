/*
 * Static helpers that read the device and app environment: navigation bar height, manifest and
 * version data, granted permissions, signs of a su binary, and first-run state. Several take the
 * application context from BaseApplication, so that instance must exist before they are called.
 * The new-user state is stored in two places, a marker path from FilePaths and a preference.
 * setNewUserFlag writes both, and isNewUser lets the marker override the preference.
 * saveImageToGallery inserts an image into MediaStore, sets its dates and then asks the media
 * scanner to index the path.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.theme.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtils {
    /**
     * Treats the device as using on-screen navigation only when it reports neither a permanent
     * menu key nor a back key.
     */
    public static boolean hasNoMenuKey(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static boolean hasDidReportDir() {
        File directory = new File(FilePaths.getDidReportDir());
        if (directory.exists()) {
            return true;
        }
        return false;
    }

    public static String getPackageChannel() {
        try {
            Context context = BaseApplication.getInstance();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Reads the PACKAGE_CHANNEL meta-data entry. The result is null when the entry,
                // the meta-data bundle or the package manager is absent.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    return applicationInfo.metaData.getString("PACKAGE_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the platform navigation bar dimension by name. A zero id means the resource
        // does not exist, so 0 is returned, the same value returned on devices with hardware keys.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasNoMenuKey(context)) {
                return context.getResources().getDimensionPixelSize(resourceId);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static String getUserAgent(boolean withTag) {
        // With withTag the result is the system http.agent value prefixed by appres_; without it,
        // the plain property, which may be null. The appres default survives only if reading the
        // property throws.
        String USER_AGENT = "appres";
        try {
            USER_AGENT = System.getProperty("http.agent");
            if (withTag) {
                USER_AGENT = ("appres" + "_") + USER_AGENT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return USER_AGENT;
    }

    public static String getVersionName() {
        Context context = BaseApplication.getInstance();
        String PackageName = context.getPackageName();
        // 版本名
        String versionName = "";
        try {
            // Stays an empty string when the package info cannot be read.
            versionName = context.getPackageManager().getPackageInfo(
                    PackageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean hasPermission(String permission) {
        Context context = BaseApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        // Each result starts at -1, which never equals PERMISSION_GRANTED (0), so a check that
        // throws counts as not granted.
        int perm1 = -1, perm2 = -1, perm3 = -1;
        try {
            perm1 = context.checkCallingOrSelfPermission(permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            perm2 = context.checkCallingPermission(permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            perm3 = packageManager.checkPermission(permission, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Permission", permission + " permission:" + perm1 + "," + perm2 + "," + perm3);
        // The permission counts as granted if any one of the three checks grants it.
        return perm1 == PackageManager.PERMISSION_GRANTED
                || perm2 == PackageManager.PERMISSION_GRANTED
                || perm3 == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasSuidBit(String path) {
        Process process = null;
        BufferedReader is;
        try {
            // Runs ls -l on the path and inspects only the first line of output.
            process = Runtime.getRuntime().exec("ls -l " + path);
            is = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String strLine = is.readLine();
            if (strLine != null && strLine.length() >= 4) {
                Log.i("isRoot", strLine);
                // In ls -l output, index 3 is the owner execute slot. Both 's' (setuid) and 'x'
                // (plain executable) are accepted.
                char flag = strLine.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                // Because this is in finally, the child process is destroyed on every return path,
                // including the early returns above.
                process.destroy();
            }
        }
    }

    public static boolean isMainApp() {
        Context context = BaseApplication.getInstance();
        // Prefix match, so any package whose name starts with this string counts.
        return context.getPackageName().startsWith("com.only.main");
    }

    public static boolean isNewUser() {
        File newUserFlagfile = new File(FilePaths.getNewUserFlagPath());
        // An existing marker path overrides the preference. Without the marker, the preference
        // decides and defaults to true when it has never been written.
        if (newUserFlagfile.exists()) {
            return false;
        }
        return PreferenceHelper.getBoolean2("PREFERENCE_IS_NEW_USER", true);
    }

    public static boolean isRooted() {
        File rootFile1 = new File("/system/bin/su");
        // Checks the two su locations in order. A file counts only when it exists and hasSuidBit
        // accepts its mode.
        if (rootFile1.exists() && hasSuidBit("/system/bin/su")) {
            return true;
        }
        File rootFile2 = new File("/system/xbin/su");
        if (rootFile2.exists() && hasSuidBit("/system/xbin/su")) {
            return true;
        }
        return false;
    }

    public static String getStringWithAppName(Context context, int res) {
        String result = context.getResources().getString(res);
        // Replaces every occurrence of the literal placeholder appname with the app_name string
        // resource.
        if (result.contains("appname")) {
            result = result.replace("appname", context.getResources().getString(R.string.app_name));
        }
        return result;
    }

    public static boolean saveImageToGallery(String path, Context context) {
        try {
            // insertImage copies the file into MediaStore and returns its content URI as a string.
            // The dates are then set to now: DATE_TAKEN in milliseconds, the other two in seconds.
            // For example, 12345 ms is stored as 12345 and as 12.
            Uri uriTarget = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), path, path, null));
            ContentValues valuesImages = new ContentValues();
            ContentResolver crContentResolver = context.getContentResolver();
            long nTime = System.currentTimeMillis();
            valuesImages.put(MediaStore.Images.ImageColumns.DATE_TAKEN, nTime);
            valuesImages.put(MediaStore.Images.ImageColumns.DATE_ADDED, nTime / 1000);
            valuesImages.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nTime / 1000);
            crContentResolver.update(uriTarget, valuesImages, null, null);
            // Below API 19 a scan broadcast is also sent; the MediaScannerConnection scan runs on
            // every version. Any exception along the way yields false.
            if (Build.VERSION.SDK_INT < 19) {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + path)));
            }
            MediaScannerConnection.scanFile(context,
                    new String[]{path},
                    null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void ensureDidReportDir() {
        File directory = new File(FilePaths.getDidReportDir());
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static void setNewUserFlag(boolean value) {
        // For true, the marker path is removed and true is stored. For false, the marker is
        // created as a directory with mkdirs and false is stored, and that marker alone then makes
        // isNewUser return false.
        if (value) {
            File newUserFlagfile = new File(FilePaths.getNewUserFlagPath());
            if (newUserFlagfile.exists()) {
                newUserFlagfile.delete();
            }
            PreferenceHelper.putBoolean("PREFERENCE_IS_NEW_USER", true);
        } else {
            File newUserFlagfile = new File(FilePaths.getNewUserFlagPath());
            if (!newUserFlagfile.exists()) {
                newUserFlagfile.mkdirs();
            }
            PreferenceHelper.putBoolean("PREFERENCE_IS_NEW_USER", false);
        }
    }
}
