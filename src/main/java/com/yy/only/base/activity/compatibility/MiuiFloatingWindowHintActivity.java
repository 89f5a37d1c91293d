/*
 * Builds in code the same kind of full-screen hint as the auto-launch hint activity, with a
 * different image and a different offset. The floating-window hint image sits horizontally centred
 * 205 dp from the top. A tap anywhere is handed to a MiuiFloatingWindowClickListener that is given
 * this activity.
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

public class MiuiFloatingWindowHintActivity extends BasicActivity {
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundResource(ResIds.miuiHintBackground);
		root.setAlpha(25f);
		root.setOrientation(LinearLayout.VERTICAL);

		ImageView blank = new ImageView(this);
		blank.setImageResource(ResIds.miuiFloatingWindowHint);
		LinearLayout.LayoutParams blankLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 205 dp is converted to pixels for this screen's density, which places the image lower
		// than the auto-launch hint's 63 dp.
		blankLp.topMargin = ScreenUtils.dpToPx(205f);
		blankLp.gravity = Gravity.CENTER_HORIZONTAL;

		root.addView(blank, blankLp);

		setContentView(root);
		root.setOnClickListener(new MiuiFloatingWindowClickListener(this));
		Logger.debug("MiuiFloatingWindowHintActivity onCreate");
	}
}
