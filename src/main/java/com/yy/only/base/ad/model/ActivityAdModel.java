package com.yy.only.base.ad.model;

/**
 * A banner ad that opens an activity web page.
 */
public class ActivityAdModel extends AdModel {
    private static final long serialVersionUID = 1L;

    private String activityUrl;

    public ActivityAdModel() {
        super();
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
