/*
 * Holds one advertisement entry: an id, a type, a name, an image url and two comma-separated lists
 * of channels and versions, which are split into arrays when read.
 */
package com.yy.only.base.ad.model;

import android.text.TextUtils;

import com.yy.only.diy.model.Model;

public class AdModel extends Model {
    /**
     * Values meant for mAdType; setAdType accepts any int and does not check against them.
     */
    public static final int AD_TYPE_THEME_TOPIC = 1;
    public static final int AD_TYPE_APP = 2;
    public static final int AD_TYPE_ACTIVITY = 3;
    public static final int AD_TYPE_WALLPAPER = 4;
    public static final int AD_TYPE_COURSE = 5;
    public static final int AD_TYPE_MINI_PROGRAM = 6;

    private static final long serialVersionUID = 1L;
    private int mAdId;
    private int mAdType;
    private String mAdName;
    private String mAdImageUrl;
    private String mChannelList;
    private String mVersionList;


    /**
     * The strings start empty rather than null, so the list getters return null until a non-empty
     * list is set.
     */
    public AdModel() {
        super();
        mAdName = "";
        mAdImageUrl = "";
        mChannelList = "";
        mVersionList = "";
    }

    public int getAdId() {
        return mAdId;
    }

    public String getAdImageUrl() {
        return mAdImageUrl;
    }

    public String getAdName() {
        return mAdName;
    }

    public int getAdType() {
        return mAdType;
    }

    /**
     * Splits on commas. "a,b," gives [a, b] because String.split drops trailing empty entries,
     * while "a,,b" keeps an empty middle entry.
     */
    public String[] getChannelList() {
        if (TextUtils.isEmpty(mChannelList)) {
            return null;
        }
        return mChannelList.split(",");
    }

    public String[] getVersionList() {
        if (TextUtils.isEmpty(mVersionList)) {
            return null;
        }
        return mVersionList.split(",");
    }

    public void setAdId(int adId) {
        this.mAdId = adId;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.mAdImageUrl = adImageUrl;
    }

    public void setAdName(String adName) {
        this.mAdName = adName;
    }

    public void setAdType(int adType) {
        this.mAdType = adType;
    }

    public void setChannelList(String channelList) {
        this.mChannelList = channelList;
    }

    public void setVersionList(String versionList) {
        this.mVersionList = versionList;
    }
}
