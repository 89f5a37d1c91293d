/*
 * Holds one wallpaper's id, size, three image URLs and extra info with plain accessors.
 * WallpaperHistoryModel caches lists of these together with the sequence at which they were
 * fetched.
 */
package com.yy.only.diy.model;

import com.yy.only.diy.WallpaperExtraInfo;

/**
 * A wallpaper as the server lists it, with its three image sizes.
 */
public class WallpaperModel extends Model {
    private static final long serialVersionUID = 1L;
    /**
     * The id is a String, unlike the int ids of StickyModel and the tag models.
     */
    private String mWallpaperId;
    private int mSize;
    private String mSmallUrl;
    private String mMiddleUrl;
    private String mLargeUrl;
    private WallpaperExtraInfo mWallpaperExtraInfo;

    public String getWallpaperId() {
        return mWallpaperId;
    }

    public void setWallpaperId(String wallpaperId) {
        mWallpaperId = wallpaperId;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public String getSmallUrl() {
        return mSmallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        mSmallUrl = smallUrl;
    }

    public String getMiddleUrl() {
        return mMiddleUrl;
    }

    public void setMiddleUrl(String middleUrl) {
        mMiddleUrl = middleUrl;
    }

    public String getLargeUrl() {
        return mLargeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        mLargeUrl = largeUrl;
    }

    /**
     * Returns the held extra info, which is null for an instance whose field was never filled.
     */
    public WallpaperExtraInfo getWallpaperExtraInfo() {
        return mWallpaperExtraInfo;
    }
}
