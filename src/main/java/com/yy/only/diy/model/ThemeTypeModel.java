/*
 * Holds one theme category's int code, name and icon URL with plain accessors; unlike
 * WallpaperTypeModel, whose catalog id is a String, the code here is a number.
 */
package com.yy.only.diy.model;

/**
 * A theme category as the server lists it. Categories are visible unless marked otherwise.
 */
public class ThemeTypeModel extends Model {
    private static final long serialVersionUID = 1L;
    private int mTypeCode;
    private String mTypeName;
    private String mTypeIconUrl;
    /**
     * Starts true in the field initializer, so any instance made through the no-arg constructor
     * reports visible until setVisible(false) is called.
     */
    private boolean mVisible = true;

    public int getTypeCode() {
        return mTypeCode;
    }

    public void setTypeCode(int typeCode) {
        mTypeCode = typeCode;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public String getTypeIconUrl() {
        return mTypeIconUrl;
    }

    public void setTypeIconUrl(String typeIconUrl) {
        mTypeIconUrl = typeIconUrl;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
