/*
 * Holds one wallpaper catalog's id, name, times, image URL and tags, all as Strings, with plain
 * accessors that neither parse nor check them.
 */
package com.yy.only.diy.model;

/**
 * A wallpaper catalog as the server lists it.
 */
public class WallpaperTypeModel extends Model {
    private static final long serialVersionUID = 1L;
    private String mCatalogId;
    private String mCatalogName;
    /**
     * Create and update times are kept as text, so comparing them compares strings, not instants,
     * unless the caller parses them first.
     */
    private String mCreateTime;
    private String mUpdateTime;
    private String mImgUrl;
    /**
     * The tags are one String rather than a list; any splitting into single tags happens outside
     * this class.
     */
    private String mTags;

    public String getCatalogId() {
        return mCatalogId;
    }

    public void setCatalogId(String catalogId) {
        mCatalogId = catalogId;
    }

    public String getCatalogName() {
        return mCatalogName;
    }

    public void setCatalogName(String catalogName) {
        mCatalogName = catalogName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        mTags = tags;
    }
}
