package com.yy.only.activity;

import android.view.View;

/**
 * The title bar's back button: it acts as the back key, so the screen's own back handling runs.
 */
public class NewsDetailBackListener implements View.OnClickListener {
    public NewsDetailActivity activity;

    public NewsDetailBackListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
