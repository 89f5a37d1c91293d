package com.netease.youliao.newsfeeds.model;

import android.view.View;

import java.io.Serializable;

/**
 * Stands in for the NetEase Youliao news SDK's ad data (not served). The service gives no ads
 * here, so no exposure is ever reported.
 */
public class NNFAdInfo implements Serializable {

    public void reportExposure(View view) {
    }
}
