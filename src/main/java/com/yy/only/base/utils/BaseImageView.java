/*
 * Clips an image to a shape supplied by a subclass. When getShapeType returns 2, onDraw renders
 * the drawable into an offscreen bitmap, stamps the subclass's mask over it with DST_IN so only
 * pixels under opaque mask areas survive, and draws the result. The clipped bitmap is kept through
 * a weak reference and rebuilt when the view size or drawable object changes, or when the bitmap
 * has been collected or recycled. Subclasses supply only createMask and getShapeType.
 */
package com.yy.only.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class BaseImageView extends ImageView {
    public static final String TAG = BaseImageView.class.getSimpleName();

    /**
     * DST_IN keeps the destination scaled by the source alpha: a mask pixel with alpha 0 erases
     * the image there, alpha 255 keeps it unchanged.
     */
    public static final Xfermode DST_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public Bitmap maskBitmap;
    /**
     * Weak, so the garbage collector may drop the clipped bitmap; the next onDraw then rebuilds
     * it.
     */
    public WeakReference<Bitmap> cachedBitmap;
    /**
     * The drawable the cache was built from, compared by reference to spot a new drawable.
     */
    private Drawable cachedDrawable;
    public Paint paint;
    public Context context;

    public abstract Bitmap createMask();

    /**
     * @return 2 to draw the drawable through the mask from {@link #createMask()}, anything else draws it as usual
     */
    public abstract int getShapeType();

    public BaseImageView(Context context) {
        super(context);
        this.setWillNotDraw(false);
        initView(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layout previews and shape types other than 2 fall back to ImageView's normal drawing.
        if (isInEditMode() || getShapeType() != 2) {
            super.onDraw(canvas);
            return;
        }
        // Offscreen layer for this frame; restoreToCount in finally keeps the canvas save count
        // balanced even when drawing throws.
        final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        try {
            Bitmap b = null;
            if (cachedBitmap != null) {
                b = cachedBitmap.get();
                // Only size and drawable identity are checked, so changing the content of the same
                // drawable object keeps showing the old clipped bitmap.
                if (b != null && (b.getWidth() != getWidth() || b.getHeight() != getHeight()
                        || cachedDrawable != getDrawable())) {
                    b = null;
                }
            }
            if (b == null || b.isRecycled()) {
                Drawable drawable = this.getDrawable();
                if (drawable != null) {
                    // A view with zero width or height makes createBitmap throw
                    // IllegalArgumentException, which the catch below turns into a log line.
                    b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cachedCanvas = new Canvas(b);
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(cachedCanvas);
                    if (maskBitmap != null) {
                        maskBitmap.isRecycled();
                    }
                    // The mask is drawn at its own size at the origin, unscaled; pixels outside
                    // its area are left as they are.
                    maskBitmap = createMask();
                    // reset also clears the anti-alias flag set in initView, so the mask and
                    // result are drawn without it.
                    paint.reset();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(DST_IN_XFERMODE);
                    cachedCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                    cachedBitmap = new WeakReference<Bitmap>(b);
                    cachedDrawable = drawable;
                }
            }
            if (b != null) {
                // The layer receives the finished bitmap with no transfer mode, so the mask is not
                // applied a second time.
                paint.setXfermode(null);
                canvas.drawBitmap(b, 0, 0, paint);
            }
        } catch (Exception e) {
            // After any exception nothing is drawn for this frame; the cache is left as it was.
            System.gc();
            Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", this.getId(), e.toString()));
        } finally {
            canvas.restoreToCount(sc);
        }
    }
}
