package com.netease.youliao.newsfeeds.ui.utils;

/**
 * Stands in for the NetEase Youliao news UI's constants (not served).
 */
public class NNFUIConstants {

    /** groupType of an item pinned to the top of the list. */
    public static final String GROUP_TYPE_TOP = "top";
}
