/*
 * Binds a news feed item with a video to a reused row in a compact layout, showing a cover and a
 * duration. The container is sized once in inflate. refresh reads only the first video cell and
 * picks the stream and cover URLs with the same fallbacks as the full-size video holder before
 * loading the cover.
 */
package com.yy.only.news.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.model.NNFVideoCell;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.utils.LayoutParamsHelper;
import com.netease.youliao.newsfeeds.ui.utils.NosGlideUtil;
import com.netease.youliao.newsfeeds.ui.utils.StringUtil;
import com.only.main.R;

public class NewsInfoHolderVideoS extends NewsInfoHolderNone {

    /**
     * Layout resource for the compact video row; the ids looked up in inflate must exist in it.
     */
    public static int resId = R.layout.nnf_item_news_info_video_s;

    private ImageView mIvCover;
    private ViewGroup mVideoContainer;
    private TextView mTvDuration;

    private String mUrl;
    private String mCoverUrl;

    public NewsInfoHolderVideoS(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
        super.inflate();
        mIvCover = (ImageView) view.findViewById(R.id.img_cover);
        mVideoContainer = (ViewGroup) view.findViewById(R.id.rl_video_container);
        mTvDuration = (TextView) view.findViewById(R.id.tv_video_duration);
        // Sized once per holder, so the video cell's playsize has no effect on this layout.
        LayoutParamsHelper.resetParams3_2(mVideoContainer);
    }

    @Override
    public void refresh(TAdapterItem<WrapNewsInfo> dataItem) {
        super.refresh(dataItem);

        if (mNewsInfo == null) {
            return;
        }

        // With no video cell, the cover shows the placeholder and the duration is empty.
        if (mNewsInfo.videos == null || mNewsInfo.videos.length == 0) {
            // Uses nnf_ic_thumbnail_loading, where the full-size video holder uses the _b variant.
            mIvCover.setImageResource(R.drawable.nnf_ic_thumbnail_loading);
            mTvDuration.setText("");
            return;
        }

        // Prefer the HD stream and the large cover, falling back to the smaller ones
        NNFVideoCell videoCell = mNewsInfo.videos[0];
        mUrl = videoCell.mp4HdUrl;
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = videoCell.mp4SdUrl;
        }
        // A missing HD URL and a missing SD URL leave an empty string in mUrl, never null. The
        // same holds for mCoverUrl below.
        if (mUrl == null) {
            mUrl = "";
        }
        mCoverUrl = videoCell.largeCover;
        if (TextUtils.isEmpty(mCoverUrl)) {
            mCoverUrl = videoCell.cover;
        }
        if (mCoverUrl == null) {
            mCoverUrl = "";
        }

        NosGlideUtil.setCoverTarget(context, mIvCover, mCoverUrl);

        mTvDuration.setText(StringUtil.getVideoDuration(videoCell.duration));
    }
}
