/*
 * Fits the shape path into the crop area and crops the photo to that shape. Whenever the area or
 * the path changes, layoutShape stores a fitted copy in shownPath and passes its box to
 * setCropRect. The outline drawn is shownPath while a shape is set; otherwise the inherited
 * outline is drawn. getCroppedBitmap takes the inherited rectangular crop and masks it with
 * shownPath, mapped from cropRect onto the bitmap's pixel size. Either setter may be called first,
 * because layout waits until both a path and a non-empty area exist.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Crops a photo to a shape: the shape's path is fitted into the crop area, the photo is moved and
 * zoomed under it, and the result keeps only what lies inside the shape.
 */
public class ShapeImageCropView extends BackgroundImageCropView {
    /**
     * The caller's Rect is copied into this one, so changing that Rect later does not move the
     * shape.
     */
    public Rect cropArea = new Rect();
    public Path shapePath;
    /**
     * shapePath after scaling and centring; transform writes into this separate path, so shapePath
     * keeps its own coordinates.
     */
    public Path shownPath = new Path();

    public ShapeImageCropView(Context context) {
        super(context);
    }

    public ShapeImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropArea(Rect area) {
        cropArea.set(area);
        layoutShape();
    }

    public void setShapePath(Path path) {
        shapePath = path;
        layoutShape();
    }

    /**
     * Scales the shape to the largest size that fits 90% of the area, centred in it.
     */
    public final void layoutShape() {
        if (shapePath == null || cropArea.isEmpty()) {
            return;
        }
        RectF bounds = new RectF();
        shapePath.computeBounds(bounds, true);
        // A path with zero width or height would make the scale below divide by zero.
        if (bounds.isEmpty()) {
            return;
        }
        // The smaller ratio keeps the aspect. For example, an area of 0,0 to 400,300 and bounds of
        // 100x50 give min(4, 6) = 4, times 0.9 = 3.6. The box is then 360x180, from 20,60 to
        // 380,240.
        float scale = 0.9f * Math.min(cropArea.width() / bounds.width(), cropArea.height() / bounds.height());
        float w = bounds.width() * scale;
        float h = bounds.height() * scale;
        RectF box = new RectF(cropArea.exactCenterX() - w / 2, cropArea.exactCenterY() - h / 2,
                cropArea.exactCenterX() + w / 2, cropArea.exactCenterY() + h / 2);
        Matrix matrix = new Matrix();
        // The box has the same aspect as the bounds, so FILL scales evenly without stretching.
        matrix.setRectToRect(bounds, box, Matrix.ScaleToFit.FILL);
        shapePath.transform(matrix, shownPath);
        // The crop rectangle is the same box the shape fills, which getCroppedBitmap depends on to
        // line the mask up.
        setCropRect(box);
    }

    @Override
    public void drawCropOutline(Canvas canvas) {
        if (shapePath != null) {
            canvas.drawPath(shownPath, borderPaint);
        } else {
            super.drawCropOutline(canvas);
        }
    }

    @Override
    public Bitmap getCroppedBitmap(boolean fullResolution) {
        Bitmap cropped = super.getCroppedBitmap(fullResolution);
        // With no shape, the rectangular crop is returned as it is; a null crop also passes
        // straight through.
        if (cropped == null || shapePath == null) {
            return cropped;
        }
        Bitmap result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        // Maps the crop rectangle onto the bitmap's own size, so the mask fits at either
        // resolution.
        matrix.setRectToRect(cropRect, new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), Matrix.ScaleToFit.FILL);
        Path mask = new Path();
        shownPath.transform(matrix, mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(mask, paint);
        // The path is drawn first as an opaque mask. SRC_IN then keeps bitmap pixels only where
        // that mask has alpha, and everything outside the shape stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return result;
    }
}
