/*
 * Root layout that lets its owner see touches before any child does and learn of back key presses.
 * A TouchInterceptor that returns true consumes the event, so the children never receive it. The
 * back key listener is only notified, and normal key dispatch continues afterwards.
 */
package com.yy.only.base.secondscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LockScreenRootView extends RelativeLayout {
	public interface TouchInterceptor {
		boolean onInterceptTouch(MotionEvent event);
	}

	public interface BackKeyListener {
		void onBackKey();
	}

	private TouchInterceptor touchInterceptor;
	private BackKeyListener backKeyListener;

	public LockScreenRootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockScreenRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockScreenRootView(Context context) {
		super(context);
	}

	public final void setTouchInterceptor(TouchInterceptor touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

	public final void setBackKeyListener(BackKeyListener listener) {
		backKeyListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The interceptor is asked about every event of a gesture, so it can consume some events
		// and let the rest pass to the children.
		if (this.touchInterceptor != null && this.touchInterceptor.onInterceptTouch(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// There is no check on the key action, so the listener fires for both the down and the up
		// event of the back key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (backKeyListener != null) {
				backKeyListener.onBackKey();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
