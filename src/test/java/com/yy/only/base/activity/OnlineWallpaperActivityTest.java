package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yy.only.base.fragment.BaseWallpaperListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineWallpaperActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aTappedServerWallpaperIsDownloadedAndItsPathReturned() throws Exception {
        OnlineWallpaperActivity activity = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        BaseWallpaperListFragment list = null;
        for (int i = 0; i < 200 && list == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = filledList(activity.getSupportFragmentManager());
        }

        list.dispatchLoad(0);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_OUT_WALLPAPER_PATH");
        assertTrue(new File(path).length() > 0);
    }

    static BaseWallpaperListFragment filledList(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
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
