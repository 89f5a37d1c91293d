package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's video (not served): its streams, covers, length
 * in seconds and shape (playsize 1 for a 4:3 video, otherwise 16:9).
 */
public class NNFVideoCell implements Serializable {

    public String mp4HdUrl;
    public String mp4SdUrl;
    public String largeCover;
    public String cover;
    public int duration;
    public int playsize;
}
