/*
 * Binds a news feed item with one picture to a reused RecyclerView row. inflate looks up the views
 * once per holder, and refresh fills them from mNewsInfo after the base class has run. Only the
 * first thumbnail is shown, and a null array, an empty array or a blank URL all fall back to the
 * loading placeholder.
 */
package com.yy.only.news.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.model.NNFThumbnailInfo;
import com.netease.youliao.newsfeeds.ui.base.utils.ResourcesUtil;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.utils.LayoutParamsHelper;
import com.netease.youliao.newsfeeds.ui.utils.NosGlideUtil;
import com.only.main.R;

public class NewsInfoHolderOneS extends NewsInfoHolderNone {

    /**
     * Layout resource for this holder; the ids looked up in inflate must exist in it.
     */
    public static int resId = R.layout.nnf_item_news_info_pic_one_s;

    private TextView mTvPhotosetNum;
    private ImageView mImgPic;
    private RelativeLayout mPicContainer;

    public NewsInfoHolderOneS(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
        super.inflate();
        mImgPic = (ImageView) view.findViewById(R.id.img_pic);
        mTvPhotosetNum = (TextView) view.findViewById(R.id.tv_photoset_num);
        mPicContainer = (RelativeLayout) view.findViewById(R.id.rl_img_pic);

        // Sizing runs once per holder here, not per item, so every bound item gets the same
        // container size.
        LayoutParamsHelper.resetParams3_2(mPicContainer);

        // INVISIBLE rather than GONE keeps the counter's space, so showing it later does not
        // change the layout.
        mTvPhotosetNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refresh(TAdapterItem<WrapNewsInfo> dataItem) {
        super.refresh(dataItem);

        // With no mNewsInfo after the base refresh, these views keep whatever the previous item
        // left in them.
        if (mNewsInfo == null) {
            return;
        }

        // Both branches set visibility because a reused holder may still show the counter from an
        // earlier item; a picset with num 12 fills the photoset_num_text format with 12.
        if ("picset".equals(mNewsInfo.infoType)) {
            mTvPhotosetNum.setVisibility(View.VISIBLE);
            mTvPhotosetNum.setText(String.format(ResourcesUtil.getString(context, R.string.photoset_num_text), mNewsInfo.num));
        } else {
            mTvPhotosetNum.setVisibility(View.INVISIBLE);
        }

        NNFThumbnailInfo[] thumbnails = mNewsInfo.thumbnails;
        if (thumbnails == null || thumbnails.length <= 0) {
            mImgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading);
        } else {
            String url = thumbnails[0].url;
            if (!TextUtils.isEmpty(url)) {
                NosGlideUtil.setImageViewTarget(context, mImgPic, url, thumbnails[0].width, thumbnails[0].height);
            } else {
                mImgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading);
            }
        }
    }
}
