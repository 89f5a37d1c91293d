/*
 * Holds one theme entry as listed, with its ids, image and download URLs, size, flags and extra
 * info behind plain accessors. RecommendHistoryModel keeps a list of these together with the
 * sequence at which they were fetched, so these fields are what a cached page carries.
 */
package com.yy.only.diy.model;

import com.yy.only.diy.ThemeExtraInfo;

/**
 * A theme as the server lists it (and as a shared theme file names it in its model.json).
 */
public class ThemePackageModel extends Model {
    private static final long serialVersionUID = 1L;
    /**
     * The server id is a long while the theme id is a String; ThemeModel also carries a long
     * serverId and a String themeID.
     */
    private long mServerID;
    private String mThemeID;
    private String mThumbUrl;
    private String mSmallThumbUrl;
    private String mDownloadUrl;
    private int mSize;
    /**
     * These three flags are independent; nothing here makes them exclusive, so all three can be
     * true at once.
     */
    private boolean mIsVip;
    private boolean mIsLol;
    private boolean mIsOriginalTheme;
    private ThemeExtraInfo mExtraInfo;

    public long getServerID() {
        return mServerID;
    }

    public void setServerID(long serverID) {
        mServerID = serverID;
    }

    public String getThemeID() {
        return mThemeID;
    }

    public void setThemeID(String themeID) {
        mThemeID = themeID;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getSmallThumbUrl() {
        return mSmallThumbUrl;
    }

    public void setSmallThumbUrl(String smallThumbUrl) {
        mSmallThumbUrl = smallThumbUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public void setIsVip(boolean isVip) {
        mIsVip = isVip;
    }

    public boolean isLol() {
        return mIsLol;
    }

    public void setIsLol(boolean isLol) {
        mIsLol = isLol;
    }

    public boolean isOriginalTheme() {
        return mIsOriginalTheme;
    }

    public void setIsOriginalTheme(boolean isOriginalTheme) {
        mIsOriginalTheme = isOriginalTheme;
    }

    public ThemeExtraInfo getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(ThemeExtraInfo extraInfo) {
        mExtraInfo = extraInfo;
    }
}
