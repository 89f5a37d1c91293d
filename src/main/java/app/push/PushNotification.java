/*
 * Subclasses set notification, pushModel and notificationId. show then posts the notification to
 * the system NotificationManager and records it in NotificationManager2 as a NotificationItem.
 * applyDefaults turns the model's "true"/other string flags into Notification default bits.
 * reportShown and applyDefaults do nothing while pushModel is null, and showNotification does
 * nothing while notification is null.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.notification.PushModel;

/**
 * Base for a pushed notification. Each instance adds itself to PushManager's listener list when it
 * is built, and stays there until PushManager.cancel removes the entries whose getId matches its
 * notificationId.
 */
public abstract class PushNotification implements PushManager.PushListener {

    public String json;
    public String content;
    public Context context;
    public Notification notification;
    public PushModel pushModel;
    /**
     * Serves both as the system notification id and as the listener id returned by getId, which is
     * what PushManager.cancel matches against.
     */
    public int notificationId;
    public String extra;
    public RemoteViews remoteViews;

    @Override
    public int getId() {
        return notificationId;
    }

    public PushNotification(Context context, String json, String content) {
        this.context = context;
        this.json = json;
        this.content = content;
        // Registration runs in the base constructor, before any subclass constructor body. Until a
        // subclass assigns notificationId, getId therefore returns 0.
        PushManager.getInstance().addListener(this);
    }

    public final void reportShown() {
        if (pushModel == null) {
            return;
        }
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        NotificationItem item = new NotificationItem(null);
        item.setId(notificationId);
        item.setPackageName(appContext.getPackageName());
        item.setNotification(notification);
        item.setPushModel(pushModel);
        item.setState(2);
        NotificationManager2.getInstance().add(item);
    }

    public final void showNotification() {
        if (notification == null) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notification);
    }

    public void show() {
        // The notification is posted first and recorded afterwards. Each step checks its own
        // field, so either one can run without the other.
        showNotification();
        reportShown();
    }

    public void applyDefaults(Notification notification) {
        if (pushModel == null) {
            return;
        }
        int flag = 0;
        // Only the exact string "true" sets a bit. Null, "TRUE" or "1" leave it off.
        if ("true".equals(pushModel.play_sound)) {
            flag |= Notification.DEFAULT_SOUND;
        }
        if ("true".equals(pushModel.play_vibrate)) {
            flag |= Notification.DEFAULT_VIBRATE;
        }
        if ("true".equals(pushModel.play_lights)) {
            flag |= Notification.DEFAULT_LIGHTS;
        }

        // When no flag is set, the notification's existing defaults are left untouched rather than
        // cleared. For example, play_sound "true" with the other two "false" gives defaults =
        // DEFAULT_SOUND.
        if (flag != 0) {
            notification.defaults = flag;
        }
    }
}
