package com.yy.only.base.activity.compatibility;

import android.app.Activity;
import android.view.View;

/**
 * A tap anywhere on the hint page closes it, back to the system settings page it was shown over.
 */
public class MiuiFloatingWindowClickListener implements View.OnClickListener {
	public Activity activity;

	public MiuiFloatingWindowClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
