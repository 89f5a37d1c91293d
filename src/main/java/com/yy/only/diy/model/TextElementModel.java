/*
 * Stores a text element's content and its styling (colors, shadow, fill, background, shimmer and
 * orientation) as plain fields, and reports type code 2 so StageModel's type lookups find it. As
 * one of a StageModel's elements it is written to JSON by toFile and rebuilt by fromFile, where
 * Gson uses these field names as the JSON keys. Renaming a field therefore leaves that value at
 * its Java default when an older stage is read, and renaming the class drops the element from
 * older stages.
 */
package com.yy.only.diy.model;

/**
 * Free text with type code 2.
 */
public class TextElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    private String mText;
    private float mTextSizeRatio;
    private float mTextAlpha;
    /**
     * The typeface is kept as a number; no Typeface object is stored.
     */
    private int mTypefaceId;
    private int mTextFillColor;
    private int mTextBorderColor;
    private int mTextShadowColor;
    /**
     * The shadow angle is an int and its radius a float; neither is range-checked here.
     */
    private int mTextShadowDegree;
    private float mTextShadowRadius;
    private int mTextAlignment;
    /**
     * The fill gradient and bitmap shader index are plain ints whose meaning is not decided in
     * this class; the setters accept any value.
     */
    private int mFillGradient;
    private int mBitmapShaderResourceIndex;
    private String mBgImagePath;
    private boolean mBgIsGradient;
    private String mShimmerImagePath;
    /**
     * A model whose orientation is never set reads false, the Java default.
     */
    private boolean mTextOrientationVertical;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public float getTextSizeRatio() {
        return mTextSizeRatio;
    }

    public void setTextSizeRatio(float textSizeRatio) {
        mTextSizeRatio = textSizeRatio;
    }

    public float getTextAlpha() {
        return mTextAlpha;
    }

    public void setTextAlpha(float textAlpha) {
        mTextAlpha = textAlpha;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    public int getTextFillColor() {
        return mTextFillColor;
    }

    public void setTextFillColor(int textFillColor) {
        mTextFillColor = textFillColor;
    }

    public int getTextBorderColor() {
        return mTextBorderColor;
    }

    public void setTextBorderColor(int textBorderColor) {
        mTextBorderColor = textBorderColor;
    }

    public int getTextShadowColor() {
        return mTextShadowColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        mTextShadowColor = textShadowColor;
    }

    public int getTextShadowDegree() {
        return mTextShadowDegree;
    }

    public void setTextShadowDegree(int textShadowDegree) {
        mTextShadowDegree = textShadowDegree;
    }

    public float getTextShadowRadius() {
        return mTextShadowRadius;
    }

    public void setTextShadowRadius(float textShadowRadius) {
        mTextShadowRadius = textShadowRadius;
    }

    public int getTextAlignment() {
        return mTextAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        mTextAlignment = textAlignment;
    }

    public int getFillGradient() {
        return mFillGradient;
    }

    public void setFillGradient(int fillGradient) {
        mFillGradient = fillGradient;
    }

    public int getBitmapShaderResourceIndex() {
        return mBitmapShaderResourceIndex;
    }

    public void setBitmapShaderResourceIndex(int bitmapShaderResourceIndex) {
        mBitmapShaderResourceIndex = bitmapShaderResourceIndex;
    }

    public String getBgImagePath() {
        return mBgImagePath;
    }

    public void setBgImagePath(String bgImagePath) {
        mBgImagePath = bgImagePath;
    }

    /**
     * This boolean getter uses a get prefix rather than is; Gson and Java serialization read the
     * field, so the accessor's name does not affect saved data.
     */
    public boolean getBgIsGradient() {
        return mBgIsGradient;
    }

    public void setBgIsGradient(boolean bgIsGradient) {
        mBgIsGradient = bgIsGradient;
    }

    public String getShimmerImagePath() {
        return mShimmerImagePath;
    }

    public boolean isTextOrientationVertical() {
        return mTextOrientationVertical;
    }

    public void setTextOrientationVertical(boolean textOrientationVertical) {
        mTextOrientationVertical = textOrientationVertical;
    }

    @Override
    public int getElementType() {
        return 2;
    }
}
