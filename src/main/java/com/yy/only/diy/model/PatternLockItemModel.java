/*
 * Holds the saved settings of one pattern lock dot as plain fields with getters and setters;
 * nothing here draws or checks them, so each value reads back exactly as it was last set, or as
 * the Java default if never set.
 */
package com.yy.only.diy.model;

/**
 * One dot of the pattern lock: its image, state, tint and mask.
 */
public class PatternLockItemModel extends Model {
    private static final long serialVersionUID = 1L;
    private String mResPath;
    private int mState;
    /**
     * The mono flag and its color sit beside the image path, mask and image flag, the same fields
     * under the same names as in StickyElementModel.
     */
    private boolean mMono;
    private int mColorShader;
    private String mMaskPathString;
    private int mImageFlag;

    public String getResPath() {
        return mResPath;
    }

    public void setResPath(String resPath) {
        mResPath = resPath;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isMono() {
        return mMono;
    }

    public void setMono(boolean mono) {
        mMono = mono;
    }

    public int getColorShader() {
        return mColorShader;
    }

    public void setColorShader(int colorShader) {
        mColorShader = colorShader;
    }

    public String getMaskPathString() {
        return mMaskPathString;
    }

    public void setMaskPathString(String maskPathString) {
        mMaskPathString = maskPathString;
    }

    public int getImageFlag() {
        return mImageFlag;
    }

    public void setImageFlag(int imageFlag) {
        mImageFlag = imageFlag;
    }
}
