/*
 * Fills a grid with native ads and lets the user open one. loadAds creates an ad loader only when
 * the ad config has a non-empty ad_shortcut_native id, then issues four load requests of 10 each.
 * Every onAdLoaded batch is appended to adList and the grid is refreshed; failures are ignored.
 * Each cell shows the ad's icon, loaded with Picasso, and its title. Tapping a cell forwards the
 * click to that ad and closes the activity.
 */
package com.yy.only.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.Config;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppActivity extends BasicActivity implements AdManager.NativeAdListener {
    public List<AdManager.NativeAd> adList = new ArrayList<>();
    public GridView gridView;
    public AdManager.NativeAdLoader adLoader;
    public int loadCount = 0;

    public BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return adList == null ? 0 : adList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_recommend_app, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_app_logo);
                holder.title = (TextView) convertView.findViewById(R.id.txt_app_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled cells are rebound on every call, so registerView ties the view to the ad
            // now at this position.
            Picasso.with(RecommendAppActivity.this).load(adList.get(position).getIcon()).into(holder.icon);
            holder.title.setText(adList.get(position).getTitle());
            adList.get(position).registerView(convertView);
            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_app);
        gridView = (GridView) findViewById(R.id.app_grid_view);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is handed to the ad at that position before the activity closes.
                adList.get(position).performClick(view);
                RecommendAppActivity.this.finish();
            }
        });
        loadAds();
        // When this activity is shown as a dialog-style window, touching outside it closes it.
        this.setFinishOnTouchOutside(true);
    }


    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }


    public void loadAds() {
        loadCount = 0;
        Config.AdCfg adCfg = ConfigManager.getInstance().getAdCfg();
        // With no config or an empty id, adLoader stays null; loadOneAd then returns without
        // loading, and the grid stays empty.
        if (adCfg != null && !TextUtils.isEmpty(adCfg.ad_shortcut_native)) {
            adLoader = BaseApplication.getInstance().createAdManager().createNativeAdLoader(this, adCfg.ad_shortcut_native);
            adLoader.setListener(this);
        }
        // Each request is independent; every batch that arrives is appended, so the grid can grow
        // several times.
        for (int i = 0; i < 4; i++) {
            loadOneAd();
        }
    }

    @Override
    public void onAdLoaded(ArrayList<AdManager.NativeAd> list) {
        adList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int errorCode) {
    }

    public final void loadOneAd() {
        if (adLoader == null) return;
        // loadCount counts requests issued since the last loadAds call.
        loadCount++;
        adLoader.load(10);
    }
}
