/*
 * Holds a slide-to-unlock element's text, typeface id, color, shimmer and size ratio as plain
 * fields, and reports type code 4 for StageModel's type lookups. Like the keypad lock it keeps no
 * password: hasPassword() stays false and updatePassword does nothing.
 * StageModel.getLockElementModel can still return it as the stage's first lock element.
 */
package com.yy.only.diy.model;

/**
 * Slide-to-unlock text with type code 4.
 */
public class TextSlideLockElementModel extends LockElementModel {
    private static final long serialVersionUID = 1L;
    private String mText;
    private int mTypefaceId;
    private int mColor;
    /**
     * The shimmer index and the shimmer path are stored independently; setting one leaves the
     * other as it was.
     */
    private int mShimmerResourceIndex;
    private String mShimmerImagePath;
    private float mTextSizeRatio;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getShimmerResourceIndex() {
        return mShimmerResourceIndex;
    }

    public void setShimmerResourceIndex(int shimmerResourceIndex) {
        mShimmerResourceIndex = shimmerResourceIndex;
    }

    public String getShimmerImagePath() {
        return mShimmerImagePath;
    }

    public void setShimmerImagePath(String shimmerImagePath) {
        mShimmerImagePath = shimmerImagePath;
    }

    public float getTextSizeRatio() {
        return mTextSizeRatio;
    }

    public void setTextSizeRatio(float textSizeRatio) {
        mTextSizeRatio = textSizeRatio;
    }

    @Override
    public int getElementType() {
        return 4;
    }
}
