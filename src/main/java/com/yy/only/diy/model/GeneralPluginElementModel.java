/*
 * Holds a plugin element's color, drawable id, pattern layout and layout index, typeface id and
 * two scales. It reports type code 133 and requires minimum version 4.
 */
package com.yy.only.diy.model;

public class GeneralPluginElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults are color -1, typeface 0, text scale and scale 1.0, and layout index -1. The
     * drawable id and pattern layout start at 0 because they have no initializer.
     */
    private int mColor = -1;
    private int mDrawableId;
    private int mPatterLayout;
    private int mTypefaceId = 0;
    private float mTextScale = 1.0f;
    private float mScale = 1.0f;
    /**
     * The index is kept separately from mPatterLayout, and each has its own independent setter, so
     * changing one leaves the other as it was.
     */
    private int mPatterLayoutIndex = -1;

    public int getColor() {
        return mColor;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getPatterLayout() {
        return mPatterLayout;
    }

    public int getPatterLayoutIndex() {
        return mPatterLayoutIndex;
    }

    public float getScale() {
        return mScale;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDrawableId(int drawableId) {
        mDrawableId = drawableId;
    }

    public void setPatterLayout(int patterLayout) {
        mPatterLayout = patterLayout;
    }

    public void setPatterLayoutIndex(int patterLayoutIndex) {
        mPatterLayoutIndex = patterLayoutIndex;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    @Override
    public int getElementType() {
        return 133;
    }

    @Override
    public int getMinVersion() {
        return 4;
    }
}
