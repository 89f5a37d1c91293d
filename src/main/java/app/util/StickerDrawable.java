/*
 * Wraps a bitmap as a Drawable. getImageRect works out the target rectangle from the bounds, and
 * draw hands that rectangle with the tint, shape, border and opacity to BitmapUtils.drawBitmap.
 * The public fields are read afresh on every draw. The setters store a value and call
 * invalidateSelf to ask for a redraw, while writing a field directly does not. The string
 * constructors pass a fresh shapeBounds to PathParser.parse together with the path data.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a sticker or lock image: inset by padding (dp), either filling its bounds or centred at
 * sizeRatio of them, optionally cut to a shape (given in shapeBounds units) with a border, and
 * tinted by a colour (a mono image takes the colour, a shaped one is multiplied by it; 0 = none).
 */
public class StickerDrawable extends Drawable {

    public Bitmap bitmap;
    /**
     * In dp; converted to pixels on each getImageRect call.
     */
    public float padding;
    public int color;
    public Path shape;
    public RectF shapeBounds;
    /**
     * In dp; converted to pixels when drawing.
     */
    public float borderWidth;
    public int borderColor;
    public boolean fillBounds;
    /**
     * Used only when fillBounds is false and the bitmap has a non-zero size.
     */
    public float sizeRatio;
    /**
     * Kept in 0..1 and scaled to a 0..255 alpha in draw.
     */
    public float opacity;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerDrawable(Bitmap bitmap, float padding, int color, Path shape, RectF shapeBounds,
                           float borderWidth, int borderColor, boolean fillBounds, float sizeRatio, float opacity) {
        this.bitmap = bitmap;
        this.padding = padding;
        this.color = color;
        this.shape = shape;
        this.shapeBounds = shapeBounds;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.fillBounds = fillBounds;
        this.sizeRatio = sizeRatio;
        this.opacity = opacity;
    }

    public StickerDrawable(Bitmap bitmap, float padding, int color, Path shape, RectF shapeBounds,
                           float borderWidth, int borderColor, boolean fillBounds, float sizeRatio) {
        this(bitmap, padding, color, shape, shapeBounds, borderWidth, borderColor, fillBounds, sizeRatio, 1f);
    }

    public StickerDrawable(Bitmap bitmap, float padding, int color, boolean fillBounds, float sizeRatio) {
        this(bitmap, padding, color, null, null, 0, 0, fillBounds, sizeRatio, 1f);
    }

    /**
     * The shape as SVG path data (see PathParser).
     */
    public StickerDrawable(Bitmap bitmap, float padding, int color, String maskPath, float borderWidth,
                           int borderColor, boolean fillBounds, float sizeRatio, float opacity) {
        this(bitmap, padding, color, null, new RectF(), borderWidth, borderColor, fillBounds, sizeRatio, opacity);
        // The shape is parsed after delegating because this(...) must come first. The parser is
        // given the same RectF that the delegated constructor stored in shapeBounds.
        this.shape = PathParser.parse(maskPath, shapeBounds);
    }

    public StickerDrawable(Bitmap bitmap, float padding, int color, String maskPath, float borderWidth,
                           int borderColor, boolean fillBounds, float sizeRatio) {
        this(bitmap, padding, color, maskPath, borderWidth, borderColor, fillBounds, sizeRatio, 1f);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidateSelf();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidateSelf();
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
        invalidateSelf();
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        invalidateSelf();
    }

    /**
     * Where the image goes inside the bounds.
     */
    public RectF getImageRect() {
        Rect b = getBounds();
        float inset = ScreenUtils.dpToPx(padding);
        RectF area = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        // Filling, a missing bitmap or a zero-sized bitmap all return the padded area unchanged,
        // and the zero checks also keep the divisions below from dividing by zero.
        if (fillBounds || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return area;
        }
        // Fits the bitmap inside the area and then scales by sizeRatio. For example, area 100x80,
        // bitmap 50x20 and sizeRatio 0.5 give min(2, 4) * 0.5 = 1, so a 50x20 rectangle is centred
        // in the area.
        float scale = Math.min(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight()) * sizeRatio;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // The alpha is truncated, so an opacity of 0.5 gives 127.
        BitmapUtils.drawBitmap(canvas, bitmap, getImageRect(), 1f, color, shape, shapeBounds,
                ScreenUtils.dpToPx(borderWidth), borderColor, true, (int) (255 * opacity));
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps the framework's 0..255 alpha back to opacity, so 255 becomes 1f.
        setOpacity(alpha / 255f);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because shapes, borders and opacity can leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the framework there is no intrinsic size when no bitmap is set.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }
}
