/*
 * Keeps the source bitmap, a matrix mapping it into the view, and the crop box in view
 * coordinates. setOutputSize sizes the box from the view's current size, so the view must already
 * be laid out. Setting the bitmap or the box refits the photo, discarding any pan and zoom. Drags
 * and pinches change the matrix and then call keepCropCovered. getCroppedBitmap inverts the matrix
 * to find the box in bitmap pixels.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Crops a photo to a box: the box sits in the middle of the view with the proportions of the
 * output size, and the photo under it can be moved and pinch-zoomed, always covering the box.
 */
public class BackgroundImageCropView extends View {
    public Bitmap sourceBitmap;
    public Matrix imageMatrix = new Matrix();
    public RectF cropRect = new RectF();
    public int outputWidth;
    public int outputHeight;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public Paint maskPaint = new Paint();
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ScaleGestureDetector scaleDetector;
    public float lastX;
    public float lastY;

    public BackgroundImageCropView(Context context) {
        super(context);
        init();
    }

    public BackgroundImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point. keepCropCovered then pulls the zoom back
                // if the photo no longer covers the box.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCropCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        fitImageToCrop();
        invalidate();
    }

    /**
     * The box takes the output proportions at the largest size the view allows.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // Non-positive sizes are stored but leave the box unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Never enlarges beyond the output size. For output 1080 x 1920 in a 720 x 1000 view,
        // scale = min(1, 0.667, 0.521) = 0.521, giving a box of about 562 x 1000 that starts about
        // 79 px from the left.
        float scale = Math.min(1f, Math.min((float) getWidth() / width, (float) getHeight() / height));
        float w = width * scale;
        float h = height * scale;
        setCropRect(new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2));
    }

    public final void setCropRect(RectF rect) {
        cropRect.set(rect);
        fitImageToCrop();
        invalidate();
    }

    /**
     * Scales the photo to just cover the box and centres it on the box.
     */
    public final void fitImageToCrop() {
        imageMatrix.reset();
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return;
        }
        // The larger ratio makes both sides reach the box, so one side overflows. A 2000 x 1000
        // photo for a 500 x 800 box gives max(0.25, 0.8) = 0.8, which makes it 1600 x 800 with 550
        // spilling on each side.
        float scale = Math.max(cropRect.width() / sourceBitmap.getWidth(), cropRect.height() / sourceBitmap.getHeight());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(cropRect.centerX() - sourceBitmap.getWidth() * scale / 2,
                cropRect.centerY() - sourceBitmap.getHeight() * scale / 2);
    }

    /**
     * Reads sourceBitmap, so callers check that there is a photo first.
     */
    public final RectF getImageRect() {
        RectF rect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Zooms back in and moves the photo so that no part of the box is left uncovered.
     */
    public final void keepCropCovered() {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF image = getImageRect();
        // A pinch can shrink the photo below the box. Scaling about the box centre by the larger
        // shortfall ratio restores it: 400 x 700 against 500 x 800 gives max(1.25, 1.143) = 1.25.
        if (image.width() < cropRect.width() || image.height() < cropRect.height()) {
            float scale = Math.max(cropRect.width() / image.width(), cropRect.height() / image.height());
            imageMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            image = getImageRect();
        }
        float dx = 0;
        float dy = 0;
        // Once the photo is at least as large as the box, only one edge per axis can be exposed,
        // and shifting by that edge's gap closes it.
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or with several fingers. The last position is
                // still updated, so the next one-finger move does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCropCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The part of the photo under the box: at the photo's own resolution when fullResolution is
     * set, otherwise at the box's size on screen. Null without a photo.
     */
    public Bitmap getCroppedBitmap(boolean fullResolution) {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps the box back to bitmap pixels; with the 0.8 scale above, a 500 x 800
        // box covers 625 x 1000. The result is rounded and clipped to the bitmap, and null is
        // returned when nothing overlaps.
        imageMatrix.invert(inverse);
        RectF source = new RectF(cropRect);
        inverse.mapRect(source);
        Rect bounds = new Rect();
        source.round(bounds);
        bounds.intersect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (bounds.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(sourceBitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
        if (!fullResolution) {
            // The screen-size result matches the box's pixel size and is at least 1 x 1. In the
            // example, the 625 x 1000 crop becomes 500 x 800.
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropRect.width())),
                    Math.max(1, Math.round(cropRect.height())), true);
        }
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
        }
        if (!cropRect.isEmpty()) {
            // Four bands around the box leave its inside undimmed. The side bands span only the
            // box's height, so the corners are not dimmed twice.
            canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
            drawCropOutline(canvas);
        }
    }

    public void drawCropOutline(Canvas canvas) {
        canvas.drawRect(cropRect, borderPaint);
    }
}
