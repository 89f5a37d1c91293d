/*
 * Tests local wallpapers in two places. One picked in MyWallpaperActivity is returned to the
 * caller as a file path. One removed from the My tab's wallpaper pager leaves the list, and its
 * file is deleted. downloaded() prepares the state both tests share: a fresh SessionManager, a PNG
 * at the wallpaper path and at the image cache path, and a WallpaperModel with the same id in the
 * session's wallpaper collection. Polling and id helpers come from ThemeStoreTest and
 * WallpaperStoreTest.
 */
package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.MyWallpaperActivity;
import com.yy.only.diy.model.WallpaperModel;

import app.session.manager.SessionManager;
import app.util.FilePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalWallpaperFragmentTest {

    /** A downloaded wallpaper: its file and the preview image cached when it was browsed. */
    static File downloaded() throws Exception {
        // The session singleton of an earlier test watches an old context: start a fresh one.
        SessionManager.instance = null;
        // Both paths get a 108 by 192 PNG. Parent folders are created first, since they may not
        // exist yet in a fresh test sandbox.
        File file = new File(FilePaths.getWallpaperPath("w_mine"));
        for (File f : new File[] {file, new File(FilePaths.getImageCachePath("w_mine"))}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        WallpaperModel mine = new WallpaperModel();
        mine.setWallpaperId("w_mine");
        // The model is added after the reset, so the new singleton's collection holds it.
        SessionManager.getInstance().getWallpaperCollection().addWallpaper(mine);
        return file;
    }

    @Test
    public void theEditorsPickerReturnsTheTappedLocalWallpaper() throws Exception {
        File file = downloaded();
        MyWallpaperActivity picker = Robolectric.buildActivity(MyWallpaperActivity.class).setup().get();
        final LocalWallpaperFragment list = (LocalWallpaperFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The list loads asynchronously; the test waits until w_mine is among its models, then
        // clicks its current index.
        ThemeStoreTest.waitUntil(() -> WallpaperStoreTest.ids(list.wallpapers).contains("w_mine"));
        list.gridView.performItemClick(null, WallpaperStoreTest.ids(list.wallpapers).indexOf("w_mine"), 0);
        // A tap in the picker must finish it with RESULT_OK and the wallpaper file's path in
        // EXTRA_OUT_WALLPAPER_PATH.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(file.getPath(), shadowOf(picker).getResultIntent().getStringExtra("EXTRA_OUT_WALLPAPER_PATH"));
    }

    @Test
    public void myListsALocalWallpaperAndRemoveTakesItAway() throws Exception {
        File file = downloaded();

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        final MyFragment my = activity.showMyTab();
        // Page 1 of the My fragment's pager holds the wallpapers; the wait covers both the
        // fragment's creation and its list loading.
        my.viewPager.setCurrentItem(1);
        ThemeStoreTest.waitUntil(() -> my.getCurrentWallpaperFragment() != null
                && WallpaperStoreTest.ids(my.getCurrentWallpaperFragment().wallpapers).contains("w_mine"));
        final BaseWallpaperListFragment list = my.getCurrentWallpaperFragment();

        ((LocalWallpaperFragment) list).onItemClick(null, null, WallpaperStoreTest.ids(list.wallpapers).indexOf("w_mine"), 0);
        // Idling lets the transaction that opens the wallpaper pager commit.
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperViewPagerFragment pager = null;
        // Keeps the last WallpaperViewPagerFragment found; if there is none, pager stays null and
        // reading its view fails.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperViewPagerFragment) {
                pager = (WallpaperViewPagerFragment) f;
            }
        }
        final View page = pager.getView();
        // The remove button appears only once the page has loaded, so the test waits for it.
        ThemeStoreTest.waitUntil(() -> page.findViewById(R.id.remove_btn) != null);
        page.findViewById(R.id.remove_btn).performClick();
        // The confirmation dialog's delete button is found by its label text, not by an id.
        ThemeStoreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.delete)).performClick();
        // Removal must take w_mine out of the list model and delete the wallpaper file from disk.
        ThemeStoreTest.waitUntil(() -> !WallpaperStoreTest.ids(list.wallpapers).contains("w_mine"));
        assertFalse(file.exists());
    }
}
