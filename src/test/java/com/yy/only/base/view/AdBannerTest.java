package com.yy.only.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.yy.only.base.R;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.ad.model.ThemeTopicAdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Test
    public void aThemeTopicBannerOpensItsThemeType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBanner banner = (AdBanner) LayoutInflater.from(activity).inflate(R.layout.ad_banner, null);
        banner.init();
        ThemeTopicAdModel topic = new ThemeTopicAdModel();
        topic.setAdType(AdModel.AD_TYPE_THEME_TOPIC);
        topic.setAdId(12);
        topic.setThemeTopicName("Spring");
        List<AdModel> ads = new ArrayList<AdModel>();
        ads.add(topic);
        ads.add(new AdModel());
        banner.setAds(ads);
        assertEquals(2, banner.indicator.getChildCount());

        banner.onAdClicked(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeTypeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("EXTRA_KEY_TYPE", 0));
        assertEquals("Spring", started.getStringExtra("EXTRA_KEY_BANNER_TITLE"));
        assertEquals(12, started.getIntExtra("EXTRA_KEY_BANNER_ID", 0));
    }
}
