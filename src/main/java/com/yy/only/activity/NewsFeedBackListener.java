package com.yy.only.activity;

import android.view.View;

/**
 * The title bar's back button: it acts as the back key, so the screen's own back handling runs.
 */
public class NewsFeedBackListener implements View.OnClickListener {
    public NewsFeedActivity activity;

    public NewsFeedBackListener(NewsFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
