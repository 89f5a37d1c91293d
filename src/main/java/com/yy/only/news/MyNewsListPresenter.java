/*
 * Turns each page the news SDK returns for a channel into adapter items, then tells the bound view
 * where the new items start. The shared state is the public items list, which getTAdapterItems
 * hands out as the same live list, and the hasMore flag, which starts true and is reset after
 * every successful page. loadData changes both only in its success callback; a failed request
 * leaves them as they were and only reports an unsuccessful refresh.
 */
package com.yy.only.news;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.netease.youliao.newsfeeds.model.NNFChannelInfo;
import com.netease.youliao.newsfeeds.model.NNFNews;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.feeds.contract.NewsListContractView;
import com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder.item.HorizontalDividerViewHolderItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a channel's news pages into the list items the feed shows: one item per news, each
 * followed by a divider item, the item's view type chosen from the news' kind and pictures.
 * A refresh replaces the items, a load-more appends; an empty page means there is no more.
 */
public class MyNewsListPresenter {
    public static final int VIEW_TYPE_NONE = 1;
    public static final int VIEW_TYPE_ONE_SMALL = 2;
    public static final int VIEW_TYPE_ONE_LARGE = 3;
    public static final int VIEW_TYPE_TRI_SMALL = 4;
    public static final int VIEW_TYPE_VIDEO = 5;
    public static final int VIEW_TYPE_VIDEO_SMALL = 6;

    public NewsListContractView view;
    public List<TAdapterItem> items = new ArrayList<TAdapterItem>();
    public boolean hasMore = true;

    public MyNewsListPresenter(NewsListContractView view) {
        this.view = view;
    }

    public List<TAdapterItem> getTAdapterItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Video news give VIEW_TYPE_VIDEO for imgType 2 and VIEW_TYPE_VIDEO_SMALL for any other value.
     * Other news give one small, one large or three small for imgType 1, 2 or 3, and
     * VIEW_TYPE_NONE for any other value, so a non-video news with imgType 3 yields 4. A null
     * infoType counts as non-video; a null info throws.
     */
    public static int getViewType(NNFNewsInfo info) {
        if ("video".equals(info.infoType)) {
            return info.imgType == 2 ? VIEW_TYPE_VIDEO : VIEW_TYPE_VIDEO_SMALL;
        }
        switch (info.imgType) {
            case 1:
                return VIEW_TYPE_ONE_SMALL;
            case 2:
                return VIEW_TYPE_ONE_LARGE;
            case 3:
                return VIEW_TYPE_TRI_SMALL;
            default:
                return VIEW_TYPE_NONE;
        }
    }

    public void loadData(NNFChannelInfo channel, final boolean isRefresh) {
        NNewsFeedsSDK.getInstance().loadNewsList(channel, new NNFHttpRequestListener<NNFNews>() {
            @Override
            public void onHttpSuccessResponse(NNFNews news) {
                if (isRefresh) {
                    items.clear();
                }
                // Taken after a refresh has cleared the list, so it is 0 then. On a load-more with
                // 10 items (5 news) and a 3-news page it is 10, and the list grows to 16, each
                // news followed by its divider.
                int start = items.size();
                // A null response or a null infos array is handled as an empty page: nothing is
                // added and hasMore becomes false.
                NNFNewsInfo[] infos = news == null || news.infos == null ? new NNFNewsInfo[0] : news.infos;
                for (final NNFNewsInfo info : infos) {
                    final WrapNewsInfo wrap = new WrapNewsInfo();
                    wrap.newsInfo = info;
                    // Computed once per news and captured by the item, so the item's view type
                    // does not follow later changes to the info.
                    final int viewType = getViewType(info);
                    items.add(new TAdapterItem<WrapNewsInfo>() {
                        @Override
                        public int getId() {
                            return 0;
                        }

                        @Override
                        public int getViewType() {
                            return viewType;
                        }

                        @Override
                        public WrapNewsInfo getDataModel() {
                            return wrap;
                        }
                    });
                    items.add(new HorizontalDividerViewHolderItem());
                }
                hasMore = infos.length > 0;
                view.updateNewsListView(start, !isRefresh, hasMore);
                view.setRefreshComplete(true, !isRefresh);
            }

            @Override
            public void onHttpErrorResponse(int statusCode, String errorMessage) {
                view.setRefreshComplete(false, !isRefresh);
            }
        });
    }
}
