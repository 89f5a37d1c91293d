/*
 * Acts on two broadcast actions: one clears the NotificationCounter, the other runs the
 * application's ContextInitializer with the received context, or does nothing when there is none.
 */
package com.yy.only.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.only.base.BaseApplication;

import app.install.ContextInitializer;
import app.push.NotificationCounter;

public class NNewsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("NNewsAlarmReceiver", "onReceive: " + action);
        // Any other action is ignored.
        if ("ACTION_CLEAR_LOCK_SCREEN_AD".equals(action)) {
            NotificationCounter.getInstance().clear();
        } else if ("ACTION_PUSH_NEWS".equals(action)) {
            ContextInitializer initializer = BaseApplication.getInstance().getSkinManager();
            if (initializer == null) {
                return;
            }
            initializer.init(context);
        }
    }

}
