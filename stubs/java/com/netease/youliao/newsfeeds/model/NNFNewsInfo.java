package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's news item (not served). infoType is "article",
 * "picset", "video" or "ad"; readStatus 1 means read.
 */
public class NNFNewsInfo implements Serializable {

    public String infoId;
    public String title;
    public String source;
    public String infoType;
    public int imgType;
    public int num;
    public int readStatus;
    public NNFThumbnailInfo[] thumbnails;
    public NNFVideoCell[] videos;
    public NNFAdCell ad;
    /** The reasons a reader can give for not wanting the item. */
    public String[] feedbacks;
}
