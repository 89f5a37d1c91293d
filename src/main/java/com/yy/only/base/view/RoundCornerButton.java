/*
 * A View that draws a filled circle holding count, with title and subtitle to its right, and
 * handles its own touches. dispatchTouchEvent tracks the pressed flag and raises clicks. isFocused
 * reports that flag, and onDraw uses it with highlighted to choose colours.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScreenUtils;

public class RoundCornerButton extends View
{

	public Paint paint;
	public String title;
	public String subtitle;
	/**
	 * Inset in pixels (5 dp) between the view edge and the circle; it also spaces the text column.
	 */
	public int padding;
	public int count;
	public boolean highlighted;
	public boolean pressed;
	public long pressTime;
	public OnClickListener clickListener;

	public RoundCornerButton(Context context)
	{
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.padding = ScreenUtils.dpToPx(5.0F);
	}

	public RoundCornerButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.padding = ScreenUtils.dpToPx(5.0F);
	}

	public RoundCornerButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.padding = ScreenUtils.dpToPx(5.0F);
	}

	/**
	 * Font top to descent, rounded up, plus 2 px. It is used only to nudge baselines.
	 */
	public int measureTextHeight(Paint paint)
	{
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;

		return fontHeight;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Consumes every event, so onTouchEvent never sees them. A click fires on release within
		// 1000 ms of the press, wherever the finger ends.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			pressed = true;
			pressTime = System.currentTimeMillis();
			invalidate();
			break;
		}

		case MotionEvent.ACTION_UP:
		{
			pressed = false;
			invalidate();

			long now = System.currentTimeMillis();
			long time = now - pressTime;

			if (time < 1000L && clickListener != null)
			{
				clickListener.onClick(this);
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:
		{
			pressed = false;
			invalidate();
			break;
		}
		}
		return true;
	}

	@Override
	public boolean isFocused()
	{
		return pressed;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		paint.setStyle(Paint.Style.FILL);
		// With height 100 and padding 10, the circle is centred at (60, 50) with radius 40.
		int rect = padding + getHeight() / 2;
		int cy = getHeight() / 2;
		int radius = getHeight() / 2 - padding;
		if (isFocused())
			paint.setColor(Color.parseColor("#52b7ff"));
		else if (highlighted)
			paint.setColor(Color.parseColor("#5ebe00"));
		else
			paint.setColor(Color.parseColor("#e2f3ff"));

		canvas.drawCircle(rect, cy, radius, paint);

		paint.setTextSize(ScreenUtils.sp(20.0F));
		String s = String.valueOf(count);
		int strWidth = (int) paint.measureText(s);
		int strHeight = measureTextHeight(paint);
		if (isFocused())
			paint.setColor(Color.parseColor("#FFFFFF"));
		else if (!highlighted)
			paint.setColor(Color.parseColor("#49b3ff"));
		else
			paint.setColor(Color.parseColor("#fefefe"));

		// Dropping the baseline by a quarter of the text height roughly centres the number
		// vertically; x moves left by half its width.
		canvas.drawText(s, rect - strWidth / 2, cy + strHeight / 4, paint);

		// The text column starts past the circle by twice the padding plus 5 dp. For example, 60 +
		// 40 + 20 + 10 = 130 px at density 2.
		int rect2 = rect + radius + padding * 2 + ScreenUtils.dpToPx(5.0F);
		int y1 = getHeight() / 4;
		paint.setTextSize(ScreenUtils.sp(18.0F));
		paint.setColor(Color.GREEN);
		int strHeight2 = measureTextHeight(paint);
		int offset = ScreenUtils.sp(2.0F);
		// The title baseline sits near a quarter of the height and the subtitle near three
		// quarters, each shifted by a quarter of its text height and 2 sp.
		y1 = y1 + (strHeight2 / 4 + offset);
		paint.setColor(Color.parseColor("#49b3ff"));
		canvas.drawText(title, rect2, y1, paint);

		int y2 = getHeight() / 4 * 3;
		paint.setTextSize(ScreenUtils.sp(16.0F));
		paint.setColor(Color.GRAY);
		int strHeight3 = measureTextHeight(paint);
		y2 = y2 + strHeight3 / 4 - offset;
		paint.setColor(Color.parseColor("#999999"));
		canvas.drawText(subtitle, rect2, y2, paint);

	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		// Kept here rather than passed to View, because clicks are raised from dispatchTouchEvent.
		clickListener = listener;
	}

}
