package com.yy.only.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.yy.only.base.R;
import com.yy.only.base.receiver.BootBroadcastReceiver;

import app.theme.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    private static Intent nextStarted(ShadowApplication app, Class<?> service) {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void bootStartsTheLockServiceWhichStaysInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();

        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent fake = nextStarted(shadowApp, FakeService.class);
        assertNotNull(fake);
        Robolectric.buildService(FakeService.class, fake).create().startCommand(0, 1);

        Intent locker = nextStarted(shadowApp, LockerService.class);
        assertNotNull(locker);
        LockerService service = Robolectric.buildService(LockerService.class, locker).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(FakeService.foregroundId, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void bootWithAutoLaunchOffStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        PreferenceHelper.putBoolean(app.getString(R.string.enable_auto_launch), false);
        shadowApp.clearStartedServices();

        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, nextStarted(shadowApp, FakeService.class));
    }
}
