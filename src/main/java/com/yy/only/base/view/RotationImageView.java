/*
 * Draws its own drawable field centred, as a square sized by the view width, without calling the
 * ImageView's onDraw. While spinning is set, each draw turns it 15 degrees further and schedules
 * the next frame about 50 ms later.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotationImageView extends ImageView
{
	public Drawable drawable;

	public float angle;

	public RotationImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RotationImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean spinning;

	private final Runnable nextFrame = new Runnable()
	{
		@Override
		public void run()
		{
			RotationImageView.this.invalidate();
		}
	};

	@Override
	public void onDraw(Canvas canvas)
	{
		if (drawable != null)
		{
			canvas.translate(getWidth() / 2, getHeight() / 2);
			// Frames are scheduled only from onDraw, so after setting spinning an invalidate is
			// needed to start them. The angle wraps to stay below 360.
			if (spinning)
			{
				canvas.rotate(angle += 15);
				angle %= 360;
			}
			drawable.setBounds(-getWidth() / 2, -getWidth() / 2, getWidth() / 2, getWidth() / 2);
			drawable.draw(canvas);

			if (spinning)
			{
				// One pending frame at a time, so extra draws start no second chain.
				removeCallbacks(nextFrame);
				postDelayed(nextFrame, 50);
			}
		}
	}
}
