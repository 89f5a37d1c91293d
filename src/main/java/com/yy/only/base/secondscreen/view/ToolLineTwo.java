/*
 * A tool row with a flashlight, the camera, a calculator and a button that opens the app's own
 * activity. initialize must run before the buttons work: it preloads an ad, attaches a 1×1
 * FlashTorchSurface to this layout for the torch, pads for the navigation bar and binds the click
 * handlers. torchOn mirrors what the flashlight button last requested, and it is reset when the
 * camera is launched or the view detaches. Launches go through launchIntent, which picks how to
 * get past the lock screen and notifies the ToolListener.
 */
package com.yy.only.base.secondscreen.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.secondscreen.tools.FlashTorchSurface;

import app.util.DeviceUtils;
import app.util.LockScreenManager;
import app.util.PasswordUtils;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolLineTwo extends LinearLayout {
	public ImageButton flashlightButton;
	public ImageButton cameraButton;
	public ImageButton calculatorButton;
	public ImageButton diyButton;

	public FlashTorchSurface torchSurface = null;
	public boolean torchOn = false;

	public static interface ToolListener {
		public void onToolUsed();
	}

	/**
	 * Called when a tool hands off to another screen or asks for a permission; each call site
	 * checks it for null.
	 */
	public ToolListener listener;

	public ToolLineTwo(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolLineTwo(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolLineTwo(final Context context) {
		super(context);
	}

	public void initialize(ToolListener listener) {
		this.listener = listener;

		AdManager manager = BaseApplication.getInstance().createAdManager();
		if (manager != null) {
			manager.preloadAd(getContext());
		}

		if (torchSurface == null) {
			torchSurface = new FlashTorchSurface(getContext());
			torchSurface.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			((ViewGroup) torchSurface.getParent()).removeView(torchSurface);
		}

		int navigationHeight = DeviceUtils.getNavigationBarHeight(getContext());
		if (navigationHeight > 0) {
			// The 20 dp side padding is set only together with the navigation bar inset at the
			// bottom.
			this.setPadding(ScreenUtils.dpToPx(20.0F), 0, ScreenUtils.dpToPx(20.0F), navigationHeight);
		}
		// The torch needs a (tiny) preview surface attached to the window
		addView(torchSurface, new ViewGroup.LayoutParams(1, 1));

		flashlightButton = (ImageButton) findViewById(R.id.tool_flashlight);
		flashlightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (torchOn) {
					flashlightButton.setActivated(false);
					// The button state flips at once, while the camera work is posted to run after
					// the current event on the UI thread.
					post(new Runnable() {
						@Override
						public void run() {
							if (torchSurface != null) {
								torchSurface.turnOffTorch();
							}
						}
					});
				} else {
					flashlightButton.setActivated(true);
					post(new Runnable() {
						@Override
						public void run() {
							if (torchSurface != null) {
								torchSurface.turnOnTorch();
							}
						}
					});
				}
				torchOn = !torchOn;
			}
		});

		cameraButton = (ImageButton) findViewById(R.id.tool_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The torch's Camera is released first so that the camera app can open the device.
				torchSurface.turnOffTorch();
				torchOn = false;
				flashlightButton.setActivated(false);
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
					cameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchIntent(cameraIntent);
				} else {
					// Without camera permission, the host is notified and the lock screen is
					// unlocked to ask for that permission.
					if (listener != null) {
						listener.onToolUsed();
					}
					LockScreenManager.getInstance().unlockForRequestPermission(Manifest.permission.CAMERA);
				}
			}
		});

		calculatorButton = (ImageButton) findViewById(R.id.tool_calculator);
		calculatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				launchCalculator();
			}
		});

		diyButton = (ImageButton) findViewById(R.id.tool_diy);
		diyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (listener != null) {
					listener.onToolUsed();
				}
				openLockScreenActivity();
			}
		});
	}

	public final void openLockScreenActivity() {
		Intent intent = new Intent(getContext(), MyActivity.class);
		intent.putExtra("EXTRA_LOCK_SCREEN_WHEN_ACTIVITY_NO_FOCUS", true);
		LockScreenManager.getInstance().unlockForIntent(intent);
	}

	public final void requestUsageAccess() {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_KEY_TARGET_CLASS_ACTION", Settings.ACTION_USAGE_ACCESS_SETTINGS);
		bundle.putString("EXTRA_KEY_MARKACTIVITY_TITILE", getContext().getString(R.string.need_to_open_info_permission));
		bundle.putString("EXTRA_KEY_MARKACTIVITY_CONTENT", DeviceUtils.getStringWithAppName(getContext(), R.string.find_out_the_locker_and_check_the_service));
		LockScreenManager.getInstance().unlockForSettingPermission(bundle);
	}

	public final void launchIntent(Intent intent) {
		// A null intent, as when no calculator is found, does nothing and does not notify the
		// listener.
		if (intent != null) {
			if (PermissionUtils.hasUsageStatsPermission(getContext())) {
				LockScreenManager.getInstance().startActivity(intent, true);
			} else {
				// Without usage-stats permission, a set lock password leads to the usage-access
				// settings request and the intent itself is not launched. With no password, the
				// screen is unlocked for the intent.
				if (PasswordUtils.hasPassword()) {
					requestUsageAccess();
				} else {
					LockScreenManager.getInstance().unlockForIntent(intent);
				}
			}

			if (listener != null) {
				listener.onToolUsed();
			}
		}
	}

	public final void launchCalculator() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// From Android 4.0.3, the system selector picks whichever app handles the calculator
			// category.
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
			PackageManager packageManager = getContext().getPackageManager();

			List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				// Older versions scan installed packages for a name containing calcul, ignoring
				// case, and take the first match; getLaunchIntentForPackage may still return null.
				if (packageInfo.packageName.toString().toLowerCase().contains("calcul")) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("appName", packageInfo.applicationInfo.loadLabel(packageManager));
					hashMap.put("packageName", packageInfo.packageName);
					appList.add(hashMap);
				}
			}

			if (appList.size() >= 1) {
				intent = packageManager.getLaunchIntentForPackage((String) appList.get(0).get("packageName"));
			}
		}
		launchIntent(intent);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching switches the torch off and resets the button, so a reattached row starts with
		// the flashlight off.
		torchOn = false;
		flashlightButton.setActivated(false);
		if (torchSurface != null) {
			torchSurface.turnOffTorch();
		}
	}

	public void update() {
		flashlightButton.setActivated(torchOn);
	}
}
