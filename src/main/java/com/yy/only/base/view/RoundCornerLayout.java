/*
 * A LinearLayout whose onDraw paints a rounded rectangle in a normal or pressed colour, and a
 * rotating loading bitmap near the right edge while loading is set. onTouchEvent tracks the
 * pressed flag and raises clicks only for short presses released inside the view.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public class RoundCornerLayout extends LinearLayout
{
	/**
	 * Corner radius, used directly as pixels.
	 */
	public int radius = 17;
	public boolean pressed;
	/**
	 * Colour strings are parsed with Color.parseColor on every draw.
	 */
	public String normalColor = "#53cc50";
	public String pressedColor = "#64d660";
	public OnClickListener clickListener;
	public long pressTime;

	public boolean loading;
	public float angle;
	public Bitmap loadingBitmap;

	public RoundCornerLayout(Context context)
	{
		super(context);
		loadBitmap();
	}

	public RoundCornerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadBitmap();
	}

	public RoundCornerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadBitmap();
	}

	public final void loadBitmap()
	{
		Resources resources = getResources();

		loadingBitmap = BitmapFactory.decodeResource(resources, R.drawable.loading);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawColor(Color.TRANSPARENT);
		if (pressed)
			paint.setColor(Color.parseColor(pressedColor));
		else
			paint.setColor(Color.parseColor(normalColor));
		paint.setStyle(Paint.Style.FILL);

		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		// The shape is painted before super.onDraw, so the layout's own drawing goes on top of it.
		canvas.drawRoundRect(rect, radius, radius, paint);

		super.onDraw(canvas);
		
		if (loading)
		{
			canvas.save();
			
			int size = ScreenUtils.dpToPx(50.0F);
			
			// Example: a 100 px box (50 dp at density 2) and a 40 px bitmap give 100 - 30 = 70, so
			// the bitmap's centre sits 70 px in from the right edge.
			int imageSize = size - (size - loadingBitmap.getWidth()) / 2;
			
			canvas.translate(getWidth() - imageSize, getHeight() / 2);
			canvas.rotate(angle);
			canvas.drawBitmap(loadingBitmap, -loadingBitmap.getWidth() / 2, -loadingBitmap.getHeight() / 2, paint);
			// Each draw while loading posts a step that turns the bitmap 10 degrees after 30 ms
			// and redraws, which posts again. Once loading is false, the next draw posts nothing.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					angle += 10;
					angle %= 360;
					invalidate();
				}
			}, 30);
			
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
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
			
			long now = System.currentTimeMillis();
			long time = now - pressTime;

			// A click needs a listener, a press shorter than 1000 ms and a release inside the
			// view's bounds.
			if (clickListener != null && time < 1000 && event.getX() >= 0 && event.getX() < getWidth()
					&& event.getY() >= 0 && event.getY() < getHeight())
			{
				clickListener.onClick(this);
			}

			invalidate();
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		{
			pressed = false;
			invalidate();
			break;
		}
		}
		// Returning true for every event keeps the whole gesture with this view.
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		clickListener = listener;
	}

}
