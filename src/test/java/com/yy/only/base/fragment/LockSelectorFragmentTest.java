/*
 * Hosts LockSelectorFragment in a bare FragmentActivity and checks its grid and its blur switch.
 * The first test skips the grid's header cells so that the clicks hit the first and second items.
 * The first item clears a stored password and records selector type 4; the second starts
 * LockDiyActivity with element type 36. The second test shows the lock screen through
 * LockScreenManager before and after the blur checkbox is clicked, and compares whether its stage
 * has a blur background element.
 */
package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.yy.only.base.activity.LockDiyActivity;

import app.util.DiyLauncher;
import app.util.LockScreenManager;
import app.util.LockScreenManagerTest;
import app.util.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockSelectorFragmentTest {

    @Test
    public void noPasswordClearsItAndTextLockOpensItsEditor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LockSelectorFragment fragment = new LockSelectorFragment();
        // commitNow attaches the fragment synchronously, so gridView exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PasswordUtils.setPassword("1234");
        // Items start after the header cells, which are header count times column count; for
        // example, one header in 3 columns puts the first item at position 3.
        int headerCells = fragment.gridView.getHeaderViewCount() * fragment.gridView.getColumnCount();

        fragment.gridView.performItemClick(null, headerCells, 0);
        assertFalse(PasswordUtils.hasPassword());
        assertEquals(4, DiyLauncher.getLockElementSelectorType());

        fragment.gridView.performItemClick(null, headerCells + 1, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockDiyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(36, editor.getIntExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 0));
    }

    @Test
    public void theBlurSwitchTakesTheBlurOffTheLockScreensBackground() throws Exception {
        // A theme is applied and the singleton reset, so the manager built next reads that theme.
        LockScreenManagerTest.applyTheme();
        LockScreenManager.instance = null;
        LockScreenManager manager = LockScreenManager.getInstance();
        manager.showLockScreen();
        assertNotNull(manager.lockScreen.stage.findBlurBackgroundElement());
        // The lock screen is dismissed before the setting changes and shown again after it, so the
        // second stage is built with the new setting.
        manager.dismissLockScreen("");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LockSelectorFragment fragment = new LockSelectorFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Clicking the checkbox turns the blur off, so the rebuilt stage must have no blur
        // background element.
        fragment.backgroundBlurCheckBox.performClick();
        manager.showLockScreen();
        assertNull(manager.lockScreen.stage.findBlurBackgroundElement());
        manager.invalidateLockScreen(false);
    }
}
