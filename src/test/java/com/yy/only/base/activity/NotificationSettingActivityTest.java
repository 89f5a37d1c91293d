/*
 * Follows an app from the notification settings to the lock screen's notification area. The test
 * registers a package with a launcher activity in the shadow package manager. It builds a
 * NotificationArea, keeps its RecyclerView, and reaches the app selection screen through the
 * settings screen's arrow item. Picking the app there must store it in the app-list preference. A
 * notification posted from that package through NotificationMonitor must then add one row to the
 * area's list.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.notification.NotificationMonitor;

import app.diy.element.NotificationArea;
import app.theme.PreferenceHelper;
import app.ui.settings.ArrowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void aChosenAppIsSavedAndItsNotificationsReachTheNotificationArea() throws Exception {
        String chat = "com.example.chat";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = chat;
        // A bare installed package has no launchable activity. Adding a main activity with a MAIN
        // and LAUNCHER filter gives it the entry that a launcher-intent query matches.
        pm.installPackage(info);
        ComponentName main = new ComponentName(chat, chat + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        // The area is built first and its list kept, so the row count can be compared before and
        // after the notification is posted.
        NotificationArea area = new NotificationArea(RuntimeEnvironment.getApplication());
        RecyclerView list = (RecyclerView) area.getElementView().findViewById(R.id.notification_list);

        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ViewGroup container = (ViewGroup) settings.findViewById(R.id.container);
        // Every ArrowItem in the container is clicked. Only the first started activity is then
        // built, as the app selection screen.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ArrowItem) {
                container.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        NotificationAppSelectionActivity selection =
                Robolectric.buildActivity(NotificationAppSelectionActivity.class, next).setup().get();
        // The installed apps load off the main thread, so the loop sleeps and drains the looper up
        // to 300 times, about 3 seconds, until the package appears.
        for (int i = 0; i < 300 && !selection.installedApps.contains(chat); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The grid position used is the package's index in installedApps, so this relies on the
        // grid following that list's order.
        selection.installedGrid.performItemClick(null, selection.installedApps.indexOf(chat), 0);
        // This loop only sleeps and does not drain the looper. It waits up to about 3 seconds for
        // the preference's JSON text to name the package, and the assert below fails if it never
        // does.
        for (int i = 0; i < 300 && !PreferenceHelper.getString2("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "").contains(chat); i++) {
            Thread.sleep(10);
        }
        assertTrue(PreferenceHelper.getString2("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "").contains(chat));

        // Idling here lets any main-thread update that followed the save run before the count is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        int before = list.getAdapter().getItemCount();
        Notification notification = new Notification.Builder(settings, "chat")
                .setSmallIcon(R.drawable.appicon_48).setContentTitle("Alice").setContentText("See you at eight").build();
        // The notification is posted as coming from the chosen package with id 7 and the current
        // time. It must reach the area as exactly one more item.
        Robolectric.setupService(NotificationMonitor.class).onNotificationPosted(new StatusBarNotification(
                chat, chat, 7, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }
}
