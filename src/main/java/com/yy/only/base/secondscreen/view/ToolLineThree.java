/*
 * A brightness row with an automatic-mode toggle and a 0–255 slider that writes both the system
 * brightness and a window override on the panel view from the callback. initialize binds the
 * controls and must run before update, which re-reads the system mode and level into them.
 * targetBrightness, the last applied level, is shared by the slider listener and update, so update
 * can move the slider without re-applying the level. Dragging without write-settings permission
 * sends the user to grant it.
 */
package com.yy.only.base.secondscreen.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.view.VerticalDrawerLayout;

import app.system.DeviceSettings;
import app.util.DeviceUtils;
import app.util.LockScreenManager;

public class ToolLineThree extends RelativeLayout {
	public LinearLayout autoBrightnessLayout;
	public ImageView brightnessAutoIcon;
	public SeekBar brightnessSeekBar;

	public boolean userAdjusting = false;

	public boolean pendingSave = false;
	public int savedBrightness;
	public int targetBrightness;
	public int brightnessMode;

	/**
	 * The window brightness methods skip their work when this callback or its view is null.
	 */
	public BrightnessViewProvider callback;

	public interface BrightnessViewProvider {
		View getView();
	};

	public ToolLineThree(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolLineThree(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolLineThree(final Context context) {
		super(context);
	}

	public final boolean hasWriteSettingsPermission() {
		// Before Android 6.0 write-settings is granted at install, so no runtime check applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(getContext());
		} else {
			return true;
		}
	}

	public void initialize(BrightnessViewProvider callback) {
		this.callback = callback;

		savedBrightness = DeviceSettings.getScreenBrightness();

		autoBrightnessLayout = (LinearLayout) findViewById(R.id.ll_auto_brightness);
		brightnessAutoIcon = (ImageView) findViewById(R.id.iv_brightness_auto);
		brightnessAutoIcon.setSelected(DeviceSettings.getScreenBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		autoBrightnessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				brightnessAutoIcon.setSelected(!brightnessAutoIcon.isSelected());
				if (brightnessAutoIcon.isSelected()) {
					savedBrightness = DeviceSettings.getScreenBrightness();

					// setProgress fires the listener while the mode is still manual, which may
					// apply 128 to the window and the system. resetWindowBrightness comes after it
					// to drop that override before automatic mode takes over.
					brightnessSeekBar.setProgress(128);

					resetWindowBrightness();

					DeviceSettings.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					DeviceSettings.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					// The listener then applies the level saved when automatic mode was switched
					// on, unless that level lies within 5 of targetBrightness away from the range
					// ends.
					brightnessSeekBar.setProgress(savedBrightness);
				}
			}
		});

		brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
		brightnessSeekBar.setMax(255);

		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// update()'s refresh to the current value while automatic mode is on leaves the mode alone
				if (!fromUser && progress == targetBrightness
						&& DeviceSettings.getScreenBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					return;
				}
				// Apply only on noticeable steps, but always near both ends of the range
				if ((Math.abs(progress - targetBrightness) > 5) || (progress <= 5) || (progress >= 250)) {
					// For example, with targetBrightness 100, progress 103 is ignored, while 106
					// is applied and becomes the target; 3 is applied regardless.
					targetBrightness = progress;
					changeBrightness(targetBrightness);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Without write-settings permission, the drawer panel is closed and a permission
				// prompt is requested. 800 ms later, the write-settings screen for this package is
				// opened through an unlock.
				if (!hasWriteSettingsPermission()) {
					final View panelView = callback.getView();
					if ((panelView != null) && (panelView instanceof VerticalDrawerLayout)) {
						((VerticalDrawerLayout) panelView).closeDrawer();
					}
					LockScreenManager.getInstance().requestPermission(getContext().getString(R.string.set_allow_write_setting));
					brightnessSeekBar.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								Bundle bundle = new Bundle();
								bundle.putString("EXTRA_KEY_TARGET_CLASS_ACTION", Settings.ACTION_MANAGE_WRITE_SETTINGS);
								bundle.putString("EXTRA_KEY_TARGET_CLASS_DATA", "package:" + getContext().getPackageName());
								bundle.putString("EXTRA_KEY_MARKACTIVITY_TITILE", getContext().getString(R.string.allow_write_setting));
								bundle.putString("EXTRA_KEY_MARKACTIVITY_CONTENT", DeviceUtils.getStringWithAppName(getContext(), R.string.find_out_the_locker_and_check_the_service));
								LockScreenManager.getInstance().unlockForSettingPermission(bundle);
							}
						}
					}, 800);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public final void changeBrightness(final int value) {
		// Moving the slider in automatic mode switches the system to manual and unselects the auto
		// icon, so the chosen level sticks.
		if (DeviceSettings.getScreenBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			DeviceSettings.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			brightnessMode = DeviceSettings.getScreenBrightnessMode();
			brightnessAutoIcon.setSelected(false);
		}

		setWindowBrightness(value);

		DeviceSettings.setScreenBrightness(value);
	}

	public final void resetWindowBrightness() {
		if (callback != null) {
			View panelView = callback.getView();
			if (panelView != null) {
				WindowManager windowManager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
				try {
					panelView = callback.getView();
					final WindowManager.LayoutParams params = (WindowManager.LayoutParams) panelView.getLayoutParams();
					// BRIGHTNESS_OVERRIDE_NONE lets the panel window follow the system level
					// again. The cast needs the view to carry WindowManager layout params, and any
					// failure is printed.
					params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					windowManager.updateViewLayout(panelView, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void setWindowBrightness(int value) {
		if (callback != null) {
			View panelView = callback.getView();
			if (panelView != null) {
				try {
					// Levels under 10 are raised to 10, so 0 gives 10/255 ≈ 0.04 rather than a
					// black window, and 255 gives 1.0.
					if (value < 10) {
						value = 10;
					}

					WindowManager windowManager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
					panelView = callback.getView();
					final WindowManager.LayoutParams params = (WindowManager.LayoutParams) panelView.getLayoutParams();
					params.screenBrightness = (float) value / 255;
					windowManager.updateViewLayout(panelView, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * targetBrightness is set before setProgress. In manual mode, the listener fired there therefore
	 * re-applies a value only at the ends of the range (≤5 or ≥250).
	 */
	public void update() {
		brightnessMode = DeviceSettings.getScreenBrightnessMode();
		targetBrightness = DeviceSettings.getScreenBrightness();

		brightnessAutoIcon.setSelected(brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// In automatic mode the override is cleared so the system level applies; in manual mode
		// the window mirrors the stored level.
		if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			resetWindowBrightness();
		} else {
			setWindowBrightness(targetBrightness);
		}

		brightnessSeekBar.setProgress(targetBrightness);
	}
}
