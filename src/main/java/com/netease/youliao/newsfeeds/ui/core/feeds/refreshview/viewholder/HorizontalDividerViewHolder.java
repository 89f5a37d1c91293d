/*
 * Binds a one-pixel divider row in the feed list. On inflate it paints the row container with the
 * configured cell background colour, then either hides the inner line or colours it with the
 * configured separator colour. The row carries no data, so refresh does nothing.
 */
package com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.youliao.newsfeeds.ui.R;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewHolder;

public class HorizontalDividerViewHolder extends TRecyclerViewHolder {
    public static int resId = R.layout.nnf_view_horizontal_line_1px_black_alpha8;

    public HorizontalDividerViewHolder(View v, Context context, RecyclerView recyclerView) {
        super(v, context, recyclerView);
    }

    @Override
    public void inflate() {
        final View horizontalDivider = this.view.findViewById(R.id.v_horizontal_divider);
        this.view.findViewById(R.id.h_divider_fl).setBackgroundColor(Color.parseColor(nnfFeedsUIOption.cellBackgroundColor));
        // The line is made INVISIBLE rather than GONE, so the row keeps its layout space even when
        // separators are turned off.
        if(!nnfFeedsUIOption.showSeperator){
            horizontalDivider.setVisibility(View.INVISIBLE);
            return;
        }
        horizontalDivider.setBackgroundColor(Color.parseColor(nnfFeedsUIOption.seperatorColor));
    }

    @Override
    public void refresh(TAdapterItem updateItem) {

    }
}
