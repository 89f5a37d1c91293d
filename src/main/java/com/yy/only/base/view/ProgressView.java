/*
 * Draws a bar filled from the left to currentProgress percent of the view's width. A value can be
 * set at once, or raised with a 200ms linear animation. The animation is driven by onDraw, which
 * recomputes the value from the start time and posts another frame until time runs out. The fields
 * animFromProgress, targetProgress, animStartTime and animating hold that animation state. The
 * fill is either the solid colour or a five-stop gradient that is rebuilt on each layout.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
	public int currentProgress = 0;
	public int animFromProgress = 0;
	public int targetProgress = 0;
	public long animStartTime;
	public boolean animating = false;

	public boolean useGradient = false;

	public Paint paint = new Paint();
	public Rect rect = new Rect();
	public LinearGradient gradient;
	public int color = Color.rgb(75, 182, 52);

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Zeroing the target and start first means any running animation ends at 0.
	 */
	public void reset() {
		targetProgress = animFromProgress = 0;
		setProgressNow(0);
	}

	/**
	 * Cancels any animation and redraws when the drawn value changes. It also syncs the start and
	 * target to the new value, so a later animated call compares against it.
	 */
	public final void setProgressNow(int progress) {
		if (animating) {
			animating = false;
			currentProgress = targetProgress = animFromProgress = progress;
			invalidate();
		} else if (currentProgress != progress) {
			currentProgress = progress;
			invalidate();
			animFromProgress = targetProgress = currentProgress;
		} else {
			animFromProgress = targetProgress = currentProgress;
		}
	}

	/**
	 * Only raises the value: a target at or below the current target is ignored, so lowering needs
	 * setProgressNow. It starts from the value drawn now, even mid-animation, and is clamped so it
	 * never starts above the target.
	 */
	public void setProgressAnimated(int to) {
		if (to > targetProgress) {
			targetProgress = to;
			animFromProgress = currentProgress;
			if (animFromProgress > targetProgress) {
				animFromProgress = targetProgress;
			}
			animating = true;
			animStartTime = System.currentTimeMillis();
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// progress animates linearly over 200 ms
		if (animating) {
			long now = System.currentTimeMillis();
			// After 200ms it snaps to the target and stops posting frames.
			if (now - animStartTime > 200) {
				animating = false;
				currentProgress = targetProgress;
			} else {
				int start = animFromProgress;
				int end = targetProgress;
				int total = end - start;
				long time = now - animStartTime;
				// With start 30, end 80 and 100ms elapsed, the value is 30 + 50*100/200 = 55,
				// using long integer maths.
				currentProgress = (int) (start + (total * time / 200));
				postInvalidateOnAnimation();
			}

		}

		// A 400px-wide view at 55 percent fills 220px.
		int width = getWidth() * currentProgress / 100;
		rect.set(0, 0, width, getHeight());
		// When the gradient shader is set, it supplies the fill colours in place of this colour.
		paint.setColor(color);
		if (!useGradient) {
			paint.setShader(null);
		} else {
			paint.setShader(gradient);
		}
		canvas.drawRect(rect, paint);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The gradient spans the full width and is rebuilt each layout so it follows size changes;
		// the bar shows only the colours up to its fill point.
		gradient = new LinearGradient(0, 0, getWidth(), 0, new int[] {
				Color.parseColor("#48b931"), Color.parseColor("#2dffb7"),
				Color.parseColor("#1eb3d8"), Color.parseColor("#894ff5"),
				Color.parseColor("#ff009c") }, new float[] { 0, .25f, .5f, .75f,
				1f }, Shader.TileMode.CLAMP);
	}

	@Override
	public void postInvalidateOnAnimation() {
		// Before API 16, falls back to invalidate; setProgressAnimated and onDraw both go through
		// this override.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.postInvalidateOnAnimation();
		} else {
			invalidate();
		}
	}

}
