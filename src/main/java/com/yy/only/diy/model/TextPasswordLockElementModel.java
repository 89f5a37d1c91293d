/*
 * Holds a text keypad lock's labels, colors, typeface id, size ratios and shimmer settings as
 * plain fields, and reports type code 36. It inherits hasPassword() returning false and an
 * updatePassword that does nothing. StageModel.getLockElementModel returns the first lock element
 * in z-order, which may be this one, and a caller that reaches it that way finds no password kept
 * in it.
 */
package com.yy.only.diy.model;

/**
 * Text keypad password lock with type code 36.
 */
public class TextPasswordLockElementModel extends LockElementModel {
    private static final long serialVersionUID = 1L;
    private String[] mTexts;
    private int mTextColor;
    private int mTypefaceId;
    private float mBackgroundSizeRatio;
    private float mTextSizeRatio;
    /**
     * The shimmer is kept both as a resource index and as an image path; the two are stored
     * independently and neither overrides the other here.
     */
    private int mShimmerResourceIndex;
    private String mShimmerImagePath;
    private int mButtonColor;

    /**
     * Returns the stored array itself, not a copy, and setTexts keeps the caller's array, so
     * writing into it afterwards changes the model.
     */
    public String[] getTexts() {
        return mTexts;
    }

    public void setTexts(String[] texts) {
        mTexts = texts;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    public float getBackgroundSizeRatio() {
        return mBackgroundSizeRatio;
    }

    public void setBackgroundSizeRatio(float backgroundSizeRatio) {
        mBackgroundSizeRatio = backgroundSizeRatio;
    }

    public float getTextSizeRatio() {
        return mTextSizeRatio;
    }

    public void setTextSizeRatio(float textSizeRatio) {
        mTextSizeRatio = textSizeRatio;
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

    public int getButtonColor() {
        return mButtonColor;
    }

    public void setButtonColor(int buttonColor) {
        mButtonColor = buttonColor;
    }

    @Override
    public int getElementType() {
        return 36;
    }
}
