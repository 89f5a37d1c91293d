package com.yy.only.diy.model;

import com.yy.only.diy.ThemeExtraInfo;

/**
 * A theme on this device: one row of the theme table (the public fields, by column) and its
 * stage, which is kept in the theme's JSON file.
 */
public class ThemeModel extends Model {
    private static final long serialVersionUID = 1L;
    public int localID;
    public String themeID;
    public String name;
    public String tag;
    public int size;
    public long updateTime;
    public int downloadCount;
    public String description;
    public int status;
    public String downloadURL;
    public String coverURL;
    public String thumbURL;
    public int downloadSize;
    public int catagory;
    public String version;
    public int packDirType;
    public int showUnlockTips;
    public String password;
    public long serverId;
    public ThemeExtraInfo extra;
    private StageModel mStageModel;

    public String getThemeID() {
        return themeID;
    }

    public StageModel getStageModel() {
        return mStageModel;
    }

    public void setStageModel(StageModel stageModel) {
        mStageModel = stageModel;
    }
}
