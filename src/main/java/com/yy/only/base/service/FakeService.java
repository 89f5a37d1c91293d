package com.yy.only.base.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.yy.only.base.R;

/**
 * The entry that app start, boot and LockerService's own restart go through. It must go to the
 * foreground at once (it is started with startForegroundService from O on), then starts
 * LockerService asking it to stay in the foreground under the same notification id, and stops.
 */
public class FakeService extends Service {
    public static int foregroundId = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LockerService.createNotificationChannel(this);
        }
        Notification notification = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.appicon_48)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.foreground_tips))
                .setSound(null).build();
        startForeground(foregroundId, notification);

        Intent lockerIntent = new Intent(this, LockerService.class);
        lockerIntent.putExtra(LockerService.shouldStartForegroundKey, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(lockerIntent);
        } else {
            startService(lockerIntent);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
