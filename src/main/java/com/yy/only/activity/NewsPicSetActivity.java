/*
 * Shows a picture-set gallery on a black background and, when opened from the lock screen,
 * relaunches the lock screen on leaving. initGalleryByOneStep builds the gallery: it puts a
 * gallery fragment for the given news item into the container and reports the "picset" type.
 * onNewIntent feeds it the "newsInfo" extra. A missing "from_lock_screen" extra defaults to true
 * here, so the relaunch logic stays on unless an intent turns it off.
 */
package com.yy.only.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.NNewsFeedsUI;
import com.netease.youliao.newsfeeds.ui.core.gallery.page.DefaultPicSetGalleryActivity;
import com.only.main.R;
import com.yy.only.base.report.NewsReporter;
import app.util.DeviceUtils;
import com.yy.only.base.utils.LockScreenConditions;
import com.yy.only.base.utils.LockScreenExitState;
import com.yy.only.base.utils.LockScreenLauncher;
import app.util.StatusBarUtils;

public class NewsPicSetActivity extends DefaultPicSetGalleryActivity {
    private boolean backPressed = false;
    boolean fromLockScreen = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentView.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();
        if (intent != null) {
            fromLockScreen = intent.getBooleanExtra("from_lock_screen", true);
        }
    }

    /**
     * The window is adjusted before the layout is set. Below Lollipop it goes full screen;
     * otherwise only the status bar is tinted.
     */
    public void setContentView(int layoutResID) {
        if (DeviceUtils.isBelowLollipop()) {
            Window win = getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar_color));
        }
        super.setContentView(layoutResID);
    }

    @Override
    public void initGalleryByOneStep(NNFNewsInfo info) {
        // A null item is ignored, which leaves any gallery already shown in place.
        if (info == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = NNewsFeedsUI.createPicSetGalleryFragment( info, new PicSetGalleryListener(this),null);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        NewsReporter.reportNewsType("picset");
    }
    @Override
    public void onPause() {
        super.onPause();
        if (!fromLockScreen) {
            return;
        }
        // Reason 2 follows a back press, and reason 0 is used only when the lock screen conditions
        // hold. Otherwise nothing is launched.
        if (backPressed) {
            LockScreenExitState.getInstance().setExitReason(2);
            LockScreenLauncher.launch(this);
        } else if (LockScreenConditions.shouldShowLockScreen()) {
            LockScreenExitState.getInstance().setExitReason(0);
            LockScreenLauncher.launch(this);
        }
    }

    public void onResume() {
        super.onResume();
        backPressed = false;
    }

    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent resets the flag, so a later intent without the extra turns relaunching
        // back on.
        fromLockScreen = intent.getBooleanExtra("from_lock_screen", true);
        initGalleryByOneStep((NNFNewsInfo)intent.getSerializableExtra("newsInfo"));
    }
}
