package com.yy.only.base.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.service.LockerService;

import app.install.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseOtherLockScreenEntryActivityTest {

    @Test
    public void turningAutoDisableOffGivesTheSystemLockBack() {
        ThemeManager.applyTheme("ink");
        Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        BaseApplication app = BaseApplication.getInstance();
        app.updateKeyguard();
        assertFalse(shadowOf(app.keyguardLock).isEnabled());

        CloseOtherLockScreenEntryActivity activity =
                Robolectric.buildActivity(CloseOtherLockScreenEntryActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.keyguardLock).isEnabled());
    }
}
