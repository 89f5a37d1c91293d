/*
 * Settings screen for the lock-screen shortcut panel, built from three switches and one arrow row
 * stacked in a container. Each switch saves its state to PreferenceHelper and cascades: turning
 * the panel off disables and unchecks the lower switches, turning the list off hides the recommend
 * and manual rows, and turning recommend on needs usage-access permission. Initial checked states
 * are applied only after all four rows exist, because the listeners refer to rows that are built
 * after them. A permission request that did not report success is checked again in onResume.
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
import app.ui.settings.ArrowItem;
import app.ui.settings.SwitchItem;
import app.ui.titlebar.TitleBarHelper;
import app.util.PermissionUtils;

public class ShortcutSettingActivity extends Activity {
    public SwitchItem panelToggle;
    public SwitchItem shortcutListToggle;
    public SwitchItem recommendToggle;
    public ArrowItem manualToggle;
    /**
     * Set when recommend was switched on but the permission request returned false; onResume reads
     * and clears it.
     */
    public boolean autoSelectPending;

    public ShortcutSettingActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shortcut_setting);
        TitleBarHelper.setupTitleBar(this, getResources().getString(R.string.shortcut_panel));
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        SwitchItem.SwitchItemBuilder builder = new SwitchItem.SwitchItemBuilder(this);
        builder.setTitle(getString(R.string.show_shortcut_panel));
        builder.setSummary(getString(R.string.show_shortcut_panel_in_lockscreen));
        builder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is written first, then the dependent rows are enabled or disabled
                // to match.
                PreferenceHelper.putBoolean("PREFS_KEY_SHOW_TOOL_PANEL", b);
                shortcutListToggle.setItemEnabled(b);
                recommendToggle.setItemEnabled(b);
                manualToggle.setItemEnabled(b);
                // Only switching off unchecks the lower switches; switching on enables them again
                // but leaves them unchecked.
                if (b == false) {
                    shortcutListToggle.setChecked(false);
                    recommendToggle.setChecked(false);
                }
            }
        });
        panelToggle = builder.build(container);

        builder = new SwitchItem.SwitchItemBuilder(this);
        builder.setTitle(getString(R.string.show_shortcut_panel_in_panel_bottom));
        builder.setSummary(getString(R.string.support_quickly_open_the_common_application));
        builder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceHelper.putBoolean("PREFS_KEY_SHOW_SHORTCUT_LIST", b);
                recommendToggle.setItemEnabled(b);
                manualToggle.setItemEnabled(b);
                if (b == false) {
                    recommendToggle.setChecked(false);
                    // With the list off, recommend is unchecked and both dependent rows are
                    // hidden; switching on shows them both again.
                    recommendToggle.hide();
                    manualToggle.hide();
                } else {
                    recommendToggle.show();
                    manualToggle.show();
                }
            }
        });
        shortcutListToggle = builder.build(container);

        builder = new SwitchItem.SwitchItemBuilder(this);
        builder.setTitle(getString(R.string.show_recommend_shortcut));
        builder.setSummary("");
        builder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    boolean ret = PermissionUtils.requestUsageAccessPermission(ShortcutSettingActivity.this);
                    // The box follows the request's result, so a denied request flips it back off
                    // right away.
                    compoundButton.setChecked(ret);
                    if (ret) {
                        manualToggle.hide();
                    } else {
                        autoSelectPending = true;
                    }
                } else {
                    // Turning recommend off brings back the manual picker, since the app list is
                    // no longer chosen automatically.
                    manualToggle.show();
                }
                // Stores the box's actual state rather than b, so a denied request saves false.
                PreferenceHelper.putBoolean("PREFS_KEY_AUTO_SELECT_SHORTCUT_LIST",
                        compoundButton.isChecked());
            }
        });
        recommendToggle = builder.build(container);

        ArrowItem.ArrowItemBuilder builder1 = new ArrowItem.ArrowItemBuilder(this);
        builder1.setTitle(getString(R.string.show_manually_shortcut));
        builder1.setSummary("");
        builder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ShortcutSettingActivity.this,
                        ShortcutAppSelectionActivity.class));
            }
        });
        manualToggle = builder1.build(container);
        // Runs after every row is built, so the listeners fired by setChecked find all fields
        // assigned.
        panelToggle.setChecked(PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_TOOL_PANEL", true));
        boolean showList = PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_SHORTCUT_LIST", true);
        shortcutListToggle.setChecked(showList);
        boolean autoSelect = PreferenceHelper.getBoolean2(
                "PREFS_KEY_AUTO_SELECT_SHORTCUT_LIST",
                PermissionUtils.hasUsageStatsPermission(this));
        if (autoSelect) {
            // A stored true is checked against the permission again; if the request returns false,
            // recommend starts unchecked.
            autoSelect = PermissionUtils.requestUsageAccessPermission(this);
        }
        recommendToggle.setChecked(autoSelect);
        // For example, list on and autoSelect false shows both recommend and manual; list off
        // hides both whatever autoSelect is.
        if (showList) {
            recommendToggle.show();
            if (autoSelect) {
                manualToggle.hide();
            } else {
                manualToggle.show();
            }
        } else {
            recommendToggle.hide();
            manualToggle.hide();
        }
    }

    @Override
    public void onResume() {
        // Once a request is left pending, the next resume sets the recommend box to the current
        // permission state.
        if (autoSelectPending) {
            autoSelectPending = false;
            boolean ret = PermissionUtils.hasUsageStatsPermission(this);
            recommendToggle.setChecked(ret);
        }
        super.onResume();
    }
}
