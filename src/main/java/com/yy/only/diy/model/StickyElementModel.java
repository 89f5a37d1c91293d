/*
 * Stores a sticker element's look as plain fields and its size as two fractions of the stage. It
 * reports type code 16, so StageModel.getElementModelByType(16) and hasType(16) find it. As one of
 * a StageModel's elements it is written to JSON by toFile and rebuilt by fromFile from its
 * recorded class name, so after renaming or moving this class, stages saved under the old name
 * load without this element.
 */
package com.yy.only.diy.model;

/**
 * Sticker image with type code 16: plain, mono-tinted or masked by a path.
 */
public class StickyElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * Width and height as fractions of the stage width and height; in this class only
     * setStickyWidth and setStickyHeight write them.
     */
    private float mStickyWidthRatio;
    private float mStickyHeightRatio;
    private String mImagePath;
    private int mOpacity;
    private boolean mMono;
    private int mColorShader;
    private int mImageFlag;
    private float mBorderWidth;
    private int mBorderColor;
    private int mMultiColor;
    private String mMaskPathString;

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public int getOpacity() {
        return mOpacity;
    }

    public void setOpacity(int opacity) {
        mOpacity = opacity;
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

    public int getImageFlag() {
        return mImageFlag;
    }

    public void setImageFlag(int imageFlag) {
        mImageFlag = imageFlag;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public int getMultiColor() {
        return mMultiColor;
    }

    public void setMultiColor(int multiColor) {
        mMultiColor = multiColor;
    }

    public String getMaskPathString() {
        return mMaskPathString;
    }

    public void setMaskPathString(String maskPathString) {
        mMaskPathString = maskPathString;
    }

    /**
     * The size is kept as a fraction of the stage: 360 on a 720-wide stage reads back as 540 on a
     * 1080-wide one.
     */
    public void setStickyWidth(float width, int stageWidth) {
        // Float division: a stage width of 0 stores an infinite ratio, or NaN when the width is
        // also 0, instead of throwing.
        mStickyWidthRatio = width / stageWidth;
    }

    public int getStickyWidth(int stageWidth) {
        // The cast truncates toward zero, so a product of 539.99 comes back as 539, not 540;
        // getStickyHeight rounds the same way.
        return (int) (mStickyWidthRatio * stageWidth);
    }

    public void setStickyHeight(float height, int stageHeight) {
        mStickyHeightRatio = height / stageHeight;
    }

    public int getStickyHeight(int stageHeight) {
        return (int) (mStickyHeightRatio * stageHeight);
    }

    @Override
    public int getElementType() {
        return 16;
    }
}
