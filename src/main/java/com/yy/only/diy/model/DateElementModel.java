/*
 * Keeps a date element's color, typeface id and scale, reachable both as public fields and through
 * getters and setters, and reports type code 129.
 */
package com.yy.only.diy.model;

public class DateElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults are color -1 (all bits set), typeface 0 and scale 1.0.
     */
    public int mColor = -1;
    public int mTypefaceId = 0;
    public float mScale = 1.0f;

    public int getColor() {
        return mColor;
    }

    public float getScale() {
        return mScale;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    @Override
    public int getElementType() {
        return 129;
    }
}
