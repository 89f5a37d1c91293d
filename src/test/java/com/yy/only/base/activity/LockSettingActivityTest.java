/*
 * Exercises the lock settings screen through its SwitchItem rows, which findSwitch locates by
 * title text within a settings container. One test flips the status bar switch twice and checks
 * that the stored preference follows each click. The other installs and applies a theme and starts
 * LockerService. It then turns the lock switch off and checks that a screen-off broadcast shows no
 * lock screen.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.service.LockerService;
import com.yy.only.diy.model.ThemePackageModel;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;
import app.util.LockScreenManager;
import app.ui.settings.SwitchItem;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    @Test
    public void theStatusBarSwitchChangesWhatTheLockScreenReads() {
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        String key = activity.getString(R.string.allow_notification_permission);
        SwitchItem statusBar = findSwitch((ViewGroup) activity.findViewById(R.id.common_setting_container), key);
        // Reading the current value, with true as the default, lets the test work from whatever
        // state is stored. The first click must invert it and the second must restore it.
        boolean shown = PreferenceHelper.getBoolean2(key, true);

        statusBar.performClick();
        assertEquals(!shown, PreferenceHelper.getBoolean2(key, true));
        statusBar.performClick();
        assertEquals(shown, PreferenceHelper.getBoolean2(key, true));
    }

    @Test
    public void withTheLockTurnedOffTheScreenGoingOffShowsNoLockScreen() throws Exception {
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t402");
        // The package bytes come from ThemeInstallerTest.makePackage under the same id.
        // installTheme must report success before the theme can be applied.
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(ThemeInstallerTest.makePackage("t402")), 0));
        ThemeManager.applyTheme("t402");
        // Clearing the singleton makes getInstance build a fresh manager, so no showing state
        // carries over from another test.
        LockScreenManager.instance = null;
        Robolectric.buildService(LockerService.class).create();

        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        findSwitch((ViewGroup) activity.findViewById(R.id.basic_setting_container),
                activity.getString(R.string.enable_lock_fun)).performClick();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    static SwitchItem findSwitch(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child of the container is cast to SwitchItem, so a container holding any other
            // view type fails with ClassCastException. No matching title ends in an AssertionError
            // naming it.
            SwitchItem item = (SwitchItem) container.getChildAt(i);
            if (item.title.getText().toString().equals(title)) {
                return item;
            }
        }
        throw new AssertionError("no switch " + title);
    }
}
