/*
 * Hosts the news feed list in the fragment container under a title bar with a back button, and
 * hands control back to the lock screen on leaving. Unlike the detail screens it does not check
 * whether it was opened from the lock screen. Only skipLockScreen can suppress the relaunch, and
 * it is reset to false on every resume.
 */
package com.yy.only.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.ui.core.NNFeedsFragment;
import com.netease.youliao.newsfeeds.ui.core.NNewsFeedsUI;
import com.only.main.R;
import com.yy.only.base.activity.BasicActivity;
import com.yy.only.base.utils.LockScreenConditions;
import com.yy.only.base.utils.LockScreenExitState;
import com.yy.only.base.utils.LockScreenLauncher;

public class NewsFeedActivity extends BasicActivity {
    private boolean backPressed;
    boolean skipLockScreen = false;
    private View backButton;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        NewsFeedFragmentListener listener = new NewsFeedFragmentListener(this);
        NNFeedsFragment feedsFragment = NNewsFeedsUI.createFeedsFragment(listener, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, feedsFragment);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of the change being lost on restore.
        transaction.commitAllowingStateLoss();

        backButton = findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_bar_title);

        backButton.setOnClickListener(new NewsFeedBackListener(this));
        titleText.setText(getResources().getString(R.string.top_news_today));
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressed = false;
        skipLockScreen = false;
    }

    @Override
    public void onBackPressed() {
        // The flag is set after the superclass call, and onPause reads it when the activity
        // finishes.
        super.onBackPressed();
        backPressed = true;
    }

    public void onPause() {
        super.onPause();
        if (skipLockScreen){
            return;
        }
        // A back exit relaunches with reason 2. Otherwise reason 0 is used, and only when the lock
        // screen conditions say so.
        if (backPressed) {
            LockScreenExitState.getInstance().setExitReason(2);
            LockScreenLauncher.launch(this);
        } else if (LockScreenConditions.shouldShowLockScreen()) {
            LockScreenExitState.getInstance().setExitReason(0);
            LockScreenLauncher.launch(this);
        }
    }
}
