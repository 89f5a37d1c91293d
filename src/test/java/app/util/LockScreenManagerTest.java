/*
 * Tests LockScreenManager's window and its companion LockScreenActivity on theme t300, which
 * applyTheme installs from ThemeInstallerTest.makePackage and applies. Each test clears the static
 * instance first, so getInstance builds a fresh manager, and ends with
 * invalidateLockScreen(false). The first test enters passwords into the window, and the second
 * taps the companion page's report button three times.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.yy.only.base.activity.HelpActivity;
import com.yy.only.base.activity.LockScreenActivity;
import com.yy.only.base.activity.MaskActivity;
import com.yy.only.diy.model.ThemePackageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;

import app.install.ThemeManager;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    /**
     * With a theme applied and a password set, the lock window shows the theme's stage with its
     * lock and the companion activity; a wrong password keeps it, the right one dismisses it
     * and plays the unlock sound.
     */
    public static void applyTheme() throws Exception {
        // Installs t300 with category 0 and makes it the applied theme that the lock window shows.
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t300");
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(ThemeInstallerTest.makePackage("t300")), 0));
        ThemeManager.applyTheme("t300");
    }

    @Test
    public void lockWindowStaysOnWrongPasswordAndGoesOnRightOne() throws Exception {
        applyTheme();
        // The password is compared with what is entered below: "9999" keeps the window, "0124"
        // dismisses it. Lock element type 32 is chosen here, and the window's current element must
        // report the same type.
        PasswordUtils.setPassword("0124");
        DiyLauncher.setCurrentLockElementType(32);
        LockScreenManager.instance = null;
        LockScreenManager manager = LockScreenManager.getInstance();

        manager.showLockScreen();
        assertTrue(manager.isShowing());
        LockScreenWindow window = manager.lockScreen;
        assertTrue(window.isShown());
        assertEquals(32, window.currentElement.getElementType());
        Application app = RuntimeEnvironment.getApplication();
        // Showing the window also starts LockScreenActivity from the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        window.onPasswordEntered("9999");
        assertTrue(manager.isShowing());
        // Gives every data source 300 ms of media with no preparation delay, so the shadow player
        // has media info for the unlock sound's source. After the right password, that player must
        // have a data source set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        window.onPasswordEntered("0124");
        assertFalse(manager.isShowing());
        assertNotNull(shadowOf(window.soundPlayer).getDataSource());
        manager.invalidateLockScreen(false);
    }

    /**
     * The companion page's report button, shown when the lock window can't be drawn, asks twice
     * for the overlay permission through the settings guide, then opens the help on floating windows.
     */
    @Test
    public void reportAsksTwiceForTheOverlayPermissionThenOpensTheHelp() throws Exception {
        applyTheme();
        LockScreenManager.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // Each round shows the window, builds the companion page from the intent just started, and
        // taps report, which hides the window. Rounds 0 and 1 open MaskActivity and finish the
        // page, and round 2 opens HelpActivity with the question "float".
        for (int i = 0; i < 3; i++) {
            LockScreenManager.getInstance().showLockScreen();
            Intent started = shadowOf(app).getNextStartedActivity();
            LockScreenActivity page = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
            page.reportView.performClick();
            assertFalse(LockScreenManager.getInstance().isShowing());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (i < 2) {
                assertEquals(MaskActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(page.isFinishing());
            } else {
                assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("float", next.getStringExtra("KEY_HELP_QUESTION"));
            }
        }
        LockScreenManager.getInstance().invalidateLockScreen(false);
    }
}
