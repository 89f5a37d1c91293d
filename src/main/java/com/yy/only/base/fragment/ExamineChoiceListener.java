/*
 * Handles the one-option dialog shown while the examine switch is on: position 0 renders the stage
 * and sets it as the desktop wallpaper, and every outcome clears isApplying.
 */
package com.yy.only.base.fragment;

import com.yy.only.diy.model.StageModel;

import app.ui.OptionDialog;

public class ExamineChoiceListener implements OptionDialog.OptionListener {
    public final ApplyOptionsCallback callback;
    public final StageModel stageModel;

    public ExamineChoiceListener(ApplyOptionsCallback callback, StageModel stageModel) {
        this.callback = callback;
        this.stageModel = stageModel;
    }

    @Override
    public void onOptionSelected(String name, int position) {
        if (position == 0) {
            ThemeViewPagerFragment fragment = callback.fragment;
            fragment.setDesktopWallpaper(stageModel.getThemeID());
        }
        callback.fragment.isApplying = false;
    }
}
