/*
 * Holds a notification bar element's color, starting at -1, and typeface id, starting at 0, and
 * reports type code 132 with a minimum version of 4.
 */
package com.yy.only.diy.model;

public class NotificationBarElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    private int mColor = -1;
    private int mTypefaceId = 0;

    public int getColor() {
        return mColor;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
    }

    @Override
    public int getElementType() {
        return 132;
    }

    @Override
    public int getMinVersion() {
        return 4;
    }
}
