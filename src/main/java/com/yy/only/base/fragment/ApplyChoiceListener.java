/*
 * Turns a choice in the three-option apply dialog into an action on the loaded stage, then clears
 * isApplying whatever was chosen, so dismissAndNotify works again.
 */
package com.yy.only.base.fragment;

import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.report.EventReporter;
import app.ui.OptionDialog;

public class ApplyChoiceListener implements OptionDialog.OptionListener {
    public final ApplyOptionsCallback callback;
    public final StageModel stageModel;

    public ApplyChoiceListener(ApplyOptionsCallback callback, StageModel stageModel) {
        this.callback = callback;
        this.stageModel = stageModel;
    }

    @Override
    public void onOptionSelected(String name, int position) {
        // Positions follow the order in which ApplyOptionsCallback added the options: 0 applies
        // the theme, 1 applies it and also sets the desktop wallpaper, and 2 shares the theme id
        // through loadHelper and reports the click.
        if (position == 0) {
            callback.fragment.applyStageTheme(stageModel, callback.themePackage);
        } else if (position == 1) {
            ThemePackageModel themePackage = callback.themePackage;
            callback.fragment.applyStageTheme(stageModel, themePackage);
            ThemeViewPagerFragment fragment = callback.fragment;
            fragment.setDesktopWallpaper(stageModel.getThemeID());
        } else if (position == 2) {
            callback.fragment.loadHelper.shareTheme(stageModel.getThemeID());
            EventReporter.reportDiyApplyMenuClick();
        }
        callback.fragment.isApplying = false;
    }
}
