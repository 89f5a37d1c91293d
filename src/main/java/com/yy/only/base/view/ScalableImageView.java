/*
 * Draws its image into an offscreen layer and, when a tint colour is set, multiplies that colour
 * over the drawn pixels. It sizes itself to the pixel sizes held in its public fields, not to what
 * the parent offers.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalableImageView extends ImageView {

	/**
	 * Both sizes start at 0, so the view measures as 0 by 0 until callers assign them and a new
	 * layout pass runs.
	 */
	public int measuredWidth = 0;
	public int measuredHeight = 0;
	public int tintColor = 0;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

	public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public ScalableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		RectF bounds = new RectF(0.0f, 0.0f, getWidth(), getHeight());
		// The layer keeps the multiply below confined to this view's own pixels, so transparent
		// parts of the image stay transparent instead of darkening whatever lies behind the view.
		int state = canvas.saveLayer(bounds, null, 0x1f);

		super.onDraw(canvas);

		// A tint of 0 turns tinting off.
		if (tintColor != 0) {
			paint.setXfermode(xfermode);
			paint.setColor(tintColor);
			canvas.drawRect(bounds, paint);
		}

		canvas.restoreToCount(state);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight,
						MeasureSpec.EXACTLY));
	}

}
