/*
 * Holds a weather element's color, typeface id and two scale factors as plain fields, and reports
 * type code 128 for StageModel's type lookups.
 */
package com.yy.only.diy.model;

/**
 * Weather plugin with type code 128.
 */
public class WeatherElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    private int mColor;
    private int mTypefaceId;
    /**
     * Unlike ViewModel's scales, these start at 0, the Java default, not 1, so a model whose
     * scales are never set holds 0.
     */
    private float mTextScale;
    private float mScale;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    public int getElementType() {
        return 128;
    }
}
