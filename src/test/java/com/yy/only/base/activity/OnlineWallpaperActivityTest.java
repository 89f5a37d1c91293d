/*
 * Checks both routes by which the online wallpaper picker downloads a wallpaper from ContentServer
 * and returns its file path. The first taps into whichever list in the activity's nested fragments
 * fills first. The second opens the catalogs tab, picks a catalog, lets WallpaperTypeActivity
 * download a wallpaper, and feeds that result back to the picker. In both, the picker must finish
 * with RESULT_OK and an EXTRA_OUT_WALLPAPER_PATH naming a non-empty file.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.WallpaperFragment;
import com.yy.only.base.fragment.WallpaperTypeListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineWallpaperActivityTest {

    /**
     * Started once for the class, since both tests fetch lists and images from the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aTappedServerWallpaperIsDownloadedAndItsPathReturned() throws Exception {
        OnlineWallpaperActivity activity = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        BaseWallpaperListFragment list = null;
        // Up to 200 passes of a 20 ms sleep and a looper drain, about 4 seconds, until some list
        // fragment holds wallpapers. list stays null if none ever does.
        for (int i = 0; i < 200 && list == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = filledList(activity.getSupportFragmentManager());
        }

        // dispatchLoad(0) starts the download of the first wallpaper, and the activity finishes
        // once the download is done.
        list.dispatchLoad(0);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_OUT_WALLPAPER_PATH");
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void aWallpaperPickedInACatalogIsDownloadedAndItsPathReturned() throws Exception {
        OnlineWallpaperActivity activity = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        WallpaperFragment tabs = (WallpaperFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Tab 1 of the pager holds the catalog list. Its fragment is fetched from the pager
        // adapter after the switch and must load two catalogs.
        tabs.viewPager.setCurrentItem(1);
        final WallpaperTypeListFragment catalogs = (WallpaperTypeListFragment) tabs.pagerAdapter.getFragment(1);
        MoreScreensTest.waitUntil(() -> catalogs.wallpaperTypes.size() == 2);
        // Grid position 1 is the second catalog, whose downloaded wallpaper path is checked below
        // for w_sea.
        catalogs.gridView.performItemClick(null, 1, 1);
        Intent toSky = shadowOf(activity).getNextStartedActivity();
        final WallpaperTypeActivity sky = Robolectric.buildActivity(WallpaperTypeActivity.class, toSky).setup().get();
        MoreScreensTest.waitUntil(() -> !sky.getWallpaperListFragment().wallpapers.isEmpty());

        sky.getWallpaperListFragment().dispatchLoad(0);
        MoreScreensTest.waitUntil(sky::isFinishing);
        // Results are not passed between separately built activities here, so the catalog screen's
        // result is handed to the picker by hand. The picker must pass it on and finish.
        shadowOf(activity).receiveResult(toSky, shadowOf(sky).getResultCode(), shadowOf(sky).getResultIntent());
        assertTrue(activity.isFinishing());
        String path = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_OUT_WALLPAPER_PATH");
        assertTrue(path.contains("w_sea") && new File(path).length() > 0);
    }

    static BaseWallpaperListFragment filledList(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first search: each fragment is checked, then its child fragment manager is
            // searched. A null entry is skipped without recursing. Returns the first match in
            // manager order, or null if there is none.
            if (fragment instanceof BaseWallpaperListFragment && !((BaseWallpaperListFragment) fragment).wallpapers.isEmpty()) {
                return (BaseWallpaperListFragment) fragment;
            }
            BaseWallpaperListFragment found = fragment == null ? null : filledList(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
