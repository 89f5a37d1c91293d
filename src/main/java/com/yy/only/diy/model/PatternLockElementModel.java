/*
 * Models a pattern lock element as a password string, an item size ratio starting at 0.8, border
 * width and color, a multi color and a list of pattern item models supplied by the caller.
 * setItemModels keeps the given list reference, so outside changes to that list are visible
 * through getItemModels. It overrides the LockElementModel password hooks and reports type code
 * 32.
 */
package com.yy.only.diy.model;

import java.util.ArrayList;

public class PatternLockElementModel extends LockElementModel {
    private static final long serialVersionUID = 1L;
    private String mPassword;
    private float mItemSizeRatio = 0.8f;
    private float mBorderWidth;
    private int mBorderColor;
    private int mMultiColor;
    private ArrayList<PatternLockItemModel> mItemModels;

    public int getBorderColor() {
        return mBorderColor;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public ArrayList<PatternLockItemModel> getItemModels() {
        return mItemModels;
    }

    public float getItemSizeRatio() {
        return mItemSizeRatio;
    }

    @Override
    public int getMinVersion() {
        // Decided by the first item alone: its lowest flag bit set gives 2, otherwise 1. For
        // example, a first flag of 1 returns 2 even if every later item has flag 0. The list must
        // be set and non-empty before this is called.
        if ((mItemModels.get(0).getImageFlag() & 1) != 0) {
            return 2;
        }
        return 1;
    }

    public int getMultiColor() {
        return mMultiColor;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean hasPassword() {
        // Null and empty strings are both treated as no password.
        return mPassword != null && mPassword.length() != 0;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
    }

    public void setItemModels(ArrayList<PatternLockItemModel> itemModels) {
        mItemModels = itemModels;
    }

    public void setItemSizeRatio(float itemSizeRatio) {
        mItemSizeRatio = itemSizeRatio;
    }

    public void setMultiColor(int multiColor) {
        mMultiColor = multiColor;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void updatePassword(Object password) {
        // An argument that is not a String, and not null, fails this cast with ClassCastException.
        mPassword = (String) password;
    }

    @Override
    public int getElementType() {
        return 32;
    }
}
