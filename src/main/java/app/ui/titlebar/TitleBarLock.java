/*
 * Turns the system's user-present broadcast into a handler message. attach registers a single
 * receiver for it, and detach unregisters it. The Context given at construction holds the
 * registration, so detach must be called on the same object to release it.
 */
package app.ui.titlebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Watches the system lock while attached and tells the handler (message 1000) when the user has
 * unlocked it.
 */
public class TitleBarLock {
    public static final int MSG_UNLOCKED = 1000;

    private final Context context;
    private final Handler handler;
    private BroadcastReceiver receiver;

    public TitleBarLock(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void attach() {
        // Keeps a second receiver from being registered, since detach only knows about the one
        // held in the field.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.sendEmptyMessage(MSG_UNLOCKED);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public void detach() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
