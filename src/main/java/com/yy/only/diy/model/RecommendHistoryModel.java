package com.yy.only.diy.model;

import java.util.ArrayList;

/**
 * A cached page of themes and the data sequence it was fetched at.
 */
public class RecommendHistoryModel extends Model {
    private static final long serialVersionUID = 1L;
    private ArrayList<ThemePackageModel> mList;
    private long mSequence;

    public ArrayList<ThemePackageModel> getList() {
        return mList;
    }

    public void setList(ArrayList<ThemePackageModel> list) {
        mList = list;
    }

    public long getSequence() {
        return mSequence;
    }

    public void setSequence(long sequence) {
        mSequence = sequence;
    }
}
