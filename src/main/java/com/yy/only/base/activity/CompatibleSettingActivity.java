/*
 * Guides the user through granting notification-listener and usage-access permissions, each row
 * opening the matching system settings page. onStart re-checks both permissions each time the
 * screen becomes visible and marks a row activated when its permission is granted. The confirm
 * button closes the screen at once when both are granted. Otherwise it shows a warning dialog
 * offering to continue setup or exit.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.yy.only.base.R;

import app.theme.PreferenceHelper;
import app.util.AlertDialogBuilder;
import app.util.PermissionUtils;

public class CompatibleSettingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatible_setting);
		findViewById(R.id.notification_setting_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is recorded on tap, before the user has granted anything in settings.
				PreferenceHelper.putBoolean("PREFS_DID_GRANT_NOTIFICATION_LISTENER_PERMISSION", true);
				// Notification listener settings exist from API 18; older devices get the
				// accessibility settings instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
				} else {
					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					startActivity(intent);
				}

			}
		});
		findViewById(R.id.message_setting_item).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Usage access settings exist from API 21, so on older versions this tap does
                 // nothing.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                     startActivity(intent);
                 }
             }
         });
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either permission missing is enough to show the warning.
				if (!PermissionUtils.isNotificationListenerEnabled(CompatibleSettingActivity.this)
						|| !PermissionUtils.hasUsageStatsPermission(CompatibleSettingActivity.this)) {
					AlertDialogBuilder builder = new AlertDialogBuilder(CompatibleSettingActivity.this);
					builder.setMessage("权限设置未完成，可能导致锁屏不稳定，建议继续完成设置");
					builder.setPositiveButton("继续设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only closes the dialog and leaves the user on this screen to finish
							// setup.
							dialog.cancel();
						}
					});
					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exiting closes both the dialog and the activity, even with
							// permissions still missing.
							dialog.dismiss();
							finish();
						}
					});

					builder.create().show();
				} else {
					finish();
				}

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Done in onStart rather than onCreate, so the indicators refresh when the user comes back
		// from a settings page.
		findViewById(R.id.notification_setting_item).setActivated(
				PermissionUtils.isNotificationListenerEnabled(this));
        findViewById(R.id.message_setting_item).setActivated(PermissionUtils.hasUsageStatsPermission(this));
	}
}
