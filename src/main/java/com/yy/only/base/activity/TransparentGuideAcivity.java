/*
 * Shows one full-screen guide dialog picked by KEY_SHOW_TYPE: 0 shows an image resource, 1 an
 * inflated layout resource and 2 a titled list of text steps, while invalid input finishes at
 * once. Each variant stores its dialog in one field, dismisses it on tap or close, and finishes
 * the activity on dismissal. finish is overridden to launch the app named in
 * KEY_GUIDE_ONCLOSE_START_APP_PACKAGE, if any, so closing the guide returns the user to that app.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.only.base.R;

import app.ui.settings.SettingGuide;

import java.util.ArrayList;

public class TransparentGuideAcivity extends Activity {
	/**
	 * Holds the most recent dialog; the click and close listeners dismiss it through this field.
	 */
	public Dialog dialog;

	/**
	 * Tapping the image dismisses the dialog, and its dismiss listener then finishes the activity.
	 */
	public final void showImageGuide(final int resId) {
		dialog = new Dialog(TransparentGuideAcivity.this, R.style.FullScreenDialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		View root = LayoutInflater.from(this).inflate(R.layout.match_parent_image_view, null);
		ImageView imageView = (ImageView) root.findViewById(R.id.match_parent_image);
		imageView.setImageResource(resId);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		dialog.show();
	}

	public final void showLayoutGuide(final int resId) {
		dialog = new Dialog(TransparentGuideAcivity.this, R.style.FullScreenDialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		// The whole inflated layout is the tap target.
		View root = LayoutInflater.from(this).inflate(resId, null);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		dialog.show();
	}

	public final void showTextGuide(final String title, final ArrayList<String> stringList) {
		dialog = new Dialog(TransparentGuideAcivity.this, R.style.FullScreenDialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		SettingGuide settingGuide = new SettingGuide(this, new SettingGuide.OnCloseListener() {

			@Override
			public void onClose() {
				dialog.dismiss();
			}
		});
		// A null title falls back to the settings string.
		settingGuide.setTitle(title == null ? getString(R.string.settings) : title);
		for (String item : stringList) {
			// Each string becomes one step, in list order, and every step is added with the same
			// false flag.
			settingGuide.addStep(false, item);
		}
		LinearLayout root = settingGuide.getRoot();

		dialog.setContentView(root);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			int showType = intent.getIntExtra("KEY_SHOW_TYPE", -1);
			int resId = intent.getIntExtra("KEY_RESID", -1);
			switch (showType) {
			case 0:
				// getIntExtra defaults to -1 here, so resId > 0 rejects a missing id.
				if (resId > 0) {
					showImageGuide(resId);
				} else {
					finish();
				}
				break;
			case 1:
				if (resId > 0) {
					showLayoutGuide(resId);
				} else {
					finish();
				}
				break;
			case 2:
				@SuppressWarnings("unchecked")
				ArrayList<String> stringList = (ArrayList<String>) intent.getSerializableExtra("KEY_GUIDE_STRINGS");
				String title = intent.getStringExtra("KEY_GUIDE_TITLE");
				// An absent or empty step list leaves nothing to show.
				if (stringList == null || stringList.size() == 0) {
					finish();
				} else {
					showTextGuide(title, stringList);
				}
				break;
			default:
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Read before super.finish. finish also runs from each dismiss listener and from onCreate
		// on bad input, so the target app is launched in those cases too.
		String backPackageName = getIntent().getStringExtra("KEY_GUIDE_ONCLOSE_START_APP_PACKAGE");
		super.finish();
		if (!TextUtils.isEmpty(backPackageName)) {
			Intent backApp = getPackageManager().getLaunchIntentForPackage(backPackageName);
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity.
			if (backApp != null) {
				startActivity(backApp);
			}
		}
	}

}
