/*
 * Stores a battery element's image path, scale, shader color, text scale and typeface id. It
 * reports type code 130 and raises the minimum version from the default 1 to 2.
 */
package com.yy.only.diy.model;

public class BatteryElementModel extends ElementModel {
    /**
     * None of these fields has an initializer, so a new model has a null image path and 0 for both
     * scales, the color and the typeface id until the setters run.
     */
    private String mImagePath;
    private float mScale;
    private int mShaderColor;
    private float mTextScale;
    private int mTypefaceId;

    public String getImagePath() {
        return mImagePath;
    }

    public float getScale() {
        return mScale;
    }

    public int getShaderColor() {
        return mShaderColor;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setShaderColor(int shaderColor) {
        mShaderColor = shaderColor;
    }

    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    @Override
    public int getElementType() {
        return 130;
    }

    @Override
    public int getMinVersion() {
        return 2;
    }
}
