package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.yy.only.base.activity.LockScreenActivity;
import com.yy.only.diy.model.ThemePackageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import app.install.ThemeManager;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    /**
     * With a theme applied and a password set, the lock window shows the theme's stage with its
     * lock and the companion activity; a wrong password keeps it, the right one dismisses it.
     */
    @Test
    public void lockWindowStaysOnWrongPasswordAndGoesOnRightOne() throws Exception {
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t300");
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(ThemeInstallerTest.makePackage("t300")), 0));
        ThemeManager.applyTheme("t300");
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
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        window.onPasswordEntered("9999");
        assertTrue(manager.isShowing());
        window.onPasswordEntered("0124");
        assertFalse(manager.isShowing());
        manager.invalidateLockScreen(false);
    }
}
