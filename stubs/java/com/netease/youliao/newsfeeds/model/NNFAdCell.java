package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's ad item (not served).
 */
public class NNFAdCell implements Serializable {

    public NNFAdInfo adInfo;
}
