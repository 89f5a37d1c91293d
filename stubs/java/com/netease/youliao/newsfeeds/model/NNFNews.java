package com.netease.youliao.newsfeeds.model;

/**
 * Stands in for the NetEase Youliao news SDK's news page (not served): the items of one load.
 */
public class NNFNews {

    public NNFNewsInfo[] infos;
}
