/*
 * Builds a settings screen of options for turning off other lock screens, adding rows to the
 * layout's container in a fixed order. The rows are an auto-disable checkbox, a manual-disable
 * entry and, on the Chinese channel only, an entry for third-party lock screens. The checkbox
 * state is kept in a shared preference, and each change is announced by broadcast. The other rows
 * launch system settings or another activity, and the feedback link opens the feedback screen and
 * closes this one.
 */
package com.yy.only.base.activity;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.yy.only.base.R;
import com.yy.only.base.view.OptionalClickbleComponentView;
import com.yy.only.base.view.OptionalClickbleComponentView.OptionalItemClickListener;
import com.yy.only.base.view.OptionalClickbleComponentView.Type;
import com.yy.only.base.view.TitleBar;

import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.util.LanguageUtil;
import app.util.RomUtil;
import app.util.SystemLockHelper;

public class CloseOtherLockScreenEntryActivity extends BasicActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_other_lockscreen_entry_view);
		TitleBar.setTitle(this, getString(R.string.disable_other_lock));

		// Rows are added only after setContentView, because populateOptions looks up the container
		// and feedback views by id.
		populateOptions();
	}

	public final void populateOptions() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.container);
		addAutoDisableSwitch(parent);
		addDisableManualItem(parent);
		if (LanguageUtil.isChineseChannel()) {
			addDisable3rdPartyItem(parent);
		}
		findViewById(R.id.feed_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFeedbackClicked(CloseOtherLockScreenEntryActivity.this);
			}
		});
	}

	public static void onFeedbackClicked(CloseOtherLockScreenEntryActivity activity) {
		activity.openFeedback();
	}

	public final void openFeedback() {
		Intent intent = new Intent();
		intent.setClass(this, FeedbackActivity.class);
		// Index 4 goes under the key the feedback screen takes for its spinner selection, and
		// finish() then drops this screen from the back stack.
		intent.putExtra("KEY_OF_SPINNER_INDEX", 4);
		startActivity(intent);
		finish();
	}

	public final void addAutoDisableSwitch(LinearLayout parent) {
		final OptionalClickbleComponentView autoDisableItem = new OptionalClickbleComponentView(this,
				Type.CHECKBOX, getString(R.string.auto_disable_system_lock_title),
				getString(R.string.auto_disable_system_lock_summary));
		// Starts checked when the preference has never been written.
		autoDisableItem.setChecked(PreferenceHelper.getBoolean2("PREFERENCE_AUTO_DISABLE_SYSTEM_LOCK", true));
		autoDisableItem.setItemClickListener(new OptionalItemClickListener() {
			@Override
			public void onSelected(Object data) {
				// The broadcast lets other components react to the toggle, and the preference then
				// stores the checkbox's current state.
				Intent intent = new Intent("com.yy.only.ACTION_AUTO_DISABLE_SYSTEM_LOCK_STATUS_CHANGED");
				sendBroadcast(intent);
				PreferenceHelper.putBoolean("PREFERENCE_AUTO_DISABLE_SYSTEM_LOCK",
						autoDisableItem.isChecked());
			}
		});
		parent.addView(autoDisableItem);
	}

	public final void addDisableManualItem(LinearLayout parent) {
		OptionalClickbleComponentView disableTip = new OptionalClickbleComponentView(this, Type.SHARP,
				getString(R.string.disable_system_lock_manual), null);
		disableTip.setItemClickListener(new OptionalItemClickListener() {

			@Override
			public void onSelected(Object data) {
				EventReporter.reportEvent("disable_system_lock");
				// On MIUI the developer settings are opened through the helper. Elsewhere the
				// standard set-new-password action lets the user change or remove the system lock.
				if (RomUtil.isMiui()) {
					SystemLockHelper.openDevSettings(CloseOtherLockScreenEntryActivity.this);
				} else {
					try {
						Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		parent.addView(disableTip);
	}

	public final void addDisable3rdPartyItem(LinearLayout parent) {
		OptionalClickbleComponentView disable3rdPartyItem = new OptionalClickbleComponentView(this, Type.SHARP,
				getString(R.string.disable_3rd_lock), null);
		disable3rdPartyItem.setItemClickListener(new OptionalItemClickListener() {
			@Override
			public void onSelected(Object data) {
				Intent intent = new Intent(CloseOtherLockScreenEntryActivity.this, CloseOtherLockScreenActivity.class);
				startActivity(intent);
			}
		});
		parent.addView(disable3rdPartyItem);
	}
}
