/*
 * Binds a news feed item with up to three pictures to a reused row. inflate gathers the three
 * image views in order into mImgPics and hides the photoset counter. refresh maps thumbnail i to
 * mImgPics[i], shows the counter only for picset items, and fills any slot without a usable URL
 * with the loading placeholder.
 */
package com.yy.only.news.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.model.NNFThumbnailInfo;
import com.netease.youliao.newsfeeds.ui.base.utils.ResourcesUtil;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.utils.LayoutParamsHelper;
import com.netease.youliao.newsfeeds.ui.utils.NosGlideUtil;
import com.only.main.R;

public class NewsInfoHolderTriS extends NewsInfoHolderNone {

    /**
     * Layout resource for this holder; it must contain img_pic_0 to img_pic_2 and tv_photoset_num.
     */
    public static int resId = R.layout.nnf_item_news_info_pic_tri_s;

    private TextView mTvPhotosetNum;
    private ImageView[] mImgPics;

    public NewsInfoHolderTriS(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
        super.inflate();
        // Fixed at three slots; refresh hardcodes 3 in its loops, so both must change together.
        mImgPics = new ImageView[3];
        mImgPics[0] = (ImageView) view.findViewById(R.id.img_pic_0);
        mImgPics[1] = (ImageView) view.findViewById(R.id.img_pic_1);
        mImgPics[2] = (ImageView) view.findViewById(R.id.img_pic_2);
        for (int i = 0; i < mImgPics.length; i++) {
            LayoutParamsHelper.resetParams3_2(mImgPics[i]);
        }
        mTvPhotosetNum = (TextView) view.findViewById(R.id.tv_photoset_num);
        mTvPhotosetNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refresh(TAdapterItem<WrapNewsInfo> dataItem) {
        super.refresh(dataItem);

        if (mNewsInfo == null) {
            return;
        }

        // Visibility is set in both branches because a reused holder may still show the counter
        // from an earlier picset item.
        if ("picset".equals(mNewsInfo.infoType)) {
            mTvPhotosetNum.setVisibility(View.VISIBLE);
            mTvPhotosetNum.setText(String.format(ResourcesUtil.getString(context, R.string.photoset_num_text), mNewsInfo.num));
        } else {
            mTvPhotosetNum.setVisibility(View.INVISIBLE);
        }

        NNFThumbnailInfo[] thumbnails = mNewsInfo.thumbnails;
        // A null array shows the placeholder in all three slots and returns here. An
        // empty array instead reaches the placeholder loop below.
        if (thumbnails == null) {
            for (int i = 0; i < 3; i++) {
                mImgPics[i].setImageResource(R.drawable.nnf_ic_thumbnail_loading);
            }
            return;
        }
        // Caps the loop at the three slots. Five thumbnails give count 3 and the extras are
        // ignored. One thumbnail gives count 1, so slots 1 and 2 go to the placeholder loop below.
        int count = Math.min(thumbnails.length, 3);
        for (int i = 0; i < count; i++) {
            String url = thumbnails[i].url;
            if (!TextUtils.isEmpty(url)) {
                NosGlideUtil.setImageViewTarget(context, mImgPics[i], url, thumbnails[i].width, thumbnails[i].height);
            } else {
                // An entry with an empty URL still takes its own slot, so later thumbnails do not
                // shift left.
                mImgPics[i].setImageResource(R.drawable.nnf_ic_thumbnail_loading);
            }
        }

        // Slots without a thumbnail show the placeholder
        for (int i = count; i < 3; i++) {
            mImgPics[i].setImageResource(R.drawable.nnf_ic_thumbnail_loading);
        }
    }

}
