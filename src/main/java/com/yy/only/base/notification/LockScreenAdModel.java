/*
 * A push model wrapping one ad item, given at construction and returned unchanged by getINativeAd.
 */
package com.yy.only.base.notification;

import com.yy.only.base.manager.AdManager;

public class LockScreenAdModel extends PushModel {

    private AdManager.AdItem mINativeAd;

    public LockScreenAdModel(AdManager.AdItem INativeAd) {
        mINativeAd = INativeAd;
    }

    public AdManager.AdItem getINativeAd() {
        return mINativeAd;
    }
}
