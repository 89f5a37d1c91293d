package app.push;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the notifications shown on the lock screen (the system's, from NotificationMonitor, and
 * the app's own pushes) and tells the listeners (the notification areas) of every change, on the
 * main thread. A listener added later first receives the items already held.
 */
public class NotificationManager2 {

    public interface NotificationListener {
        void onNotificationAdded(NotificationItem item);

        void onNotificationRemoved(NotificationItem item);

        void onNotificationRemovedById(String pkg, int id);
    }

    private static final NotificationManager2 instance = new NotificationManager2();

    private final List<NotificationItem> items = new ArrayList<NotificationItem>();
    private final List<NotificationListener> listeners = new ArrayList<NotificationListener>();
    private Handler handler;

    public static NotificationManager2 getInstance() {
        return instance;
    }

    public synchronized void init() {
        handler = new Handler(Looper.getMainLooper());
        items.clear();
    }

    /**
     * Ongoing (not clearable) notifications are not shown. A repost with the same package and id
     * replaces the held one. Returns whether the item was taken.
     */
    public synchronized boolean add(NotificationItem item) {
        if (item == null) {
            return false;
        }
        Notification notification = item.getNotification();
        if (item.getType() == 0 && notification != null
                && (notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) != 0) {
            return false;
        }
        NotificationItem old = find(item.getPackageName(), item.getId());
        if (old != null) {
            items.remove(old);
        }
        items.add(item);
        for (final NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            notifyAdded(listener, item);
        }
        return true;
    }

    public synchronized boolean remove(NotificationItem item) {
        if (item == null) {
            return false;
        }
        final NotificationItem old = find(item.getPackageName(), item.getId());
        if (old == null) {
            return false;
        }
        items.remove(old);
        for (final NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationRemoved(old);
                }
            });
        }
        return true;
    }

    public synchronized void removeItem(final String pkg, final int id) {
        NotificationItem old = find(pkg, id);
        if (old != null) {
            items.remove(old);
        }
        for (final NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationRemovedById(pkg, id);
                }
            });
        }
    }

    /**
     * Forgets the held items, before the monitor adds the active notifications again.
     */
    public synchronized void reset() {
        items.clear();
    }

    public synchronized void addListener(NotificationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            for (NotificationItem item : items) {
                notifyAdded(listener, item);
            }
        }
    }

    public synchronized void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands every held item to the listeners again (they replace rows of the same id).
     */
    public synchronized void refresh() {
        for (NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            for (NotificationItem item : items) {
                notifyAdded(listener, item);
            }
        }
    }

    private NotificationItem find(String pkg, int id) {
        for (NotificationItem n : items) {
            if (n.getId() == id && n.getPackageName().equals(pkg)) {
                return n;
            }
        }
        return null;
    }

    private void notifyAdded(final NotificationListener listener, final NotificationItem item) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onNotificationAdded(item);
            }
        });
    }

    private void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
