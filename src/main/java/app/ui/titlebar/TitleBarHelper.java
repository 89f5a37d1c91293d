/*
 * Wires up a title bar in an activity's current layout: the back button calls onBackPressed and
 * the title view shows the given text.
 */
package app.ui.titlebar;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yy.only.base.R;

public class TitleBarHelper {

	public static void setTitleRes(Activity activity, int resId) {
		setupTitleBar(activity, activity.getString(resId));
	}

	/**
	 * Both views are looked up in the activity, so its content view must already be set and must
	 * contain btn_back and txt_title.
	 */
	public static void setupTitleBar(final Activity activity, String title) {
		activity.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		TextView txt = (TextView) activity.findViewById(R.id.txt_title);
		txt.setText(title);
	}
}
