/*
 * A pager of three tool pages, each inflated from a layout. init must run before anything else. It
 * inflates ToolLineOne, ToolLineTwo and ToolLineThree and wires the tool listener and the
 * brightness provider into them. It then installs a ToolPagerAdapter built on this view, with
 * swiping turned off.
 */
package com.yy.only.base.secondscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.yy.only.base.LayoutIds;
import com.yy.only.base.view.ScrollableViewPager;

public class ScrollableToolView extends ScrollableViewPager {
	private ToolLineTwo.ToolListener listener;
	/**
	 * The line fields are package-private while the others are private, so other classes in this
	 * package can reach the pages directly.
	 */
	ToolLineOne lineOne;
	ToolLineTwo lineTwo;
	ToolLineThree lineThree;
	private ToolPagerAdapter adapter;

	public ScrollableToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableToolView(Context context) {
		super(context);
	}

	public final void refreshLines() {
		// All three lines are created in init, so calling this first throws NullPointerException.
		lineOne.update();
		lineTwo.update();
		lineThree.update();
	}

	public final void setScrollable(boolean scrollable) {
		swipeEnabled = scrollable;
		// lineThree is still null during init's own setScrollable(false) call, and false skips the
		// refresh anyway. Only enabling swiping refreshes lines two and three.
		if (scrollable && this.lineThree != null) {
			this.lineTwo.update();
			this.lineThree.update();
		}
	}

	public final void init(ToolLineTwo.ToolListener listener, ToolLineThree.BrightnessViewProvider provider) {
		this.listener = listener;
		setOverScrollMode(OVER_SCROLL_NEVER);
		setScrollable(false);
		lineOne = (ToolLineOne) LayoutInflater.from(getContext()).inflate(LayoutIds.toolLineOne, null);
		lineTwo = (ToolLineTwo) LayoutInflater.from(getContext()).inflate(LayoutIds.toolLineTwo, null);
		lineThree = (ToolLineThree) LayoutInflater.from(getContext()).inflate(LayoutIds.toolLineThree, null);
		lineOne.bindButtons();
		lineTwo.initialize(listener);
		lineThree.initialize(provider);
		adapter = new ToolPagerAdapter(this);
		setAdapter(adapter);
	}
}
