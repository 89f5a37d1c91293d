/*
 * Draws a supplied bitmap into the screen area of a phone case drawable. On each draw it derives
 * the target rect from the drawable's intrinsic size. It then scales the bitmap to that rect,
 * rounds its top corners into a new bitmap, and paints it. Last, super.onDraw paints the case
 * drawable over it. Nothing is drawn unless both the bitmap and the drawable are set.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.util.ScreenUtils;

public class PhoneCaseAdImageView extends AppCompatImageView {

    /**
     * srcRect covers the whole current bitmap; dstRect is the target area in view coordinates.
     */
    public Rect srcRect;
    public RectF dstRect;

    public Bitmap bitmap;

    public PhoneCaseAdImageView(Context context) {
        super(context);
        initRects();
    }

    public PhoneCaseAdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    public final void initRects() {
        srcRect = new Rect();
        dstRect = new RectF();
    }


    /**
     * Replaces the bitmap field with a scaled, top-rounded copy sized to dstRect. Any throwable is
     * caught, for example when a zero width makes createBitmap fail, and the field then keeps its
     * previous or scaled value. It runs on every draw, so an already rounded bitmap is scaled and
     * rounded again.
     */
    public final void createRoundedBitmap() {
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) dstRect.width(), (int) dstRect.height(), true);

            Bitmap output = Bitmap.createBitmap((int) dstRect.width(), (int) dstRect.height(), Bitmap.Config.ARGB_8888);

            // The eight outerR values are x/y radius pairs, clockwise from top-left, so the
            // trailing zeros leave the bottom corners square.
            int radius = ScreenUtils.dpToPx(20.0F);
            // only the top corners are rounded
            float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            RectF bitmapRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());

            Canvas canvas = new Canvas(output);
            // Clears the output to fully transparent, so pixels outside the rounded path stay
            // see-through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            final Path path = new Path();
            path.addRoundRect(bitmapRect, outerR, Path.Direction.CW);
            canvas.drawPath(path, paint);

            // Detaches the canvas from the output before the output becomes the field.
            canvas.setBitmap(null);
            bitmap = output;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Stores the given bitmap as is; the next draw scales and rounds it and replaces the field
     * with that copy.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(bitmap == null) {
            return;
        }

        Drawable drawable = getDrawable();
        if(drawable == null) {
            return;
        }

        // For example, a 540x1000 drawable gives a target from x 156 to 376 and from y about 111.9
        // to 572.6.
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        // screen area of the phone case image, as fractions of its size
        dstRect.left = dw * 0.2888889F;
        dstRect.right = dstRect.left + 0.4074074F * dw;
        dstRect.top = dh * 0.11192088F;
        dstRect.bottom = dstRect.top + 0.46069756F * dh;

        createRoundedBitmap();
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        // Runs last, so the case drawable is painted over the inserted screen image.
        super.onDraw(canvas);
    }
}
