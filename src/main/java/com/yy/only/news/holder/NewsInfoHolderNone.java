/*
 * A RecyclerView holder for news items without pictures, and the base class for the picture
 * holders. inflate() finds the views, registers this holder as the delete button's click listener
 * and sets the background and title size from nnfFeedsUIOption. refresh() binds a WrapNewsInfo and
 * stores it in mWrapNewsInfo and mNewsInfo. onClick() reads those to report ad clicks and to run
 * the negative-feedback popup. inflate() must run before refresh(), and refresh() before
 * onClick().
 */
package com.yy.only.news.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.report.NNFTracker;
import com.netease.youliao.newsfeeds.ui.base.utils.ResourcesUtil;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder.BaseRecycleViewHolder;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewAdapter;
import com.netease.youliao.newsfeeds.ui.utils.FeedbackToastUtil;
import com.netease.youliao.newsfeeds.ui.utils.NNFUIConstants;
import com.netease.youliao.newsfeeds.ui.utils.NNFUILog;
import com.netease.youliao.newsfeeds.ui.utils.PopWindowSamples;
import com.netease.youliao.newsfeeds.ui.utils.ScreenUtil;
import com.only.main.R;

public class NewsInfoHolderNone extends BaseRecycleViewHolder {

    private static final String TAG = "NewsInfoHolderNone";
    /**
     * 无图类型
     */
    public static int resId = R.layout.nnf_item_news_info_pic_none;
    /**
     * 标题textview
     */
    protected TextView mTvTitle;
    /**
     * 来源textview
     */
    protected TextView mTvSource;
    /**
     * 置顶标签textview
     */
    protected TextView mTvTopTag;
    /**
     * 广告标签textview
     */
    protected TextView mTvAdTag;
    /**
     * 删除按钮
     */
    protected View mIvDelete;

    /**
     * Set by refresh() and read by onClick() and by subclass refresh() methods.
     */
    protected NNFNewsInfo mNewsInfo;

    public NewsInfoHolderNone(View itemView, Context context, RecyclerView refreshView) {
        super(itemView, context, refreshView);
    }

    @Override
    public void inflate() {
        super.inflate();
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvSource = (TextView) view.findViewById(R.id.tv_source);
        mTvTopTag = (TextView) view.findViewById(R.id.tv_top_tag);
        mTvAdTag = (TextView) view.findViewById(R.id.tv_ad_tag);
        mIvDelete = view.findViewById(R.id.tv_feedback_list_delete);
        // The holder is its own click listener, so delete clicks arrive in onClick().
        mIvDelete.setOnClickListener(this);
        initCustomView();
    }

    private void initCustomView() {
        // The pressed drawable is added before the default one because StateListDrawable uses the
        // first state set that matches.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(Color.parseColor(nnfFeedsUIOption
                .cellBackgroundColor));

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable
                .setColor(Color.parseColor(nnfFeedsUIOption.cellEnableBackgroundColor));

        stateListDrawable.addState(
                new int[] { android.R.attr.state_enabled,
                        android.R.attr.state_pressed }, pressedDrawable);
        stateListDrawable.addState(new int[] { 0 }, defaultDrawable);
        view.setBackgroundDrawable(stateListDrawable);

        mTvTitle.setTextSize(nnfFeedsUIOption.cellTitleSize);
    }

    @Override
    public void refresh(final TAdapterItem<WrapNewsInfo> item) {
        // With a null item or model, the previous binding stays in place.
        if (item == null || item.getDataModel() == null) {
            return;
        }
        mWrapNewsInfo = item.getDataModel();
        mNewsInfo = mWrapNewsInfo.newsInfo;
        if (mNewsInfo == null) {
            return;
        }
        mTvTitle.setText(mNewsInfo.title);
        mTvSource.setText(mNewsInfo.source);

        // Read items use the SDK read colour from resources; unread items use the title and source
        // colour strings in nnfFeedsUIOption.
        if (mWrapNewsInfo.newsInfo.readStatus == 1) {
            mTvTitle.setTextColor(ResourcesUtil.getColor(context, R.color.nnf_news_list_read));
            mTvSource.setTextColor(ResourcesUtil.getColor(context, R.color.nnf_news_list_read));
        } else {
            mTvTitle.setTextColor(Color.parseColor(nnfFeedsUIOption.cellTitleColor));
            mTvSource.setTextColor(Color.parseColor(nnfFeedsUIOption.sourceTextColor));
        }

        // The top tag is shown only when the wrapper's groupType equals
        // NNFUIConstants.GROUP_TYPE_TOP.
        if (NNFUIConstants.GROUP_TYPE_TOP.equals(mWrapNewsInfo.groupType)) {
            mTvTopTag.setVisibility(View.VISIBLE);
        } else {
            mTvTopTag.setVisibility(View.GONE);
        }

        if ("ad".equals(mNewsInfo.infoType)) {
            mTvAdTag.setVisibility(View.VISIBLE);
        } else {
            mTvAdTag.setVisibility(View.GONE);
        }

        // Ads hide the delete button, using INVISIBLE so the row keeps its layout and the button
        // can't be tapped.
        if ("ad".equals(mNewsInfo.infoType)) {
            mIvDelete.setVisibility(View.INVISIBLE);
        } else {
            mIvDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        //--------------原生广告逻辑，在广告被点击时需要调用如下代码--------------//
        if ("ad".equals(mNewsInfo.infoType)) {
            // The adapter is told about the ad click, with the holder's view, its position and the
            // news info.
            getTRecyclerViewAdapter().onEventNotify("onClick", view, getAdapterPosition(), mWrapNewsInfo.newsInfo);
        }
        //--------------原生广告逻辑，在广告被点击时需要调用如下代码--------------//

        super.onClick(v);
        if (R.id.tv_feedback_list_delete == v.getId()) {
            // Without feedback categories, the popup is not shown and only an error is logged.
            if (mNewsInfo.feedbacks == null
                    || mNewsInfo.feedbacks.length <= 0) {
                NNFUILog.e(TAG, "负反馈类目为空");
                return;
            }

            // The 0.9f passed here is also used for the x offset below, which centres the popup
            // horizontally.
            PopupWindow popupWindow = PopWindowSamples.createFeedbackPopUp(context,
                    mNewsInfo.feedbacks, 0.9f,
                    new PopWindowSamples.IFeedbackClick() {
                        @Override
                        public boolean onViewClick(int index, String[] values) {
                            // On a choice, the feedback is tracked and the item is removed from
                            // the SDK. The row after this one is removed, if there is one, and
                            // then this row. Removing the higher index first keeps
                            // getAdapterPosition() valid: at position 4 of 10 items, row 5 goes,
                            // then row 4.
                            NNFTracker.getInstance().trackNewsFeedback(mNewsInfo, values);
                            NNewsFeedsSDK.getInstance().removeTargetNews(mNewsInfo.infoId);
                            TRecyclerViewAdapter adapter = getTRecyclerViewAdapter();
                            int position = getAdapterPosition() + 1;
                            if (position < adapter.getItemCount()) {
                                adapter.removeItem(position);
                            }
                            adapter.removeItem(getAdapterPosition());
                            FeedbackToastUtil.makeLongToast(context, ResourcesUtil.getString(
                                    context, R.string.nnf_feedback_toast_tips));
                            return true;
                        }
                    });

            // Dismissing reports the popup as closed (false), matching the true sent after it is
            // shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getTRecyclerViewAdapter().onEventNotify("onPopWindowStatusChanged",
                            view, getAdapterPosition(), false);
                }
            });

            // The popup goes below the button if the space under its top edge is more than the
            // popup height plus 50 px, and above it otherwise. With a display height of 1920, a
            // button at y 1700 and a popup 300 px tall, 220 is not more than 350, so the popup is
            // placed at 1400.
            int visibleHeight = ScreenUtil.getDisplayHeight(context);
            int visibleWidth = ScreenUtil.getDisplayWidth(context);
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            int y = loc[1];
            // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height
            // before it is placed.
            popupWindow.getContentView().measure(0, 0);
            int popupHeight = popupWindow.getContentView().getMeasuredHeight();

            // The x offset is width × 0.05, for example 54 px on a 1080 px wide display.
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    (int) (visibleWidth * (1 - 0.9f) / 2.0f),
                    visibleHeight - y > popupHeight + 50 ? loc[1] + v.getMeasuredHeight()
                            : loc[1] - popupHeight);

            getTRecyclerViewAdapter().onEventNotify("onPopWindowStatusChanged", view,
                    getAdapterPosition(), true);
        }
    }
}
