/*
 * Shows a full-screen hint screen built in code rather than from a layout file. A vertical layout
 * with the hint background holds one hint image, centred horizontally. A tap anywhere on the
 * layout goes to a MiuiAutoLaunchClickListener, which is given this activity.
 */
package com.yy.only.base.activity.compatibility;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.only.base.ResIds;
import com.yy.only.base.activity.BasicActivity;
import app.util.ScreenUtils;
import app.util.Logger;

public class MiuiAutoLaunchHintActivity extends BasicActivity {
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundResource(ResIds.miuiHintBackground);
		root.setOrientation(LinearLayout.VERTICAL);

		ImageView blank = new ImageView(this);
		blank.setImageResource(ResIds.miuiAutoLaunchHint);
		LinearLayout.LayoutParams blankLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Layout margins are in pixels, so the 63 dp offset is converted for the current screen
		// density before it is stored.
		blankLp.topMargin = ScreenUtils.dpToPx(63f);
		blankLp.gravity = Gravity.CENTER_HORIZONTAL;

		root.addView(blank, blankLp);

		setContentView(root);
		// The image has no click listener of its own, so a tap on the image also reaches this
		// listener on the root.
		root.setOnClickListener(new MiuiAutoLaunchClickListener(this));
		Logger.debug("MiuiAutoLaunchHintActivity onCreate");
	}
}
