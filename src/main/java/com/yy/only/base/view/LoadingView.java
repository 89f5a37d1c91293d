/*
 * Draws a loading bitmap centred in the view and turns it 10 degrees every 30 ms while spinning is
 * set. Each draw queues the next step, which then invalidates the view, so the loop continues only
 * while the view keeps being drawn. It starts when attached while visible or made visible while
 * attached, and stops when detached or hidden.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.only.base.R;

public class LoadingView extends View {

	public Bitmap image;
	public Paint paint;
	public boolean spinning;
	public boolean attached;

	public float angle;

	/**
	 * Allows only one step to be queued at a time, so extra redraws from elsewhere do not speed up
	 * the spin.
	 */
	private boolean stepPending;

	public LoadingView(Context context) {
		super(context);
		spinning = true;
		angle = 0;
		attached = false;
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinning = true;
		angle = 0;
		attached = false;
		init();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		spinning = true;
		angle = 0;
		attached = false;
		init();
	}

	public final void init() {
		image = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.loading_60);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void start() {
		spinning = true;
		angle = 0;
	}

	public void stop() {
		spinning = false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (getVisibility() == View.VISIBLE) {
			start();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		stop();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (spinning) {
			canvas.translate(getWidth() / 2, getHeight() / 2);
			canvas.rotate(angle);
			// After translating to the centre, drawing at minus half the bitmap size centres it on
			// the pivot of the rotation.
			canvas.drawBitmap(image, -image.getWidth() / 2, -image.getHeight() / 2, paint);

			// rotate a step and redraw after 30 ms
			if (!stepPending) {
				stepPending = true;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						stepPending = false;
						angle += 10;
						// Keeps the angle in [0, 360): 350 + 10 gives 360, which wraps to 0.
						angle = angle % 360;
						invalidate();
					}
				}, 30);
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		switch (visibility) {
		case View.GONE:
		case View.INVISIBLE:
			stop();
			break;
		case View.VISIBLE:
			// A view that is not yet attached starts later, in onAttachedToWindow, and only if it
			// is visible then.
			if (attached) {
				start();
			}
			break;
		}
	}
}
