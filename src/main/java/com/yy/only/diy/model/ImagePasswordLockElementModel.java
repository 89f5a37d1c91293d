/*
 * Models an image password lock of twelve items. Each item has its own image path, flag bits,
 * visibility, mono switch and shader color, while the mask path, border, multi color, size ratio
 * and opacity are shared by all items. Indexed getters and setters reach straight into the fixed
 * item array, so every index must lie from 0 to 11. The minimum version is computed from the
 * items' flag bits, and the type code is 37.
 */
package com.yy.only.diy.model;

public class ImagePasswordLockElementModel extends LockElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * Length of the item array. The constructor fills every slot, so indexed accessors never meet
     * a null item, but an index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private static final int ITEM_COUNT = 12;

    private String mSvgPathString;
    private float mBorderWidth;
    private int mBorderColor;
    private int mMultiColor;
    private Item[] mItems = new Item[ITEM_COUNT];
    /**
     * The image size ratio starts at 0.8 and opacity at 1.0, while the border and color fields
     * start at 0.
     */
    private float mImageSizeRatio = 0.8f;
    private float mOpacity = 1.0f;

    public ImagePasswordLockElementModel() {
        for (int i = 0; i < ITEM_COUNT; i++) {
            mItems[i] = new Item();
        }
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public int getColorShader(int index) {
        return mItems[index].colorShader;
    }

    public int getImageFlag(int index) {
        return mItems[index].mImageFlag;
    }

    public String getImagePath(int index) {
        return mItems[index].imagePath;
    }

    public float getImageSizeRatio() {
        return mImageSizeRatio;
    }

    public boolean getItemVisibility(int index) {
        return mItems[index].visible;
    }

    /**
     * The index is not used. All items share the single mask string stored by setMaskPathString.
     */
    public String getMaskPathString(int index) {
        return mSvgPathString;
    }

    /**
     * Returns 2 as soon as any item has its lowest flag bit set, otherwise 1. For example, flags
     * 0, 0 and 3 on the first three items give 3 & 1 = 1 on the third, so the method returns 2.
     */
    @Override
    public int getMinVersion() {
        for (Item item : mItems) {
            if ((item.mImageFlag & 1) != 0) {
                return 2;
            }
        }
        return 1;
    }

    public int getMultiColor() {
        return mMultiColor;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public boolean isMono(int index) {
        return mItems[index].mono;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
    }

    public void setColorShader(int index, int color) {
        mItems[index].colorShader = color;
    }

    public void setImageFlag(int index, int flag) {
        mItems[index].mImageFlag = flag;
    }

    public void setImagePath(int index, String imagePath) {
        mItems[index].imagePath = imagePath;
    }

    public void setImageSizeRatio(float ratio) {
        mImageSizeRatio = ratio;
    }

    public void setItemVisibility(int index, boolean visible) {
        mItems[index].visible = visible;
    }

    public void setMaskPathString(String maskPathString) {
        mSvgPathString = maskPathString;
    }
    public void setMono(int index, boolean mono) {
        mItems[index].mono = mono;
    }

    public void setMultiColor(int multiColor) {
        mMultiColor = multiColor;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    @Override
    public int getElementType() {
        return 37;
    }

    /**
     * Per-item state held in public mutable fields. A new item is visible, has flag 0, an empty
     * image path, mono off and shader color 0.
     */
    public static class Item extends Model {
        private static final long serialVersionUID = 1L;
        public int mImageFlag;
        public boolean visible = true;
        public String mMaskPathString;
        public String imagePath = "";
        public boolean mono = false;
        public int colorShader = 0;
    }
}
