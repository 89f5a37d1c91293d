/*
 * Finishes the hosting activity without a transition animation when the user-unlock action
 * arrives; the cast requires the receiver to be registered with an Activity as its context.
 */
package com.yy.only.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.only.base.R;

public class UserUnLockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.yy.only.ACTION_UNLOCK_BY_USER")) {
            Activity activity = (Activity) context;
            activity.finish();
            activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        }
    }
}
