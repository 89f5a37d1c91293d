package app.push;

/**
 * Counts the app notifications shown on the lock screen since the last clear.
 */
public class NotificationCounter {
    private static final NotificationCounter instance = new NotificationCounter();

    private int count;

    public static NotificationCounter getInstance() {
        return instance;
    }

    public synchronized void onNotificationAdded() {
        count++;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void clear() {
        count = 0;
    }
}
