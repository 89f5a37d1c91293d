package com.netease.youliao.newsfeeds.model;

/**
 * Stands in for the NetEase Youliao news SDK's channel list (not served).
 */
public class NNFChannels {

    public NNFChannelInfo[] channels;
}
