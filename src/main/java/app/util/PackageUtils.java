/*
 * Looks up installed packages through the application's PackageManager, either loading a package's
 * icon or reporting whether it is installed.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.yy.only.base.BaseApplication;

public class PackageUtils {
    public static Drawable getAppIcon(String packageName) {
        try {
            PackageManager pm = BaseApplication.getInstance().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            // Returns null when the package is not found. loadIcon falls back to the default icon
            // when the app defines none.
            return applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isInstalled(String packageName) {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        boolean isInstalled = false;
        try {
            // A missing package is signalled by NameNotFoundException, which maps to false.
            isInstalled = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
