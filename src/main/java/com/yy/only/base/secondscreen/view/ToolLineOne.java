/*
 * A row of quick-setting toggles for Wi-Fi, airplane mode, ringer, Bluetooth and auto-rotation.
 * bindButtons must run once after the layout is inflated, because it looks up the buttons and
 * seeds their state; update later re-reads every setting into the buttons. The Wi-Fi, Bluetooth
 * and rotation buttons flip their activated state right after calling the matching DeviceSettings
 * setter, without reading the setting back. The airplane button opens the settings screen instead
 * of changing anything directly.
 */
package com.yy.only.base.secondscreen.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.system.DeviceSettings;
import app.util.LockScreenManager;
import app.util.PermissionUtils;

public class ToolLineOne extends LinearLayout {
	public ImageButton flightModeButton;
	public ImageButton wifiButton;
	public ImageButton ringerButton;
	public ImageButton bluetoothButton;
	public ImageButton rotationButton;

	/**
	 * The last ringer mode read by updateRingerIcon, holding an AudioManager RINGER_MODE value;
	 * the ringer button steps on from it.
	 */
	public int ringerMode;

	public ToolLineOne(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolLineOne(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolLineOne(final Context context) {
		super(context);
	}

	public void bindButtons() {
		wifiButton = (ImageButton) findViewById(R.id.wifi_btn);
		wifiButton.setActivated(DeviceSettings.isWifiEnabled());
		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enabled = wifiButton.isActivated();
				DeviceSettings.setWifiEnabled(!enabled);
				wifiButton.setActivated(!enabled);
			}
		});

		flightModeButton = (ImageButton) findViewById(R.id.flight_mode_btn);
		flightModeButton.setActivated(DeviceSettings.isAirplaneModeOn());
		flightModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				ResolveInfo resInfo = BaseApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
				// Falls back to the general settings screen when no activity handles the airplane
				// mode settings action.
				if (null == resInfo) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				}

				// With usage-stats permission the activity is started over the lock screen;
				// otherwise the lock screen is unlocked first to show it.
				if (PermissionUtils.hasUsageStatsPermission(getContext())) {
					LockScreenManager.getInstance().startActivity(intent, true);
				} else {
					LockScreenManager.getInstance().unlockForIntent(intent);
				}
			}
		});

		ringerButton = (ImageButton) findViewById(R.id.ringer_btn);
		updateRingerIcon();
		ringerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles silent -> vibrate -> normal
				ringerMode = (ringerMode + 1) % 3;
				// With silent 0, vibrate 1 and normal 2, a press in normal gives (2 + 1) % 3 = 0.
				// updateRingerIcon then re-reads the device mode, so the icon shows the mode the
				// device actually took.
				DeviceSettings.setRingerMode(ringerMode);
				updateRingerIcon();
			}
		});

		bluetoothButton = (ImageButton) findViewById(R.id.bluetooth_btn);
		bluetoothButton.setActivated(DeviceSettings.isBluetoothEnabled());
		bluetoothButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				boolean enabled = bluetoothButton.isActivated();
				DeviceSettings.setBluetoothEnabled(!enabled);
				bluetoothButton.setActivated(!enabled);
			}
		});

		rotationButton = (ImageButton) findViewById(R.id.lockscrren_rotation_btn);
		// Activated here means auto-rotation is off, matching isAutoRotationOff.
		rotationButton.setActivated(DeviceSettings.isAutoRotationOff());
		rotationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				boolean enabled = rotationButton.isActivated();
				DeviceSettings.setAutoRotationOff(!enabled);
				rotationButton.setActivated(!enabled);
			}
		});
	}

	public final void updateRingerIcon() {
		ringerMode = DeviceSettings.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			ringerButton.setImageResource(R.drawable.ringer_silent);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ringerButton.setImageResource(R.drawable.ringer_vibrate);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
		// Any unrecognized mode shows the normal-ringer icon.
		default:
			ringerButton.setImageResource(R.drawable.ringer_normal);
			break;
		}
	}

	/**
	 * Requires bindButtons to have run, since it uses the bound button fields.
	 */
	public void update() {
		updateRingerIcon();
		flightModeButton.setActivated(DeviceSettings.isAirplaneModeOn());
		wifiButton.setActivated(DeviceSettings.isWifiEnabled());
		bluetoothButton.setActivated(DeviceSettings.isBluetoothEnabled());
		rotationButton.setActivated(DeviceSettings.isAutoRotationOff());
	}
}
