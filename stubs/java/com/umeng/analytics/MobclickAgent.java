package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stands in for Umeng analytics' MobclickAgent (not served): an analytics service that records
 * nothing here. Every call is accepted and dropped.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
