/*
 * Shows one news item passed in an intent under a title bar with a back button, and returns the
 * user to the lock screen when leaving after being opened from it. onCreate and onNewIntent both
 * read the "news_info" and "from_lock_screen" extras and hand the item to showNewsInfo, which
 * reuses a single article fragment and swaps it into the container. Only the "article" type is
 * displayed; other types leave the screen unchanged. backPressed is cleared in onResume and set in
 * onBackPressed so that onPause can tell a back exit from any other way of leaving.
 */
package com.yy.only.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.custom.NNFCustomConfigure;
import com.netease.youliao.newsfeeds.ui.custom.func.NNFArticleFuncOption;
import com.only.main.R;
import com.yy.only.base.activity.BasicActivity;
import com.yy.only.base.report.NewsReporter;
import com.yy.only.base.utils.LockScreenConditions;
import com.yy.only.base.utils.LockScreenExitState;
import com.yy.only.base.utils.LockScreenLauncher;
import com.yy.only.news.NNFArticleWebFragment;

public class NewsDetailActivity extends BasicActivity {
    NNFArticleWebFragment articleFragment;
    private View titleBar;
    private boolean backPressed = false;
    private boolean fromLockScreen = false;
    private View backButton;
    TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        titleBar = findViewById(R.id.title_bar);
        backButton = findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new NewsDetailBackListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            NNFNewsInfo news = (NNFNewsInfo) intent.getSerializableExtra("news_info");
            fromLockScreen = intent.getBooleanExtra("from_lock_screen", false);
            if (news != null) {
                showNewsInfo(news);
            }
        }
    }

    private void showNewsInfo(NNFNewsInfo news) {
        Fragment fragment = null;

        titleText.setText(news.source);
        switch (news.infoType) {
        case "article":
            // The fragment is created once with the listener, and later items go to the same
            // instance through setNewsInfo. Before it is created, the shared article option is
            // replaced with one whose platforms are null.
            if (articleFragment == null) {
                NNFArticleFuncOption option = new NNFArticleFuncOption();
                option.platforms = null;
                NNFCustomConfigure.getInstance().articleFuncOption = option;
                articleFragment = NNFArticleWebFragment.newInstance(news, new ArticleWebListener(this), null, null);
            } else {
                articleFragment.setNewsInfo(news);
            }
            fragment = articleFragment;
            titleBar.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // The report and the swap happen only when a fragment was chosen, so an unsupported
        // infoType reports nothing.
        if (fragment != null) {
            NewsReporter.reportNewsType(news.infoType);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    public void onPause() {
        super.onPause();
        if (!fromLockScreen) {
            return;
        }
        // Exit reason 2 marks leaving by back, and 0 is used only when the lock screen conditions
        // ask for it. If neither holds, nothing is launched.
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
        // The lock-screen flag is re-read too, so a later intent without the extra resets
        // fromLockScreen to false.
        if (intent != null) {
            NNFNewsInfo news = (NNFNewsInfo) intent.getSerializableExtra("news_info");
            fromLockScreen = intent.getBooleanExtra("from_lock_screen", false);
            if (news != null) {
                showNewsInfo(news);
            }
        }
    }
}
