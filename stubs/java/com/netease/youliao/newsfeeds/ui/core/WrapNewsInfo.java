package com.netease.youliao.newsfeeds.ui.core;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

/**
 * Stands in for the NetEase Youliao news UI's list entry (not served): a news item with its place
 * in the list (groupType, such as top) and whether and since when it has been seen.
 */
public class WrapNewsInfo {

    public NNFNewsInfo newsInfo;
    public String groupType;
    public boolean isExplosured;
    public long explosureTime;
}
