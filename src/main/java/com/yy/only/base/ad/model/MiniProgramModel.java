/*
 * Holds the app id, origin id and path that JavaScriptInterface.openMiniProgram packs into an
 * intent extra for WXEntryActivity.
 */
package com.yy.only.base.ad.model;

import com.yy.only.diy.model.Model;

public class MiniProgramModel extends Model {

    /**
     * All three fields start null and are stored exactly as passed, with no checks.
     */
    private String appId;
    private String miniProgramOriginId;
    private String path;

    public MiniProgramModel() {
        super();
    }

    public String getAppId() {
        return appId;
    }

    public String getMiniProgramOriginId() {
        return miniProgramOriginId;
    }

    public String getPath() {
        return path;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramOriginId(String miniProgramOriginId) {
        this.miniProgramOriginId = miniProgramOriginId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
