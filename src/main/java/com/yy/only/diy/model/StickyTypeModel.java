/*
 * Holds one sticker category's fields with plain accessors; nothing here validates them, so each
 * getter returns what its setter last stored or the Java default.
 */
package com.yy.only.diy.model;

/**
 * A sticker category as the server lists it.
 */
public class StickyTypeModel extends Model {
    private static final long serialVersionUID = 1L;
    private int mType;
    private String mTitle;
    private String mDescription;
    private String mIconUrl;
    /**
     * The sort key is a String, so ordering by it is textual unless the caller parses it: "10"
     * sorts before "9".
     */
    private String mSort;
    /**
     * Visibility is an int, not a boolean, under the name mVisiable; its values are not
     * interpreted in this class.
     */
    private int mVisiable;
    private boolean mCanChangeColor;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getSort() {
        return mSort;
    }

    public void setSort(String sort) {
        mSort = sort;
    }

    public int getVisiable() {
        return mVisiable;
    }

    public void setVisiable(int visiable) {
        mVisiable = visiable;
    }

    public boolean isCanChangeColor() {
        return mCanChangeColor;
    }

    public void setCanChangeColor(boolean canChangeColor) {
        mCanChangeColor = canChangeColor;
    }
}
