package com.netease.youliao.newsfeeds.ui.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.ui.R;

/**
 * Stands in for the NetEase Youliao news UI's feeds page (not served). The news service has no
 * news to give here, so the page says so and lists nothing.
 */
public class NNFeedsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.nnf_no_news);
        return empty;
    }
}
