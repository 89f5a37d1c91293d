/*
 * Lays out ad images in a vertical grid, two per row, from the public ads list. Callers fill ads
 * and then call update, which throws away all rows and rebuilds them. Images load through
 * ImageLoader with a file cache path built from the URL's hash, and each image carries its ad as
 * its tag. A tap reads the tag back and passes the ad to openAd, which opens a screen chosen by ad
 * type.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.only.base.activity.ActivityWebViewActivity;
import com.yy.only.base.activity.AppListActivity;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.base.ad.model.ActivityAdModel;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.ad.model.AppAdModel;
import com.yy.only.base.ad.model.ThemeTopicAdModel;

import app.install.AppInstallManager;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.PackageUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;

public class AdBannerView extends LinearLayout {
    public ImageLoader imageLoader;
    /**
     * Filled by the caller; read only when update runs.
     */
    public ArrayList<AdModel> ads = new ArrayList<>();

    public AdBannerView(Context context) {
        super(context);
        init();
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public final void init() {
        this.setOrientation(VERTICAL);
        imageLoader = new ImageLoader();
    }

    public void update(){
        removeAllViews();
        int padding = ScreenUtils.dpToPx(1);
        setPadding(padding,padding,padding,padding);

        // two ads per row
        int viewNumber = (int)Math.ceil(ads.size() * 0.5f);
        for (int i = 0; i< viewNumber; i++){
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 4 dp between rows and no margin below the last one.
            layoutParams.bottomMargin = i == viewNumber - 1 ? 0 : ScreenUtils.dpToPx(4);
            addView(linearLayout, layoutParams);

            FitScaleImageView imageView1 = new FitScaleImageView(getContext());
            imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView1.setFitWidth(false);
            // Width is not fitted; FitScaleImageView is given a 342:188 aspect ratio for each
            // cell.
            imageView1.setAspectRatio(342, 188);
            String url1 = ads.get(i*2).getAdImageUrl();
            String path1 = FilePaths.getAdBannerDir() + url1.hashCode();
            imageLoader.loadImage(imageView1,null, url1, path1,true);
            // The shared click pattern reads the ad back from this tag rather than capturing the
            // loop index.
            imageView1.setTag(ads.get(i*2));
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // Half of 4 dp on each side of the pair adds up to a 4 dp gap between the two images.
            layoutParams1.rightMargin = ScreenUtils.dpToPx(4) / 2;
            linearLayout.addView(imageView1, layoutParams1);
            imageView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdModel adModel = (AdModel) v.getTag();
                    AdBannerView.this.openAd(adModel);
                }
            });
            FitScaleImageView imageView2 = new FitScaleImageView(getContext());
            imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView2.setFitWidth(false);
            imageView2.setAspectRatio(342, 188);
            // The second cell is always added, so a lone last image keeps half the row; without an
            // ad it gets no image, tag or click listener.
            if((i*2 + 1) < ads.size()) {
                String url2 = ads.get(i*2 + 1).getAdImageUrl();
                String path2 = FilePaths.getAdBannerDir() + url2.hashCode();
                imageLoader.loadImage(imageView2,null, url2, path2,true);
                imageView2.setTag(ads.get(i*2 + 1));
                imageView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdModel adModel = (AdModel) v.getTag();
                        AdBannerView.this.openAd(adModel);
                    }
                });
            }
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            layoutParams2.leftMargin = ScreenUtils.dpToPx(4) / 2;
            linearLayout.addView(imageView2, layoutParams2);
        }
    }

    /**
     * Acts on ad types 1, 2 and 3; unlike AdBanner.handleAdClick it has no Play Store path and no
     * type 6, and any other type is ignored.
     */
    public final void openAd(AdModel ad) {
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
                    intent = new Intent(context, AppListActivity.class);
                    intent.putExtra("KEY_INSTALL_APPMODEL", app.getAppModel());
                    context.startActivity(intent);
                }
                break;
            case 3:
                ActivityAdModel activity = (ActivityAdModel) ad;
                intent = new Intent(context, ActivityWebViewActivity.class);
                intent.putExtra("KEY_ACTIVITY_AD_MODEL", activity);
                context.startActivity(intent);
                break;
        }
    }
}
