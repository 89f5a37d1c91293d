/*
 * Describes a data-less divider row for the adapter, with id 0, no data model and view type
 * Integer.MAX_VALUE shared by every instance.
 */
package com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder.item;

import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;

public class HorizontalDividerViewHolderItem implements TAdapterItem {
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getDataModel() {
        return null;
    }

}
