/*
 * Robolectric tests of what happens after boot and while the lock service runs. A boot broadcast
 * starts FakeService. Running FakeService's start command leaves a start of LockerService, which
 * must not stop itself and must hold the foreground notification id that FakeService publishes.
 * With the auto launch preference off, the boot starts nothing. With a theme installed and
 * applied, a screen-off while an alarm rings leaves the lock screen hidden, and it shows once the
 * alarm is done.
 */
package com.yy.only.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.os.Looper;

import com.yy.only.base.R;
import com.yy.only.base.receiver.BootBroadcastReceiver;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;
import app.util.LockScreenManager;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    /**
     * Drains the shadow's queue of started services until it finds an intent for the given class,
     * so starts of other services ahead of it are used up and lost; null once the queue is empty.
     */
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
        // Earlier starts, such as any from application setup, are cleared so only the boot's
        // starts are searched.
        shadowApp.clearStartedServices();

        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent fake = nextStarted(shadowApp, FakeService.class);
        assertNotNull(fake);
        // Runs the service's create and a start command with flags 0 and start id 1, as the system
        // would after the start above.
        Robolectric.buildService(FakeService.class, fake).create().startCommand(0, 1);

        Intent locker = nextStarted(shadowApp, LockerService.class);
        assertNotNull(locker);
        LockerService service = Robolectric.buildService(LockerService.class, locker).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // An equal id means LockerService is in the foreground under the same notification id that
        // FakeService publishes.
        assertEquals(FakeService.foregroundId, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void bootWithAutoLaunchOffStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The preference is keyed by a string resource, and it is set before the boot broadcast is
        // sent.
        PreferenceHelper.putBoolean(app.getString(R.string.enable_auto_launch), false);
        shadowApp.clearStartedServices();

        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, nextStarted(shadowApp, FakeService.class));
    }

    @Test
    public void screenOffShowsTheLockScreenButWaitsForARingingAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t400");
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(ThemeInstallerTest.makePackage("t400")), 0));
        ThemeManager.applyTheme("t400");
        // Clears the shared manager kept from earlier tests before the service is created.
        LockScreenManager.instance = null;
        // Only create() is run, so the service's reaction to the broadcasts below is what is
        // checked.
        Robolectric.buildService(LockerService.class).create();

        // The alarm alert is sent first, so the screen-off below arrives while the alarm is
        // ringing.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the queued broadcasts before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockScreenManager.getInstance().isShowing());

        // The alarm ending is what lets the held-back lock screen show.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockScreenManager.getInstance().isShowing());
        LockScreenManager.getInstance().invalidateLockScreen(false);
    }
}
