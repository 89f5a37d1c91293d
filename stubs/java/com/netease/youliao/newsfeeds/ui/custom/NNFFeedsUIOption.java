package com.netease.youliao.newsfeeds.ui.custom;

/**
 * Stands in for the NetEase Youliao news UI's list look (not served): colours as "#RRGGBB" or
 * "#AARRGGBB", the title size in sp.
 */
public class NNFFeedsUIOption {

    public String cellBackgroundColor = "#FFFFFF";
    public String cellEnableBackgroundColor = "#F2F2F2";
    public String cellTitleColor = "#333333";
    public String sourceTextColor = "#999999";
    public float cellTitleSize = 17;
    public boolean showSeperator = true;
    public String seperatorColor = "#14000000";
}
