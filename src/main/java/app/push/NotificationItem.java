/*
 * Holds one lock-screen row, either copied from a StatusBarNotification or filled in by the caller
 * for the app's own pushes. Title, text and large icon are read lazily from the held
 * Notification's extras, and every read tolerates a missing notification. The package name and id
 * are what NotificationManager2 matches on to replace or remove a row.
 */
package app.push;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import com.yy.only.base.notification.PushModel;

/**
 * One row of the lock-screen notification area. Type (state) 0 is a system notification, 1 the
 * notification-permission prompt, 2 a pushed news item, 3 a news card, 4 an ad.
 */
public class NotificationItem {
    private int id;
    private int type;
    /**
     * Starts empty rather than null so that package comparisons on app-built items, which have no
     * system package, do not need a null check.
     */
    private String packageName = "";
    private String tag;
    private String key;
    private long postTime;
    private Notification notification;
    private PushModel pushModel;

    /**
     * A null notification makes an item of the app's own (push) that the caller fills in.
     */
    public NotificationItem(StatusBarNotification sbn) {
        // Defaults to the time of construction, then is replaced by the system's post time when a
        // StatusBarNotification is given.
        postTime = System.currentTimeMillis();
        if (sbn != null) {
            id = sbn.getId();
            packageName = sbn.getPackageName();
            tag = sbn.getTag();
            key = sbn.getKey();
            postTime = sbn.getPostTime();
            notification = sbn.getNotification();
        }
    }

    public static NotificationItem createPermissionItem() {
        // The prompt has no notification, so it keeps id 0 and an empty package, and its title and
        // content read as empty strings.
        NotificationItem item = new NotificationItem(null);
        item.setState(1);
        return item;
    }

    public int getType() {
        return type;
    }

    public void setState(int state) {
        type = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public long getPostTime() {
        return postTime;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public PushModel getPushModel() {
        return pushModel;
    }

    public void setPushModel(PushModel pushModel) {
        this.pushModel = pushModel;
    }

    public String getTitle() {
        return getExtraText(Notification.EXTRA_TITLE);
    }

    public String getContent() {
        return getExtraText(Notification.EXTRA_TEXT);
    }

    /**
     * The notification's large icon, when it carries one as a bitmap.
     */
    public Bitmap getIcon() {
        if (notification == null) {
            return null;
        }
        // Only a Bitmap is returned; any other parcelable stored under the large-icon key, such as
        // an Icon, gives null.
        Parcelable icon = notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON);
        return icon instanceof Bitmap ? (Bitmap) icon : null;
    }

    private String getExtraText(String name) {
        // A missing notification, missing extras or an absent value all read as an empty string,
        // so callers can set the text directly.
        if (notification == null || notification.extras == null) {
            return "";
        }
        CharSequence text = notification.extras.getCharSequence(name);
        // toString drops any styling spans the text carried.
        return text == null ? "" : text.toString();
    }
}
