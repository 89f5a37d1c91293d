package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's thumbnail (not served): an image and its size.
 */
public class NNFThumbnailInfo implements Serializable {

    public String url;
    public int width;
    public int height;
}
