/*
 * Holds a background element's settings in plain fields with getters and setters, and reports the
 * fixed type code 8 through getElementType.
 */
package com.yy.only.diy.model;

public class BackgroundElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * Every field has a starting value: type 0, an empty image path rather than null, resource
     * index 0, tiling off and color 0. A new model reads back these values until a setter runs.
     */
    private int mBackgroundType = 0;
    private String mImagePath = "";
    private int mResourceIndex = 0;
    private boolean mTiledMode = false;
    private int mBackgroundColor = 0;

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getBackgroundType() {
        return mBackgroundType;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public int getResourceIndex() {
        return mResourceIndex;
    }

    public boolean getTileMode() {
        return mTiledMode;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setBackgroundType(int backgroundType) {
        mBackgroundType = backgroundType;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setResourceIndex(int resourceIndex) {
        mResourceIndex = resourceIndex;
    }

    public void setTileMode(boolean tileMode) {
        mTiledMode = tileMode;
    }

    @Override
    public int getElementType() {
        return 8;
    }
}
