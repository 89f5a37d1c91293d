/*
 * Holds one theme tag as an int id and a name, with plain accessors; it has the same shape as
 * WallpaperTagModel but is a separate type.
 */
package com.yy.only.diy.model;

/**
 * A theme tag as the server lists it.
 */
public class ThemeTagModel extends Model {
    private static final long serialVersionUID = 1L;
    private int mTagId;
    private String mTagName;

    public int getTagId() {
        return mTagId;
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
