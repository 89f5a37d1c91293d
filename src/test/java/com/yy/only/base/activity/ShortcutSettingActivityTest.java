/*
 * Checks that shortcut choices made in ShortcutSettingActivity reach ToolPanel's list of shortcut
 * apps. Fake launchable packages are installed in Robolectric's package manager. One of them is
 * picked by hand through ShortcutAppSelectionActivity, and the test waits until it lands in the
 * stored JSON preference. Usage-stats access is then allowed and a usage record is added, so the
 * recommend toggle fills the panel from usage. Last, the list switch hides the shortcut container.
 * Background work is awaited by loops that sleep and idle the main looper, each capped at 300
 * rounds.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.secondscreen.view.ToolPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import app.theme.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSettingActivityTest {

    /**
     * Registers pkg as installed, with a Main activity that answers ACTION_MAIN with
     * CATEGORY_LAUNCHER. That filter is what a launcher-app query matches, so without it the
     * package would be installed but not listed as launchable.
     */
    static void installLaunchable(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void pickedOrRecommendedShortcutsAndTheListSwitchReachTheToolPanel() throws Exception {
        String camera = "com.example.camera";
        installLaunchable(camera);
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage-stats access starts denied for this app's uid and package; it is switched to
        // allowed only just before the recommend toggle is clicked.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ShortcutSettingActivity settings = Robolectric.buildActivity(ShortcutSettingActivity.class).setup().get();
        // The manual toggle's click starts the selection activity, and its recorded intent is
        // reused to build that activity.
        settings.manualToggle.performClick();
        ShortcutAppSelectionActivity selection = Robolectric.buildActivity(ShortcutAppSelectionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The installed-app list fills off the main thread. The loop sleeps 10 ms and idles the
        // main looper, up to 300 times, until the camera package is listed.
        for (int i = 0; i < 300 && !selection.installedApps.contains(camera); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The click position is the camera's current index in installedApps, so it matches
        // whatever order the list loaded in.
        selection.installedGrid.performItemClick(null, selection.installedApps.indexOf(camera), 0);
        // Waits until the stored JSON string names the camera, sleeping 10 ms up to 300 times. The
        // empty default keeps contains false while nothing is saved.
        for (int i = 0; i < 300 && !PreferenceHelper.getString2("PREFS_KEY_SHORTCUT_APP_LIST_JSON", "").contains(camera); i++) {
            Thread.sleep(10);
        }

        // A panel built on the settings activity reads the stored choice, and idling the main
        // looper lets posted updates land before shortcutApps is read.
        ToolPanel panel = new ToolPanel(settings);
        panel.updateShortcutVisibility();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(camera, panel.shortcutApps.get(0));

        String map = "com.example.map";
        installLaunchable(map);
        long now = System.currentTimeMillis();
        // A daily usage record for map: first used an hour ago (3600000 ms), last used a minute
        // ago (60000 ms), with ten minutes (600000 ms) in the foreground.
        shadowOf((UsageStatsManager) settings.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(map).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000)
                        .setTotalTimeInForeground(600000).build());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        settings.recommendToggle.performClick();
        panel.updateShortcutVisibility();
        // Recommendations load asynchronously. The loop waits until the panel holds exactly [map],
        // so the hand-picked camera must be replaced, not kept alongside it.
        for (int i = 0; i < 300 && !panel.shortcutApps.equals(List.of(map)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(map), panel.shortcutApps);

        settings.shortcutListToggle.performClick();
        panel.updateShortcutVisibility();
        // The container must be GONE straight after updateShortcutVisibility, with no looper idle
        // in between.
        assertEquals(View.GONE, panel.findViewById(R.id.shortcut_app_container).getVisibility());
    }
}
