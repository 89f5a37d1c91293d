/*
 * Native ad view subclass that adds nothing and passes null to its parent.
 */
package com.yy.only.ad;

import com.yy.only.base.manager.AdManager;

public class NativeBannerAd extends AdManager.INativeAdView {
    protected NativeBannerAd() {
        super(null);
    }
}
