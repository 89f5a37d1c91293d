package app.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import com.yy.only.base.notification.NotificationMonitor;

import app.util.PermissionUtils;

/**
 * Makes sure the notification listener (NotificationMonitor) is bound again when the lock
 * service starts, so notifications keep reaching the lock screen after the process was killed.
 */
public class ThemeProviderHelper {
    private final Service service;

    public ThemeProviderHelper(Service service) {
        this.service = service;
    }

    /**
     * Does nothing without notification access. From N the system is asked to rebind; before,
     * the listener component is switched off and on, which makes the system bind it again.
     */
    public void start() {
        if (!PermissionUtils.isNotificationListenerEnabled(service)) {
            return;
        }
        ComponentName component = new ComponentName(service, NotificationMonitor.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(component);
        } else {
            PackageManager pm = service.getPackageManager();
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
