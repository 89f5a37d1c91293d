package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.yy.only.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.theme.PreferenceHelper;
import app.ui.settings.SwitchItem;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    @Test
    public void theStatusBarSwitchChangesWhatTheLockScreenReads() {
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        String key = activity.getString(R.string.allow_notification_permission);
        SwitchItem statusBar = findSwitch((ViewGroup) activity.findViewById(R.id.common_setting_container), key);
        boolean shown = PreferenceHelper.getBoolean2(key, true);

        statusBar.performClick();
        assertEquals(!shown, PreferenceHelper.getBoolean2(key, true));
        statusBar.performClick();
        assertEquals(shown, PreferenceHelper.getBoolean2(key, true));
    }

    static SwitchItem findSwitch(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            SwitchItem item = (SwitchItem) container.getChildAt(i);
            if (item.title.getText().toString().equals(title)) {
                return item;
            }
        }
        throw new AssertionError("no switch " + title);
    }
}
