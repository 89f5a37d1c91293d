/*
 * Builds the lock settings screen. Two containers are filled with switch and arrow rows, and three
 * fixed buttons open the notification, weather and shortcut settings screens. Each switch reads
 * its starting state from PreferenceHelper under a key equal to its own title string and writes
 * back there on every change, so changing a title string also changes the stored key. Arrow rows
 * open further screens, and some also report an EventReporter event.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;

import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.ui.settings.ArrowItem;
import app.ui.settings.SwitchItem;
import app.ui.titlebar.TitleBarHelper;
import app.util.LanguageUtil;
import app.util.SecureQuestionHelper;

public class LockSettingActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting_layout);
		TitleBarHelper.setTitleRes(this, R.string.settings);
		initSettingViews();
		findViewById(R.id.btn_notification_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(NotificationSettingActivity.class);
			}
		});
		findViewById(R.id.btn_weather_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(WeatherSettingActivity.class);
			}
		});
		findViewById(R.id.btn_shortcut_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(ShortcutSettingActivity.class);
			}
		});
	}

	public final void initSettingViews() {
		LinearLayout basicSettingContainer = (LinearLayout) findViewById(R.id.basic_setting_container);
		LinearLayout commonSettingContainer = (LinearLayout) findViewById(R.id.common_setting_container);

		// basic setting
		addBasicSettings(basicSettingContainer);

		// common setting
		addCommonSettings(commonSettingContainer);
	}

	/**
	 * Adds four rows to the container, each through its builder's build call: the lock switch,
	 * lock permission, disabling other lock screens and the secure question.
	 */
	public final void addBasicSettings(LinearLayout basicSettingContainer) {
		// enable lock
		SwitchItem.SwitchItemBuilder itemBuilder = new SwitchItem.SwitchItemBuilder(this);
		itemBuilder.setTitle(getString(R.string.enable_lock_fun));
		itemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the lock off also broadcasts com.yy.only.ACTION_DISABLE_LOCK, while
				// turning it on sends no broadcast; the event is reported in both cases with the
				// new state.
				PreferenceHelper.putBoolean(
						getString(R.string.enable_lock_fun), isChecked);
				if (!isChecked) {
					Intent intent = new Intent("com.yy.only.ACTION_DISABLE_LOCK");
					sendBroadcast(intent);
				}
				EventReporter.reportEvent("enable_lock",
						"disable_lock",
						isChecked);
			}
		});
		// The switch starts on when no value is stored yet.
		itemBuilder.build(basicSettingContainer).setChecked(
				PreferenceHelper.getBoolean2(
						getString(R.string.enable_lock_fun), true));

		// lock permission
		ArrowItem.ArrowItemBuilder arrow = new ArrowItem.ArrowItemBuilder(this);
		arrow.setTitle(getString(R.string.set_lock_permission));
		arrow.setSummary(getString(R.string.diy_only_disappear_summary));

		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds for the Chinese channel only switch auto-fix off here, and other builds
				// open CompatibleSettingActivity; the click is counted either way.
				if (LanguageUtil.isChineseChannel()) {
					AutoFixActivity.setAutoFixEnabled(false);
				} else {
					openActivity(CompatibleSettingActivity.class);
				}
				EventReporter.reportEvent(
						"stewardSettingClickCount");
			}
		});
		arrow.build(basicSettingContainer);

		// disable other lock screen
		ArrowItem.ArrowItemBuilder arrow2 = new ArrowItem.ArrowItemBuilder(this);
		arrow2.setTitle(getString(R.string.disable_other_lock));
		arrow2.setSummary(getString(R.string.disable_other_lock_summary));
		arrow2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.reportEvent("close_other_lock");
				openActivity(CloseOtherLockScreenEntryActivity.class);
			}
		});
		arrow2.build(basicSettingContainer);

		// secure question
		final String title = getString(SecureQuestionHelper.isQuestionSet() ?
						R.string.reset_secure_quetion
						: R.string.setting_secure_quetion);
		ArrowItem.ArrowItemBuilder arrow3 = new ArrowItem.ArrowItemBuilder(this);
		arrow3.setTitle(title);
		arrow3.setSummary(getString(R.string.use_forget_password_unlock));
		arrow3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockSettingActivity.this, SecureQuetionActivity.class);
				// With a question already set, the screen opens to validate the password;
				// otherwise it opens to set one, with EXTRA_MUST_SET false.
				if (SecureQuestionHelper.isQuestionSet()) {
					intent.putExtra("TYPE", "TYPE_VALIDATE_PASSWORD");
				} else {
					intent.putExtra("TYPE", "TYPE_SET_PASSWORD");
					intent.putExtra("EXTRA_MUST_SET", false);
				}
				startActivity(intent);
			}
		});
		arrow3.build(basicSettingContainer);
	}

	/**
	 * Four switches, each stored under its title string: notification permission and sound start
	 * on, while hiding the unlock line and vibration start off.
	 */
	public final void addCommonSettings(LinearLayout commonSettingContainer) {
		SwitchItem.SwitchItemBuilder itemBuilder = new SwitchItem.SwitchItemBuilder(this);
		itemBuilder.setTitle(getString(R.string.allow_notification_permission));
		itemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean(
						getString(R.string.allow_notification_permission),
						isChecked);
			}
		});
		itemBuilder.build(commonSettingContainer).setChecked(
				PreferenceHelper.getBoolean2(
						getString(R.string.allow_notification_permission), true));

		// The variable is reused, but each row gets a fresh builder, so no title or listener
		// carries over from the previous row.
		itemBuilder = new SwitchItem.SwitchItemBuilder(this);
		itemBuilder.setTitle(getString(R.string.hide_unlock_line));
		itemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean(
						getString(R.string.hide_unlock_line), isChecked);
			}
		});
		itemBuilder.build(commonSettingContainer).setChecked(
				PreferenceHelper.getBoolean2(
						getString(R.string.hide_unlock_line), false));

		itemBuilder = new SwitchItem.SwitchItemBuilder(this);
		itemBuilder.setTitle(getString(R.string.sound_effect));
		itemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean(getString(R.string.sound_effect),
						isChecked);
			}
		});
		itemBuilder.build(commonSettingContainer).setChecked(
				PreferenceHelper.getBoolean2(
						getString(R.string.sound_effect), true));

		itemBuilder = new SwitchItem.SwitchItemBuilder(this);
		itemBuilder.setTitle(getString(R.string.vibrate_effect));
		itemBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean(getString(R.string.vibrate_effect),
						isChecked);
			}
		});
		itemBuilder.build(commonSettingContainer).setChecked(
				PreferenceHelper.getBoolean2(
						getString(R.string.vibrate_effect), false));
	}

	/**
	 * Starts clz with a plain explicit intent, carrying no extras or flags.
	 */
	public final void openActivity(Class clz) {
		Intent intent = new Intent(LockSettingActivity.this, clz);
		startActivity(intent);
	}
}
