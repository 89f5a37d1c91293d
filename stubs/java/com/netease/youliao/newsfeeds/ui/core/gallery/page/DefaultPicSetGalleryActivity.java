package com.netease.youliao.newsfeeds.ui.core.gallery.page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.R;
import com.netease.youliao.newsfeeds.ui.core.NNewsFeedsUI;

/**
 * Stands in for the NetEase Youliao news UI's picture-set page (not served): a back button over
 * the gallery of the intent's "newsInfo". The news service has no pictures to give here.
 */
public class DefaultPicSetGalleryActivity extends AppCompatActivity {

    protected View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nnf_activity_page);
        mContentView = findViewById(R.id.nnf_page);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initGalleryByOneStep((NNFNewsInfo) getIntent().getSerializableExtra("newsInfo"));
    }

    public void initGalleryByOneStep(NNFNewsInfo info) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, NNewsFeedsUI.createPicSetGalleryFragment(info, null, null))
                .commit();
    }
}
