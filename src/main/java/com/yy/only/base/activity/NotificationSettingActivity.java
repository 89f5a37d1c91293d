/*
 * Builds the notification settings screen from switch rows and one link row stacked in a
 * container; each switch starts from a saved preference and writes back on change. Turning on the
 * lock-screen notification switch needs notification listener access. If requesting it does not
 * give access, the switch is turned back off and a flag is set so that onResume re-reads the real
 * access state. The link row opens NotificationAppSelectionActivity, and the news push switch also
 * refreshes NotificationPushManager.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.yy.only.base.R;

import app.theme.PreferenceHelper;
import app.push.NotificationPushManager;
import app.ui.settings.ArrowItem;
import app.ui.settings.SwitchItem;
import app.ui.titlebar.TitleBarHelper;
import app.util.PermissionUtils;

public class NotificationSettingActivity extends Activity {
    /**
     * Set when enabling the notification switch could not get listener access; it is cleared again
     * after a later enable that succeeds.
     */
    public boolean shouldRefreshSwitch;
    public SwitchItem notificationAreaSwitch;

    public NotificationSettingActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shortcut_setting);
        TitleBarHelper.setupTitleBar(this, getString(R.string.message_notification));

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        SwitchItem.SwitchItemBuilder switchItemBuilder = new SwitchItem.SwitchItemBuilder(this);
        switchItemBuilder.setTitle(getString(R.string.message_notification_switch));
        switchItemBuilder.setSummary(getString(R.string.display_message_notification_in_lockscreen));
        switchItemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                // Turning the switch off skips the permission request and simply stores false.
                if (checked) {
                    // Without notification access the switch stays off; re-check it in onResume
                    boolean enableNotificationListener = PermissionUtils.requestNotificationPermission(
                            NotificationSettingActivity.this);
                    // When access is missing, setChecked(false) flips the button, so this listener
                    // runs again with checked false and stores false; the outer call then stores
                    // false again.
                    checkBox.setChecked(enableNotificationListener);
                    shouldRefreshSwitch = !enableNotificationListener;
                }
                // Stores the button's actual state after the adjustment above, not the raw checked
                // argument.
                PreferenceHelper.putBoolean("PREFS_KEY_SHOW_NOTIFICATION_AREA", checkBox.isChecked());
            }
        });
        notificationAreaSwitch = switchItemBuilder.build(container);
        // With no saved value, the switch starts on only if listener access is already enabled.
        notificationAreaSwitch.setChecked(PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_NOTIFICATION_AREA",
                PermissionUtils.isNotificationListenerEnabled(this)));

        ArrowItem.ArrowItemBuilder arrowItemBuilder = new ArrowItem.ArrowItemBuilder(this);
        arrowItemBuilder.setTitle(getString(R.string.selected_applications));
        arrowItemBuilder.setSummary(getString(R.string.select_app_need_to_display_notification));
        arrowItemBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen where the apps whose notifications appear are chosen.
                Intent intent = new Intent(NotificationSettingActivity.this, NotificationAppSelectionActivity.class);
                startActivity(intent);
            }
        });
        arrowItemBuilder.build(container);

        switchItemBuilder = new SwitchItem.SwitchItemBuilder(this);
        switchItemBuilder.setTitle(getString(R.string.privacy_protection));
        switchItemBuilder.setSummary(getString(R.string.only_show_notification_count));
        switchItemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                PreferenceHelper.putBoolean("PREFS_KEY_SHOW_NOTIFICATION_NUM_ONLY", checked);
            }
        });
        // Privacy mode (showing only the notification count) is off unless it was saved as on.
        switchItemBuilder.build(container).setChecked(
                PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_NOTIFICATION_NUM_ONLY", false));

        switchItemBuilder = new SwitchItem.SwitchItemBuilder(this);
        switchItemBuilder.setTitle(getString(R.string.auto_light));
        switchItemBuilder.setSummary(getString(R.string.auto_light_screen_new_notification));
        switchItemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                PreferenceHelper.putBoolean("PREFS_KEY_TURN_SCREEN_ON_WHEN_NOTIFICATION_PUSHED", checked);
            }
        });
        // Lighting the screen for new notifications is on unless it was saved as off.
        switchItemBuilder.build(container).setChecked(PreferenceHelper.getBoolean2(
                "PREFS_KEY_TURN_SCREEN_ON_WHEN_NOTIFICATION_PUSHED", true));

        switchItemBuilder = new SwitchItem.SwitchItemBuilder(this);
        switchItemBuilder.setTitle(getString(R.string.news_notification_push));
        switchItemBuilder.setSummary(getString(R.string.news_notification_push_desc));
        switchItemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                PreferenceHelper.putBoolean("PREFS_KEY_NEWS_NOTIFICATION_PUSH", checked);
                // The push manager is refreshed right after the preference is written, so it sees
                // the new value.
                NotificationPushManager.getInstance().refresh(getBaseContext());
            }
        });
        switchItemBuilder.build(container).setChecked(PreferenceHelper.getBoolean2("PREFS_KEY_NEWS_NOTIFICATION_PUSH",
                true));
    }

    @Override
    public void onResume() {
        // Re-reads listener access after a failed enable, so access granted while the user was
        // away shows the switch on.
        if (shouldRefreshSwitch) {
            boolean checked = PermissionUtils.isNotificationListenerEnabled(this);
            notificationAreaSwitch.setChecked(checked);
        }
        super.onResume();
    }
}
