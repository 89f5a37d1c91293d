package com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter;

/**
 * Stands in for the NetEase Youliao news UI's list item (not served): one row's data and the
 * view type that picks its holder.
 */
public interface TAdapterItem<T> {

    int getId();

    int getViewType();

    T getDataModel();
}
