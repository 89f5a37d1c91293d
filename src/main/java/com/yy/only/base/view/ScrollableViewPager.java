/*
 * Pages like a normal pager while swipeEnabled is true. When it is false, the pager neither
 * intercepts nor consumes touches, so swiping cannot change the page.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

	/**
	 * Read on each touch event, so a change applies from the next event.
	 */
	public boolean swipeEnabled = true;

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}
}
