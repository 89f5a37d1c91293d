package com.check.ox.sdk;

/**
 * Stands in for the TuiA "Lion" ad SDK's listener (com.check.ox.sdk, not served).
 */
public interface LionNsTmListener {

    void onReceiveAd(String adJson);

    void onFailedToReceiveAd();
}
