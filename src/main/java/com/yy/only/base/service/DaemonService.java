package com.yy.only.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A sticky companion of LockerService, restarted on every TIME_TICK and at boot; each start
 * makes sure LockerService runs (a running LockerService just gets another start command).
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent lockerIntent = new Intent(this, LockerService.class);
        lockerIntent.putExtra(LockerService.shouldStartForegroundKey, true);
        try {
            startService(lockerIntent);
        } catch (Exception e) {
            // From O on a background start may be refused; FakeService brings it back then.
            e.printStackTrace();
        }
        return START_STICKY;
    }
}
