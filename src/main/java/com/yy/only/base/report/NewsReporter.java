package com.yy.only.base.report;

import java.util.HashMap;

import app.report.EventReporter;

/**
 * Analytics of the news pages.
 */
public class NewsReporter {

    /**
     * Which kind of news item was opened (article, video, picset...).
     */
    public static void reportNewsType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        EventReporter.reportEvent("news_open", map);
    }
}
