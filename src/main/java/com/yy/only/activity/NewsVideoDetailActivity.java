/*
 * Shows a video detail page from the more-videos base screen on a black root view, with its own
 * back handler on the left view. When opened from the lock screen, it relaunches the lock screen
 * on leaving. The "from_lock_screen" extra defaults to true when it is absent.
 */
package com.yy.only.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.netease.youliao.newsfeeds.ui.core.details.DefaultMoreVideosActivity;
import com.only.main.R;
import app.util.DeviceUtils;
import com.yy.only.base.utils.LockScreenConditions;
import com.yy.only.base.utils.LockScreenExitState;
import com.yy.only.base.utils.LockScreenLauncher;
import app.util.StatusBarUtils;

public class NewsVideoDetailActivity extends DefaultMoreVideosActivity {
    private boolean fromLockScreen;

    private boolean backPressed = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromLockScreen = intent.getBooleanExtra("from_lock_screen", true);
        }
        setLeftViewClickListener(new VideoDetailBackListener(this));
        mRootView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Below Lollipop the window goes full screen before the layout is set. On newer versions only
     * the status bar colour is changed.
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
    public void onPause() {
        super.onPause();
        if (!fromLockScreen) {
            return;
        }
        // Reason 2 follows a back press, and reason 0 is used only when the lock screen conditions
        // hold.
        if (backPressed) {
            LockScreenExitState.getInstance().setExitReason(2);
            LockScreenLauncher.launch(this);
        } else if (LockScreenConditions.shouldShowLockScreen()) {
            LockScreenExitState.getInstance().setExitReason(0);
            LockScreenLauncher.launch(this);
        }
    }

    public void onBackPressed() {
        // The flag is set after the superclass call, and onPause reads it when the activity
        // finishes.
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NewsVideoDetailActivity", "onDestroy: ");
    }
}
