package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stands in for Umeng's UMConfigure (not served): starting the analytics SDK, which sends
 * nothing here.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
