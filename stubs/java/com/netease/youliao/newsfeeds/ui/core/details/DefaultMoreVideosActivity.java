package com.netease.youliao.newsfeeds.ui.core.details;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.netease.youliao.newsfeeds.ui.R;
import com.netease.youliao.newsfeeds.ui.core.NNewsFeedsUI;

/**
 * Stands in for the NetEase Youliao news UI's video page (not served): a back button (the left
 * view, which closes the page unless given another listener) over the list of videos. The news
 * service has no videos to give here.
 */
public class DefaultMoreVideosActivity extends AppCompatActivity {

    protected View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nnf_activity_page);
        mRootView = findViewById(R.id.nnf_page);
        setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, NNewsFeedsUI.createFeedsFragment(null, null))
                .commit();
    }

    public void setLeftViewClickListener(View.OnClickListener listener) {
        findViewById(R.id.back).setOnClickListener(listener);
    }
}
