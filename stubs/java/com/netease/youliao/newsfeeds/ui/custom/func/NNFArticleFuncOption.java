package com.netease.youliao.newsfeeds.ui.custom.func;

/**
 * Stands in for the NetEase Youliao news UI's article page options (not served): the share
 * platforms it offers (null for none).
 */
public class NNFArticleFuncOption {

    public String[] platforms;
}
