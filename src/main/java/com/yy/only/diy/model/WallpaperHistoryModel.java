package com.yy.only.diy.model;

import java.util.ArrayList;

/**
 * A cached page of wallpapers and the data sequence it was fetched at.
 */
public class WallpaperHistoryModel extends Model {
    private static final long serialVersionUID = 1L;
    private ArrayList<WallpaperModel> mList;
    private long mSequence;

    public ArrayList<WallpaperModel> getList() {
        return mList;
    }

    public void setList(ArrayList<WallpaperModel> list) {
        mList = list;
    }

    public long getSequence() {
        return mSequence;
    }

    public void setSequence(long sequence) {
        mSequence = sequence;
    }
}
