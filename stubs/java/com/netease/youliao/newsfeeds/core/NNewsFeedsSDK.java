package com.netease.youliao.newsfeeds.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.youliao.newsfeeds.model.NNFChannelInfo;
import com.netease.youliao.newsfeeds.model.NNFChannels;
import com.netease.youliao.newsfeeds.model.NNFNews;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;

/**
 * Stands in for the NetEase Youliao news SDK's entry class (not served): the news service, which
 * has no news to give here. getInstance is null until a Builder has built it; every load then
 * answers an empty list on the main thread.
 */
public class NNewsFeedsSDK {

    private static NNewsFeedsSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NNewsFeedsSDK getInstance() {
        return instance;
    }

    /**
     * Posts an empty channel array to the main looper without any request, whereas the real SDK
     * fetches channels from its service.
     */
    public void loadChannelList(final NNFHttpRequestListener<NNFChannels> listener) {
        final NNFChannels channels = new NNFChannels();
        channels.channels = new NNFChannelInfo[0];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHttpSuccessResponse(channels);
            }
        });
    }

    /**
     * Ignores the channel and gives the same empty answer.
     */
    public void loadNewsList(NNFChannelInfo channel, final NNFHttpRequestListener<NNFNews> listener) {
        final NNFNews news = new NNFNews();
        news.infos = new NNFNewsInfo[0];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHttpSuccessResponse(news);
            }
        });
    }

    public void removeTargetNews(String infoId) {
    }

    public static class Builder {

        /**
         * These setters ignore their arguments, unlike the real SDK's.
         */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            return this;
        }

        public Builder setLogLevel(int level) {
            return this;
        }

        public NNewsFeedsSDK build() {
            synchronized (NNewsFeedsSDK.class) {
                if (instance == null) {
                    instance = new NNewsFeedsSDK();
                }
            }
            return instance;
        }
    }
}
