/*
 * One LWTextView is wrapped here, and every setter stores its value for the matching getter and
 * pushes it to that view. The pixel text size is textSizeRatio × stageSize, so the size stays 0
 * until setStageSize gives a stage. applyTextSize runs applyShadow again because the shadow offset
 * is derived from the text size. doScale is the only path that checks the ratio limits.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.util.TypefaceManager;

/**
 * The content of a text element: one LWTextView and the style it shows. The text size is a ratio
 * of the stage width, so a theme looks the same on any screen; the shadow degree is 0 (none),
 * 1 (45 degrees, down and right) or 2 (90 degrees, straight down).
 */
public class LWEditableTextView extends FrameLayout {
    /**
     * These limits are enforced by doScale alone; setTextSizeRatio accepts any value.
     */
    public static final float MIN_TEXT_SIZE_RATIO = 0.02f;
    public static final float MAX_TEXT_SIZE_RATIO = 0.5f;

    public LWTextView textView;
    public int stageSize;
    /**
     * With a 1080 px stage, the default ratio gives a text size of 64.8 px.
     */
    public float textSizeRatio = 0.06f;
    public int typefaceId = 0;
    public int textAlignment = 0;
    public float textAlpha = 1f;
    public int textColor = Color.WHITE;
    public int borderColor = Color.TRANSPARENT;
    public int shadowColor = Color.BLACK;
    public int shadowDegree = 0;
    public float shadowRadius = 2f;
    public Bitmap backgroundBitmap;
    public boolean bgGradient = false;
    public int bitmapShaderResourceIndex = -1;
    public int shimmerResourceIndex = -1;

    public LWEditableTextView(Context context) {
        super(context);
        init();
    }

    public LWEditableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        textView = new LWTextView(getContext());
        textView.setTextColor(textColor);
        // The text view wraps its content, so setGravity places it inside this frame.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * A colour replaces a bitmap fill.
     */
    public void setTextColor(int color) {
        textColor = color;
        // The field and the text view's fill are cleared together, so getBackgroundBitmap stays in
        // step with what is shown.
        backgroundBitmap = null;
        textView.setFillBitmap(null);
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackgroundBitmap(Bitmap bitmap, boolean isGradient, int resourceIndex) {
        backgroundBitmap = bitmap;
        bgGradient = isGradient;
        // The gradient flag and resource index are only stored for their getters; the text view
        // receives just the bitmap.
        bitmapShaderResourceIndex = resourceIndex;
        textView.setFillBitmap(bitmap);
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public boolean isBgGradient() {
        return bgGradient;
    }

    public int getBitmapShaderResourceIndex() {
        return bitmapShaderResourceIndex;
    }

    public void setShimmer(Bitmap bitmap, int resourceIndex) {
        shimmerResourceIndex = resourceIndex;
        // The shimmer bitmap is not kept here; getShimmerBitmap reads it back from the text view.
        textView.setBitmap(bitmap, -1);
    }

    public void clearShimmer() {
        shimmerResourceIndex = -1;
        textView.clearBitmap();
    }

    public Bitmap getShimmerBitmap() {
        return textView.getBitmap();
    }

    public int getShimmerResourceIndex() {
        return shimmerResourceIndex;
    }

    public void setStageSize(int stageSize) {
        this.stageSize = stageSize;
        applyTextSize();
    }

    public void setTextSizeRatio(float ratio) {
        textSizeRatio = ratio;
        applyTextSize();
    }

    public float getTextSizeRatio() {
        return textSizeRatio;
    }

    public final void applyTextSize() {
        // The size is set in raw pixels, so the ratio alone decides it, with no further density
        // scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRatio * stageSize);
        applyShadow();
    }

    /**
     * Scales the text by the width factor; a size outside the allowed ratios is refused.
     */
    public boolean doScale(float scaleWidth, float scaleHeight) {
        // Only the width factor is used. At ratio 0.06, a factor of 2 gives 0.12 and is accepted,
        // while 0.3 gives 0.018, which is below 0.02 and is refused with the ratio unchanged.
        float ratio = textSizeRatio * scaleWidth;
        if (ratio < MIN_TEXT_SIZE_RATIO || ratio > MAX_TEXT_SIZE_RATIO) {
            return false;
        }
        setTextSizeRatio(ratio);
        return true;
    }

    public void setTypefaceId(int typefaceId) {
        this.typefaceId = typefaceId;
        textView.setTypeface(TypefaceManager.getInstance(getContext()).getTypeface(typefaceId));
    }

    public int getTypefaceId() {
        return typefaceId;
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int alignment) {
        textAlignment = alignment;
        // Any value other than 1 or 2 falls back to left.
        int gravity = alignment == 1 ? Gravity.CENTER_HORIZONTAL : alignment == 2 ? Gravity.RIGHT : Gravity.LEFT;
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public int getTextAlign() {
        return textAlignment;
    }

    public void setGravity(int gravity) {
        ((LayoutParams) textView.getLayoutParams()).gravity = gravity;
        textView.setGravity(gravity);
        textView.requestLayout();
    }

    public void setTextAlpha(float alpha) {
        textAlpha = alpha;
        textView.setAlpha(alpha);
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    public void setTextBorderColor(int color) {
        borderColor = color;
        textView.setBorderColor(color);
    }

    public int getTextBorderColor() {
        return borderColor;
    }

    public void setTextShadowColor(int color) {
        shadowColor = color;
        applyShadow();
    }

    public int getTextShadowColor() {
        return shadowColor;
    }

    public void setTextShadowDegree(int degree) {
        shadowDegree = degree;
        applyShadow();
    }

    public int getTextShadowDegree() {
        return shadowDegree;
    }

    public void setTextShadowRadius(float radius) {
        shadowRadius = radius;
        applyShadow();
    }

    public float getTextShadowRadius() {
        return shadowRadius;
    }

    public void clearShadow() {
        setTextShadowDegree(0);
    }

    public final void applyShadow() {
        // The shadow offset is one twentieth of the text size, at least 1 px: 64.8 px text gives
        // 3.24 px, and 10 px text gives 1 px.
        float distance = Math.max(1f, textView.getTextSize() / 20f);
        if (shadowDegree == 1) {
            // The radius is kept at 0.1 or more because a zero radius removes the shadow layer
            // instead of drawing a sharp shadow.
            textView.setShadowLayer(Math.max(0.1f, shadowRadius), distance, distance, shadowColor);
        } else if (shadowDegree == 2) {
            textView.setShadowLayer(Math.max(0.1f, shadowRadius), 0, distance, shadowColor);
        } else {
            // Any degree other than 1 or 2 removes the shadow.
            textView.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Only DEFAULT_STYLE exists: no border, no shadow, opaque, left aligned.
     */
    public void applyStyle(int style) {
        if (style == LWTextView.DEFAULT_STYLE) {
            setTextBorderColor(Color.TRANSPARENT);
            // clearShadow only resets the degree, so the shadow colour and radius are kept for
            // when a degree is set again.
            clearShadow();
            setTextAlpha(1f);
            setTextAlign(0);
        }
    }
}
