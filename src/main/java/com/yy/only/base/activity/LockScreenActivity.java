/*
 * Shows the lock_screen_fail layout when the lock screen is meant to be up. onCreate finishes at
 * once, posted to the handler, unless LockScreenManager reports the lock screen showing. Otherwise
 * it registers itself with the manager and reveals the container after one second. Tapping the
 * report view either requests overlay permission, on at most two taps on Android 6.0 and later, or
 * opens an auto-fix or help screen, reports the device and dismisses the lock screen. Back presses
 * are swallowed.
 */
package com.yy.only.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;

import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.util.LockScreenManager;
import app.util.LockScreenUtils;
import app.util.PermissionUtils;
import app.util.StatusBarUtils;

import java.util.HashMap;

public class LockScreenActivity extends BasicActivity {
	/**
	 * Created with the activity, so it posts to the main thread; it runs the delayed finishes and
	 * the delayed reveal.
	 */
	public Handler handler = new Handler();
	public View reportView, containerView;
	/**
	 * showScheduled stops scheduleShowContainer from queuing a second reveal while one is pending;
	 * lockActive must still be true when that reveal fires.
	 */
	public boolean showScheduled = false;
	public boolean lockActive = false;

	public final void reportFloatWindowFailure() {
		LockScreenUtils.dismissLockScreen("FLOATING_WINDOW_FAIL");
	}

	public void removeContainerView() {
		containerView.setVisibility(View.GONE);
		if (containerView != null && containerView.getParent() != null) {
			((ViewGroup) containerView.getParent()).removeAllViews();
		}
	}

	/**
	 * Hides the container at once but finishes only 500 ms later, with no transition animation.
	 */
	public void finishWithDelay() {
		containerView.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.no_animation,
						R.anim.no_animation);
			}
		}, 500);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("LockScreenTag", "LockScreenActivity.onCreate");
		super.onCreate(savedInstanceState);
		// The finish is posted rather than run inline, and the method returns before
		// setContentView, so containerView stays null on this path.
		if (!LockScreenManager.getInstance().isShowing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.no_animation,
							R.anim.no_animation);
				}
			});
			return;
		}

		// Passing false adds FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD; this happens only
		// when keyguard disabling is enabled and the device has no secure lock.
		if (BaseApplication.getInstance().isKeyguardDisableEnabled()) {
			if (!LockScreenUtils.isDeviceSecure()) {
				setLockFlags(false);
			}
		}
		setContentView(R.layout.lock_screen_fail);
		reportView = findViewById(R.id.lock_screen_report);
		containerView = findViewById(R.id.container);
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter is stored in preferences, so the permission request is made on at
				// most two taps in total; later taps, taps with the permission granted and taps
				// below Android 6.0 take the other branch.
				int triedTimes = PreferenceHelper.getInt2(
						"PREF_KEY_AUTO_FIX_APPLY_NO_WINDOW_PERMISSION_API23", 0);
				if (!PermissionUtils.canDrawOverlays(LockScreenActivity.this)
						&& triedTimes < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The lock screen is taken down before the permission page opens, because this
					// activity finishes right after.
					LockScreenManager.getInstance().invalidateLockScreen(false);
					LockScreenManager.getInstance().setShowing(false, null);
					triedTimes += 1;
					PreferenceHelper.putInt(
							"PREF_KEY_AUTO_FIX_APPLY_NO_WINDOW_PERMISSION_API23", triedTimes);
					PermissionUtils.requestOverlayPermission(
							LockScreenActivity.this);
					finish();
					overridePendingTransition(R.anim.no_animation,
							R.anim.no_animation);
				} else {
					if (AutoFixActivity.hasRunAutoFix()) {
						AutoFixActivity.launch(true);
					} else {
						HelpActivity.startFloatHelp(
								LockScreenActivity.this);
					}
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						map.put("device_model", Build.MODEL);
						map.put("system_version",
								android.os.Build.VERSION.RELEASE);
					} catch (Exception e) {
						// report whatever was collected
					}
					EventReporter.reportEvent("floatwindow_show_exception2", map);
					reportFloatWindowFailure();
				}
			}
		});

		EventReporter.reportLaunchOnce("run_by_lockscreen");
		LockScreenManager.getInstance().setLockScreenActivity(this);
		scheduleShowContainer();
	}

	/**
	 * Further calls while a reveal is pending only set lockActive again. The runnable clears
	 * showScheduled only when it actually shows the container, so if the activity is finishing the
	 * flag stays set.
	 */
	public final void scheduleShowContainer() {
		lockActive = true;
		if (!showScheduled) {
			showScheduled = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (lockActive && !isFinishing()) {
						showScheduled = false;
						containerView.setVisibility(View.VISIBLE);
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("LockScreenTag", "LockScreenActivity.onDestroy");
	}

	/**
	 * Empty, so the back key cannot leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void applyStatusBarColor() {
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
	}

	public void setLockFlags(boolean on) {
		if (!on) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
}
