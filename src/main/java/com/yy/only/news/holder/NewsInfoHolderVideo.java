/*
 * Binds a news feed item with a video to a reused row, showing a cover image and a duration.
 * refresh reads only the first video cell. It picks the stream and cover URLs into mUrl and
 * mCoverUrl, resizes the container from that cell's playsize for each item, and then loads the
 * cover.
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

public class NewsInfoHolderVideo extends NewsInfoHolderNone {

    /**
     * Layout resource for this holder; it must contain img_cover, rl_video_container and
     * tv_video_duration.
     */
    public static int resId = R.layout.nnf_item_news_info_video;

    private ImageView mIvCover;
    private ViewGroup mVideoContainer;
    private TextView mTvDuration;

    private String mUrl;
    private String mCoverUrl;

    public NewsInfoHolderVideo(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
        super.inflate();
        mIvCover = (ImageView) view.findViewById(R.id.img_cover);
        mVideoContainer = (ViewGroup) view.findViewById(R.id.rl_video_container);
        mTvDuration = (TextView) view.findViewById(R.id.tv_video_duration);
    }

    @Override
    public void refresh(TAdapterItem<WrapNewsInfo> dataItem) {
        super.refresh(dataItem);

        if (mNewsInfo == null) {
            return;
        }

        // With no video cell, the cover shows the placeholder and the duration is empty; the
        // container size stays as the previous item left it.
        if (mNewsInfo.videos == null || mNewsInfo.videos.length == 0) {
            mIvCover.setImageResource(R.drawable.nnf_ic_thumbnail_loading_b);
            mTvDuration.setText("");
            return;
        }

        // Prefer the HD stream and the large cover, falling back to the smaller ones
        NNFVideoCell videoCell = mNewsInfo.videos[0];
        mUrl = videoCell.mp4HdUrl;
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = videoCell.mp4SdUrl;
        }
        // Runs after the fallback, so a missing HD URL and a missing SD URL leave an empty string
        // rather than null. An empty HD URL with a null SD URL also ends here.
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

        // Sized per item from playsize, unlike the compact video holder, which sizes its container
        // once in inflate.
        LayoutParamsHelper.resetParams(mVideoContainer, videoCell.playsize);
        // Set on every bind so the cover scales to fit inside the container as resized just above.
        mIvCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NosGlideUtil.setCoverTarget(context, mIvCover, mCoverUrl);

        mTvDuration.setText(StringUtil.getVideoDuration(videoCell.duration));
    }
}
