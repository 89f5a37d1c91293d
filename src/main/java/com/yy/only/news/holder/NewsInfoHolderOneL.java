/*
 * A holder for news items with one large picture. It extends the no-picture holder by adding an
 * image and a photo-set count. Its refresh() first lets the base class bind the text, tags and
 * delete button, then sets the count and loads the first thumbnail into the image.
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

public class NewsInfoHolderOneL extends NewsInfoHolderNone {

    /**
     * 单张大图类型
     */
    public static int resId = R.layout.nnf_item_news_info_pic_one_large;

    /**
     * 图片
     */
    private ImageView mImgPic;

    /**
     * 组图数量textview
     */
    private TextView mTvPhotosetNum;

    public NewsInfoHolderOneL(View itemView, Context context, RecyclerView refreshView) {
        super(itemView, context, refreshView);
    }

    @Override
    public void inflate() {
        super.inflate();
        mImgPic = (ImageView) view.findViewById(R.id.img_pic);
        // The image's layout params are reset once, here in inflate(), using
        // LayoutParamsHelper.resetParams2_1.
        LayoutParamsHelper.resetParams2_1(mImgPic);
        mTvPhotosetNum = (TextView) view.findViewById(R.id.tv_photoset_num);
        mTvPhotosetNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refresh(TAdapterItem<WrapNewsInfo> item) {
        super.refresh(item);
        // Stops when the base class has set no news info.
        if (mNewsInfo == null) {
            return;
        }
        // The photo count is formatted into the photoset_num_text string, and only for "picset"
        // items.
        if ("picset".equals(mNewsInfo.infoType)) {
            mTvPhotosetNum.setVisibility(View.VISIBLE);
            mTvPhotosetNum.setText(String.format(ResourcesUtil.getString(context,
                    R.string.photoset_num_text), mNewsInfo.num));
        } else {
            mTvPhotosetNum.setVisibility(View.INVISIBLE);
        }

        NNFThumbnailInfo[] thumbnails = mNewsInfo.thumbnails;
        // A missing thumbnail array or an empty first URL falls back to the large-layout
        // placeholder drawable, the _b variant.
        if (null != thumbnails && thumbnails.length > 0) {
            String url = thumbnails[0].url;
            if (!TextUtils.isEmpty(url)) {
                NosGlideUtil.setImageViewTarget(context, mImgPic, url,
                        thumbnails[0].width, thumbnails[0].height, true);
            } else {
                mImgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading_b);
            }
        } else {
            mImgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading_b);
        }
    }
}
