/*
 * Robolectric test of the ad banner on the recommend theme list, fed by the ContentServer stub.
 * Once four ads have loaded, each is tapped in turn. The four targets are a topic's theme list, an
 * app's install screen, a web page, and the WeChat mini program entry, which shows a toast when
 * WeChat is absent. open() taps an ad, checks the class of the activity it started and builds that
 * activity.
 */
package com.yy.only.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.only.main.wxapi.WXEntryActivity;
import com.yy.only.base.R;
import com.yy.only.base.activity.ActivityWebViewActivity;
import com.yy.only.base.activity.AppListActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.RecommendThemeListFragment;
import com.yy.only.base.fragment.ThemeStoreTest;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.AppInstallManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /** Taps the banner's ad at index and builds the screen it opened, which must be of the given class. */
    private static <T extends Activity> T open(Activity host, AdBanner banner, int index, Class<T> screen) {
        banner.onAdClicked(index);
        // Takes and removes the next started activity, so successive calls each see the launch of
        // their own tap.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the opened screen through create, start and resume, so it starts its own
        // loading.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theRecommendThemeListsBannersOpenATopicsThemesAnAppsDownloadAPageAndAMiniProgram() throws Exception {
        ContentServer.start();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        AdBanner banner = ((RecommendThemeListFragment) my.getThemeListFragment()).adBanner;
        // The ads arrive from the server asynchronously, so the test waits for all four.
        ThemeStoreTest.waitUntil(() -> banner.ads.size() == 4);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The indicator has one child per ad.
        assertEquals(4, banner.indicator.getChildCount());
        // Clears activities started while loading, so the first open() sees the launch of ad 0.
        shadowOf(my).clearNextStartedActivities();

        ThemeTypeActivity topic = open(my, banner, 0, ThemeTypeActivity.class);
        assertEquals("Spring", ((TextView) topic.findViewById(R.id.title_bar_title)).getText().toString());
        BaseThemeListFragment list = topic.getThemeListFragment();
        // Waiting for noMoreThemes means the whole topic has loaded, so the full list can be
        // compared in order.
        ThemeStoreTest.waitUntil(() -> list.noMoreThemes);
        assertEquals(List.of("rose", "mint"), list.themes.stream().map(ThemePackageModel::getThemeID).collect(Collectors.toList()));

        AppListActivity apps = open(my, banner, 1, AppListActivity.class);
        assertEquals("com.example.fun", apps.installModel.getPackageName());
        ThemeStoreTest.waitUntil(() -> AppInstallManager.getInstance().getStatus(apps.installModel) == 2);

        ActivityWebViewActivity page = open(my, banner, 2, ActivityWebViewActivity.class);
        // The page's URL is built from the stub server's host, so the web view loads it from that
        // server.
        assertEquals(ContentServer.LOCK_HOST + "/files/pages/help.html", shadowOf(page.webView).getLastLoadedUrl());

        // With no WeChat on the device, the mini program's entry says WeChat must be installed.
        open(my, banner, 3, WXEntryActivity.class);
        assertEquals(my.getString(R.string.prompt_need_installapp_first), ShadowToast.getTextOfLatestToast());
    }
}
