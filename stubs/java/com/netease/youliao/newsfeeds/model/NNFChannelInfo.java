package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's channel (not served): one news channel.
 */
public class NNFChannelInfo implements Serializable {

    public static final int CHANNEL_TYPE_RECOMMEND = 1;

    public int channelType;
}
