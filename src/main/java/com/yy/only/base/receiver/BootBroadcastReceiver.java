/*
 * Brings the app's background services up in response to system broadcasts. On boot completed, the
 * enable_auto_launch setting decides the outcome. When it is on, the receiver records the allow
 * flag and starts both services. When it is off, it records the flag as false and broadcasts a
 * request to quit the lock service and activity. Any other action starts only the fake service,
 * and only if the flag stored at the last boot was true.
 */
package com.yy.only.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.yy.only.base.R;
import com.yy.only.base.service.DaemonService;
import com.yy.only.base.service.FakeService;

import app.theme.PreferenceHelper;
import app.util.Logger;

public class BootBroadcastReceiver extends BroadcastReceiver {

    public final void startFakeService(final Context context) {
        final Intent fakeServiceIntent = new Intent(context, FakeService.class);
        // From Android 8.0, a service started from the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(fakeServiceIntent);
        } else {
            context.startService(fakeServiceIntent);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.info("received boot message!");
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Logger.info("received boot message, action:" + action);
            }
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                boolean launch = PreferenceHelper.getBoolean2(context.getString(R.string.enable_auto_launch),
                        false);
                if (launch) {
                    PreferenceHelper.putBoolean("PREFERENCE_KEY_ALLOW_AUTO_LAUNCH", true);
                    startFakeService(context);
                    // A failure here is printed rather than thrown, so it cannot abort the
                    // receiver after the fake service has already started.
                    try {
                        context.startService(new Intent(context, DaemonService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PreferenceHelper.putBoolean("PREFERENCE_KEY_ALLOW_AUTO_LAUNCH", false);
                    context.sendBroadcast(new Intent("com.yy.only.ACTION_QUIT_LOCK_SERVICE_AND_ACTIVITY"));
                }
            } else if (PreferenceHelper.getBoolean2("PREFERENCE_KEY_ALLOW_AUTO_LAUNCH", false)) {
                startFakeService(context);
            }
        }
    }

}
