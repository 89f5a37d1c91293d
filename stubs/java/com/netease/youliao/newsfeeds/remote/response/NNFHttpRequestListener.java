package com.netease.youliao.newsfeeds.remote.response;

/**
 * Stands in for the NetEase Youliao news SDK's request listener (not served): the answer to one
 * request of the news service, on the main thread.
 */
public interface NNFHttpRequestListener<T> {

    void onHttpSuccessResponse(T response);

    void onHttpErrorResponse(int statusCode, String errorMessage);
}
