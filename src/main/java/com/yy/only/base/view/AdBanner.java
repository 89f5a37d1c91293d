/*
 * Pages through ad images in an AutoScrollViewPager with a dot indicator. init finds the child
 * views and must run before setAds or setAutoScroll. setAds replaces the list and builds a fresh
 * adapter, which reports Integer.MAX_VALUE pages and maps each position to an ad by modulo so
 * paging seems endless. A tap goes through onAdClicked to handleAdClick, which opens a screen
 * chosen by ad type, and then to the listener. setAutoScroll starts scrolling and posts a task
 * that stops it after two rounds.
 */
package com.yy.only.base.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.only.main.wxapi.WXEntryActivity;
import com.squareup.picasso.Picasso;
import com.yy.only.base.R;
import com.yy.only.base.activity.ActivityWebViewActivity;
import com.yy.only.base.activity.AppListActivity;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.base.ad.model.ActivityAdModel;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.ad.model.AppAdModel;
import com.yy.only.base.ad.model.MiniProgramAdModel;
import com.yy.only.base.ad.model.MiniProgramModel;
import com.yy.only.base.ad.model.ThemeTopicAdModel;

import app.install.AppInstallManager;
import app.util.ImageLoader;
import app.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class AdBanner extends FitScaleFrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Null until init runs.
     */
    public ArrayList<AdModel> ads;
    public AutoScrollViewPager viewPager;
    public ViewPagerIndicator indicator;
    public AdPagerAdapter adapter;
    public AdBannerListener listener;
    /**
     * Created with the constructing thread's Looper, which carries the delayed stop task.
     */
    public Handler handler = new Handler();
    /**
     * Posted by setAutoScroll(true) to halt auto scrolling once the delay runs out.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            viewPager.stopAutoScroll();
        }
    };

    public AdBanner(Context context) {
        super(context);
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Acts on ad types 1, 2, 3 and 6 and ignores any other; each case casts, so the model class
     * must match its type.
     */
    public final void handleAdClick(AdModel ad) {
        Context context = getContext();
        switch (ad.getAdType()) {
            case 1:
                ThemeTopicAdModel topic = (ThemeTopicAdModel) ad;
                Intent intent = new Intent(context, ThemeTypeActivity.class);
                intent.putExtra("EXTRA_KEY_TYPE", 3);
                intent.putExtra("EXTRA_KEY_BANNER_TITLE", topic.getThemeTopicName());
                intent.putExtra("EXTRA_KEY_BANNER_ID", topic.getAdId());
                context.startActivity(intent);
                break;
            case 2:
                AppAdModel app = (AppAdModel) ad;
                if (PackageUtils.isInstalled(app.getAppModel().getPackageName())) {
                    AppInstallManager.getInstance().launchApp(getContext(), app.getAppModel());
                } else {
                    String appLink = app.getAppModel().getAppDownloadUrl();
                    if (appLink.contains("play.google.com/store/apps")) {
                        String packageName = app.getAppModel().getPackageName();
                        try {
                            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", packageName)));
                            context.startActivity(googlePlayIntent);
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", packageName))));
                        }
                    } else {
                        intent = new Intent(context, AppListActivity.class);
                        intent.putExtra("KEY_INSTALL_APPMODEL", app.getAppModel());
                        context.startActivity(intent);
                    }
                }
                break;
            case 3:
                ActivityAdModel activity = (ActivityAdModel) ad;
                String url = activity.getActivityUrl();
                // The URL is opened as is; if no activity handles it, the tap does nothing.
                if (url.contains("play.google.com/store/apps")) {
                    try {
                        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(googlePlayIntent);
                    } catch (ActivityNotFoundException anfe) {

                    }
                } else {
                    intent = new Intent(context, ActivityWebViewActivity.class);
                    intent.putExtra("KEY_ACTIVITY_AD_MODEL", activity);
                    context.startActivity(intent);
                }
                break;
            case 6:
                MiniProgramAdModel miniProgramAdModel = (MiniProgramAdModel) ad;
                MiniProgramModel miniProgramModel = miniProgramAdModel.getMiniProgramModel();
                // Hands the mini program model to WXEntryActivity, which opens it.
                Intent miniProgramIntent = new Intent(context, WXEntryActivity.class);
                miniProgramIntent.putExtra("MINI_PROGRAM_MODEL", miniProgramModel);
                context.startActivity(miniProgramIntent);
                break;
        }
    }

    public void init() {
        new ImageLoader();
        ads = new ArrayList<>();

        viewPager = (AutoScrollViewPager) this.findViewById(R.id.ad_viewpager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 4000 ms per page, the same figure setAutoScroll uses to time two full rounds.
        viewPager.setInterval(4000L);
        indicator = (ViewPagerIndicator) this.findViewById(R.id.ad_pager_indicator);
        indicator.setIndicatorDrawables(R.drawable.point_normal, R.drawable.point_sel);
        adapter = new AdPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * With 3 ads the stop task runs after 3 * 2 * 4000 = 24000 ms; with no ads it runs right away.
     * Passing false cancels any pending stop before halting scrolling.
     */
    public void setAutoScroll(boolean autoStart) {
        if (autoStart) {
            viewPager.startAutoScroll();
            // stop again after two full rounds over the ads
            handler.postDelayed(autoScrollTask, ads.size() * 2 * 4000);
        } else {
            handler.removeCallbacks(autoScrollTask);
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Auto scrolling is stopped and not restarted here; the caller has to call setAutoScroll(true)
     * again. A null list leaves the banner empty, and the listener learns whether any ads remain.
     */
    public void setAds(List<AdModel> ads) {
        this.setAutoScroll(false);
        this.ads.clear();
        if (ads != null) {
            this.ads.addAll(ads);
        }
        refreshAdapter();
        if (listener != null) {
            listener.onAdsChanged(!this.ads.isEmpty());
        }
    }

    /**
     * A fresh adapter makes the pager drop and rebuild all pages. The indicator is hidden for 0 or
     * 1 ad; the banner is made visible when ads exist but is not hidden here when the list is
     * empty.
     */
    public final void refreshAdapter() {
        adapter = new AdPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.bindViewPager(viewPager, ads.size());
        if (ads.size() <= 1) {
            indicator.setVisibility(INVISIBLE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        if (adapter.getCount() > 0) {
            this.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    public class AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A huge page count lets the user swipe on without reaching an end; instantiateItem
            // wraps positions back onto the list.
            return ads.size() > 0 ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            if (ads.size() > 0) {
                // With 3 ads, page 7 shows ad 7 % 3 = 1.
                position = position % ads.size();
            }
            final AdModel info = ads.get(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ad_banner_view, null);
            ImageView banner = (ImageView) view.findViewById(R.id.banner_image);
            // Grey placeholder shown until Picasso has loaded the image.
            banner.setImageDrawable(new ColorDrawable(Color.parseColor("#f0f0f0")));

            String url = info.getAdImageUrl();
            Picasso.with(AdBanner.this.getContext()).load(url).into(banner);
            // Already reduced to an index in ads, so onAdClicked's modulo leaves it unchanged.
            final int index = position;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked(index);
                }
            });
            parent.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            View view = (View) object;
            if (view != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * onAdsChanged is called from setAds with whether the list is non-empty; onAdClick follows
     * handleAdClick for a tapped ad.
     */
    public interface AdBannerListener {
        void onAdClick(AdModel adModel);

        void onAdsChanged(boolean hasAds);
    }

    public void onAdClicked(int index) {
        final int position = index % ads.size();
        // Sanity Check
        if (position < 0) {
            return;
        }

        AdModel ad = ads.get(position);
        if (ad != null) {
            handleAdClick(ad);
            if (listener != null) {
                // Called after handleAdClick has already started the target screen.
                listener.onAdClick(ad);
            }
        }
    }
}
