package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.activity.WallpaperSearchActivity;
import com.yy.only.base.activity.WallpaperTypeActivity;
import com.yy.only.diy.model.WallpaperModel;
import com.yy.only.diy.model.WallpaperTagModel;

import app.install.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ContentServer;

/** The wallpaper store's jobs against the stub content server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    static List<String> ids(List<WallpaperModel> wallpapers) {
        List<String> ids = new ArrayList<>();
        for (WallpaperModel wallpaper : wallpapers) {
            ids.add(wallpaper.getWallpaperId());
        }
        return ids;
    }

    @Test
    public void searchFindsByKeywordAndTagElseShowsInterests() throws Exception {
        final WallpaperSearchActivity activity = Robolectric.buildActivity(WallpaperSearchActivity.class).setup().get();
        activity.searchInput.setText("Leaf");
        activity.searchButton.performClick();
        ThemeStoreTest.waitUntil(() -> activity.getWallpaperListFragment() != null && activity.getWallpaperListFragment().noMore);
        assertEquals(List.of("w_leaf"), ids(activity.getWallpaperListFragment().wallpapers));

        WallpaperTagModel evening = new WallpaperTagModel();
        evening.setTagId(3);
        evening.setTagName("evening");
        activity.onTagSelected(evening);
        ThemeStoreTest.waitUntil(() -> ids(activity.getWallpaperListFragment().wallpapers).equals(List.of("w_dusk")));

        activity.searchInput.setText("nothing like it");
        activity.searchButton.performClick();
        ThemeStoreTest.waitUntil(() -> activity.getWallpaperListFragment() instanceof WallpaperSearchWithNoResultFragment
                && activity.getWallpaperListFragment().wallpapers.size() == 4);
    }

    @Test
    public void catalogListPagesToTheEndAndSetsTheChosenWallpaper() throws Exception {
        WallpaperTypeActivity activity = Robolectric.buildActivity(WallpaperTypeActivity.class, new Intent()
                .putExtra("EXTRA_KEY_TYPE", 0).putExtra("EXTRA_KEY_CATALOG_ID", "2")).setup().get();
        final BaseWallpaperListFragment list = activity.getWallpaperListFragment();
        ThemeStoreTest.waitUntil(() -> list.noMore);
        assertEquals(List.of("w_sea", "w_dusk"), ids(list.wallpapers));

        list.dispatchLoad(0);
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperViewPagerFragment pager = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperViewPagerFragment) {
                pager = (WallpaperViewPagerFragment) f;
            }
        }
        final View page = pager.getView();
        ThemeStoreTest.waitUntil(() -> page.findViewById(R.id.btn_apply_center) != null);
        page.findViewById(R.id.btn_apply_center).performClick();
        ThemeStoreTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ThemeStoreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.apply_for_lock_wallpaper)).performClick();
        assertEquals("w_sea", ThemeManager.getAppliedWallpaperId());
    }
}
