package com.yy.only.base.ad.model;

/**
 * A banner ad for an app to download.
 */
public class AppAdModel extends AdModel {
    private static final long serialVersionUID = 1L;

    private AppModel appModel;

    public AppAdModel() {
        super();
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }
}
