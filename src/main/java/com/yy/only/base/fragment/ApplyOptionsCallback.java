/*
 * Receives the stage model that ThemeViewPagerFragment.loadThemeStage loads off the main thread
 * and, back on the main thread, offers an OptionDialog of what to do with it. The global examine
 * switch chooses between a one-option dialog wired to the Examine listeners and a three-option
 * dialog wired to the Apply listeners. Each listener keeps this callback to reach the fragment and
 * the theme package.
 */
package com.yy.only.base.fragment;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.ui.OptionDialog;

import rx.functions.Action1;

public class ApplyOptionsCallback implements Action1<StageModel> {
    public final ThemePackageModel themePackage;
    public final ThemeViewPagerFragment fragment;

    public ApplyOptionsCallback(ThemeViewPagerFragment fragment, ThemePackageModel themePackage) {
        this.fragment = fragment;
        this.themePackage = themePackage;
    }

    @Override
    public void call(StageModel stageModel) {
        // A null stage means the theme could not be loaded, and a fragment that is no longer added
        // has no context for a dialog; in both cases nothing is shown.
        if (stageModel != null && fragment.isAdded()) {
            if (ConfigManager.getInstance().getExamineSwitch()) {
                OptionDialog.Builder builder = new OptionDialog.Builder(fragment.getContext());
                builder.addOption("应用为桌面壁纸");
                builder.setCancelListener(new ExamineCancelListener(this));
                builder.setOptionListener(new ExamineChoiceListener(this, stageModel));
                builder.create().show();
            } else {
                boolean phoneCaseApplyMenuSwitch = ConfigManager.getInstance().isPhoneCaseApplyMenuSwitch();
                OptionDialog.Builder builder = new OptionDialog.Builder(fragment.getContext());
                builder.addOption(fragment.getString(R.string.apply_for_lock_wallpaper));
                builder.addOption(fragment.getString(R.string.apply_for_lock_and_desktop_wallpaper));
                builder.addOption(phoneCaseApplyMenuSwitch ? fragment.getString(R.string.apply_for_custom_phone_case) : null);
                builder.setCancelListener(new ApplyCancelListener(this));
                builder.setOptionListener(new ApplyChoiceListener(this, stageModel));
                builder.create().show();
            }
        }
    }
}
