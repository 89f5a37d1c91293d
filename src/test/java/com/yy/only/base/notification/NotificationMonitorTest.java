/*
 * Checks how NotificationMonitor feeds a NotificationArea under Robolectric by posting, removing,
 * loading and clearing notifications and comparing the area's RecyclerView item count with a
 * baseline taken before the monitor runs. A preference storing an allowed-app list of one package
 * is written first, so only that package's notifications are expected to show. posted() builds
 * each StatusBarNotification the tests hand to the monitor or put in the shadow's active list.
 */
package com.yy.only.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.yy.only.base.R;

import app.diy.element.NotificationArea;
import app.theme.PreferenceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {

    /**
     * Builds a notification on channel "chat" with the given title and extra flags OR-ed in,
     * wrapped as a StatusBarNotification whose package and op package are both pkg; removals reuse
     * the same package and id as the post they target.
     */
    private static StatusBarNotification posted(String pkg, int id, String title, int flags) {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(R.drawable.appicon_48)
                .setContentTitle(title)
                .setContentText("See you at eight")
                .build();
        notification.flags |= flags;
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aPostedNotificationOfAnAllowedAppReachesTheNotificationArea() {
        // The allowed apps are stored as a JSON array of package names, here holding only
        // com.example.chat.
        PreferenceHelper.putString("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "[\"com.example.chat\"]");
        NotificationArea area = new NotificationArea(RuntimeEnvironment.getApplication());
        RecyclerView list = (RecyclerView) area.getElementView().findViewById(R.id.notification_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The baseline covers whatever the area shows before any post, so the asserts compare
        // differences rather than absolute counts.
        int before = list.getAdapter().getItemCount();

        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        monitor.onNotificationPosted(posted("com.example.chat", 7, "Alice", 0));
        monitor.onNotificationPosted(posted("com.example.other", 8, "Bob", 0));
        monitor.onNotificationPosted(posted("com.example.chat", 9, "Music", Notification.FLAG_ONGOING_EVENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Of three posts exactly one counts: one comes from a package not in the list and one
        // carries FLAG_ONGOING_EVENT, so the count rises by 1.
        assertEquals(before + 1, list.getAdapter().getItemCount());

        // The row's swipe labels stay outside it until a drag pulls one in: "Open" from the left.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(area.getElementView());
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        View open = row.findViewById(R.id.open), delete = row.findViewById(R.id.delete);
        // Before any drag the open label ends at or left of x = 0 and the delete label starts at
        // or past the row's right edge.
        assertTrue(open.getX() + open.getWidth() <= 0 && delete.getX() >= row.getWidth());
        // A down at x = 100 and moves to 110 and 130 drag right by 30, so the open label's right
        // edge is expected at 30 and delete stays hidden.
        for (int x : new int[]{100, 110, 130}) {
            MotionEvent event = MotionEvent.obtain(0, 0, x == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 10, 0);
            row.dispatchTouchEvent(event);
        }
        assertEquals(30, open.getX() + open.getWidth(), 0.5f);
        assertTrue(delete.getX() >= row.getWidth());

        // Removing package com.example.chat with id 7 drops the row and restores the baseline.
        monitor.onNotificationRemoved(posted("com.example.chat", 7, "Alice", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void theSystemsNotificationsShowOnConnectAndTheCleanButtonCancelsAndEmptiesThem() {
        PreferenceHelper.putString("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "[\"com.example.chat\"]");
        NotificationArea area = new NotificationArea(RuntimeEnvironment.getApplication());
        RecyclerView list = (RecyclerView) area.getElementView().findViewById(R.id.notification_list);
        shadowOf(Looper.getMainLooper()).idle();
        int before = list.getAdapter().getItemCount();

        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        // The notification is put in the shadow's active list before onListenerConnected, so it
        // can be picked up only through the connect path.
        shadowOf(monitor).addActiveNotification(posted("com.example.chat", 7, "Alice", 0));
        monitor.onListenerConnected();
        // One second of looper time lets the connect work reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before + 1, list.getAdapter().getItemCount());

        // The clean button must both cancel the notifications at the system, leaving none active,
        // and return the area to its baseline count.
        area.getElementView().findViewById(R.id.iv_notification_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, monitor.getActiveNotifications().length);
        assertEquals(before, list.getAdapter().getItemCount());
    }
}
