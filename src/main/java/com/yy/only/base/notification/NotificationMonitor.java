/*
 * Mirrors the status bar's notifications into the NotificationManager2 singleton and cancels
 * notifications on request. Posted and removed events are turned into NotificationItem objects by
 * toItem and passed to the singleton on the handler's thread. When the listener connects, a
 * delayed resync resets the singleton and adds every active notification. The connected flag, set
 * on connect and cleared on unbind or destroy, gates both the resync and the cancel commands,
 * which arrive as local broadcasts carrying a command extra.
 */
package com.yy.only.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import app.push.NotificationItem;
import app.push.NotificationManager2;
import app.util.Logger;

public class NotificationMonitor extends NotificationListenerService {

    public boolean connected;
    public CommandReceiver receiver = new CommandReceiver();
    /**
     * Handler() binds to the looper of the thread that builds the service, the main thread, so all
     * updates to the store run there in the order they were posted.
     */
    public Handler handler = new Handler();

    public NotificationMonitor() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Logger.log("NotificationMonitor onCreate");
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NOTIFICATION_MONITOR");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        Logger.log("NotificationMonitor onDestroy");
        connected = false;
        LocalBroadcastManager.getInstance(NotificationMonitor.this).unregisterReceiver(
                receiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("NotificationMonitor onUnbind");
        connected = false;
        return super.onUnbind(intent);
    }
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        Log.d("NotificationMonitor", "onNotificationPosted: ");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The add result is used only to decide whether to log.
                if (NotificationManager2.getInstance().add(toItem(sbn))) {
                    Logger.log("onNotificationPosted" + sbn.toString());
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (NotificationManager2.getInstance().remove(toItem(sbn))) {
                    Logger.log("onNotificationRemoved" + sbn.toString());
                }
            }
        });
    }

    @Override
    public void onListenerConnected() {
        Logger.log("NotificationMonitor onListenerConnected");
        super.onListenerConnected();
        // Set before the resync is scheduled, because the delayed task checks it.
        connected = true;
        addAllActiveNotifications();
    }

    public final void addAllActiveNotifications() {
        // Runs 1000 ms later; if the listener has disconnected by then, connected is false and
        // nothing changes. reset runs before the adds, so the store is rebuilt from the current
        // active set.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (connected) {
                        StatusBarNotification[] statusBarNotifications =
                                getActiveNotifications();
                        NotificationManager2 notificationManager =
                                NotificationManager2.getInstance();
                        notificationManager.reset();
                        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                            if (notificationManager.add(toItem(statusBarNotification))) {
                                Logger.log("Notification:" + statusBarNotification.toString() + " " +
                                        statusBarNotification.getNotification().tickerText);
                            }
                        }
                        Logger.log("NotificationMonitor addAll success, message count:" +
                                statusBarNotifications.length);
                    }
                } catch (Exception ex) {
                    // Any exception stops the remaining adds and is only printed.
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the monitor's own action is handled; anything else is ignored.
            if (intent == null || intent.getAction() == null ||
                    !intent.getAction().equals("ACTION_NOTIFICATION_MONITOR")) {
                return;
            }
            String command = intent.getStringExtra("EXTRA_KEY_COMMAND");
            try {
                if (TextUtils.equals(command, "COMMAND_CANCEL_ONE")) {
                    Logger.log("cancel_one");
                    String pkg = intent.getStringExtra("EXTRA_KEY_PKG");
                    String tag = intent.getStringExtra("EXTRA_KEY_TAG");
                    String key = intent.getStringExtra("EXTRA_KEY");
                    // Integer.MAX_VALUE is used when the id extra is missing.
                    int id = intent.getIntExtra("EXTRA_KEY_ID",
                            Integer.MAX_VALUE);
                    // Cancels go through only while connected; at other times the command is
                    // dropped.
                    if (connected) {
                        // Before LOLLIPOP, a notification is cancelled by package, tag and id.
                        // From LOLLIPOP on, it is cancelled by key.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(pkg, tag, id);
                        } else {
                            cancelNotification(key);
                        }
                    }
                } else if (TextUtils.equals(command, "COMMAND_CANCEL_ALL")) {
                    Logger.log("cancel_all");
                    if (connected) {
                        cancelAllNotifications();
                    }
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                // A SecurityException from a cancel call is logged, so the receiver does not
                // crash.
                Logger.error(se.getMessage());
            }
        }
    }

    /**
     * Returns null for a null sbn, and that null is passed on to add or remove as is; otherwise
     * the item carries the sbn and its id.
     */
    public final NotificationItem toItem(StatusBarNotification sbn) {
        if (sbn == null) {
            return null;
        }
        NotificationItem item = new NotificationItem(sbn);
        item.setId(sbn.getId());
        return item;
    }
}
