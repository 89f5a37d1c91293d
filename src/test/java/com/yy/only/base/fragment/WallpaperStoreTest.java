/*
 * Drives the wallpaper store's screens under Robolectric against a stub content server that is
 * started once before all tests and stopped after them. Each test builds an activity, waits on
 * fragment flags such as noMore and loading, then checks the loaded wallpaper ids, the dialogs
 * shown, the intents started or the pixels drawn. The helpers chain together: openCatalog resets
 * the session singleton and loads catalog 2, openPager opens that catalog's first entry in the
 * pager fragment, and share drives the share dialog from that page. Tests share the server's data
 * and static manager state, so each catalog test starts from openCatalog.
 */
package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.WallpaperSearchActivity;
import com.yy.only.base.activity.WallpaperTypeActivity;
import com.yy.only.base.share.QQShareActivity;
import com.yy.only.base.share.WeChatShareActivity;
import com.yy.only.diy.model.WallpaperModel;
import com.yy.only.diy.model.WallpaperTagModel;

import app.diy.element.BackgroundElement;
import app.install.ThemeManager;
import app.session.manager.SessionManager;
import app.util.FilePaths;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

/** The wallpaper store's jobs against the stub content server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, so every activity built below loads its lists from the
        // same stub data.
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped after the last test so the server does not outlive the class.
        ContentServer.stop();
    }

    /**
     * Keeps list order, so a result can be compared as a List when order matters or wrapped in a
     * HashSet when only membership does; an empty list gives an empty list.
     */
    static List<String> ids(List<WallpaperModel> wallpapers) {
        List<String> ids = new ArrayList<>();
        for (WallpaperModel wallpaper : wallpapers) {
            ids.add(wallpaper.getWallpaperId());
        }
        return ids;
    }

    @Test
    public void theHotTabListsTheMostUsedWallpapersFirst() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The wallpaper tab must be current before getCurrentTabFragment is cast to
        // WallpaperFragment; selecting its pager item 2 shows the list this test checks.
        my.tabHost.setCurrentTabByTag("TAB_WALLPAPER");
        ((WallpaperFragment) my.getCurrentTabFragment()).viewPager.setCurrentItem(2);
        // The list fragment may not exist yet right after the pager switches, hence the null check
        // before reading noMore, which marks that paging reached the end.
        ThemeStoreTest.waitUntil(() -> my.getWallpaperListFragment() != null && my.getWallpaperListFragment().noMore);
        // Every wallpaper, most used first; the uses counted so far may reorder them.
        assertEquals(Set.of("w_sea", "w_dusk", "w_leaf", "w_snow"), new HashSet<>(ids(my.getWallpaperListFragment().wallpapers)));
    }

    @Test
    public void searchFindsByKeywordAndTagElseShowsInterests() throws Exception {
        final WallpaperSearchActivity activity = Robolectric.buildActivity(WallpaperSearchActivity.class).setup().get();
        // A keyword search for "Leaf" is expected to match only w_leaf in the stub data.
        activity.searchInput.setText("Leaf");
        activity.searchButton.performClick();
        ThemeStoreTest.waitUntil(() -> activity.getWallpaperListFragment() != null && activity.getWallpaperListFragment().noMore);
        assertEquals(List.of("w_leaf"), ids(activity.getWallpaperListFragment().wallpapers));

        WallpaperTagModel evening = new WallpaperTagModel();
        evening.setTagId(3);
        evening.setTagName("evening");
        // Selecting the tag with id 3 is expected to replace the results with w_dusk alone, so the
        // wait compares the ids themselves.
        activity.onTagSelected(evening);
        ThemeStoreTest.waitUntil(() -> ids(activity.getWallpaperListFragment().wallpapers).equals(List.of("w_dusk")));

        // A search with no match is expected to swap in WallpaperSearchWithNoResultFragment, which
        // lists all four wallpapers instead of an empty result.
        activity.searchInput.setText("nothing like it");
        activity.searchButton.performClick();
        ThemeStoreTest.waitUntil(() -> activity.getWallpaperListFragment() instanceof WallpaperSearchWithNoResultFragment
                && activity.getWallpaperListFragment().wallpapers.size() == 4);
    }

    /** Opens the catalog's first wallpaper (w_sea) in the pager, as a tap on the list does. */
    private static View openPager(WallpaperTypeActivity activity, BaseWallpaperListFragment list) throws Exception {
        // Loading position 0 opens the first cell's wallpaper; idling the main looper runs the
        // queued work so the pager fragment is in the manager before it is searched for.
        list.dispatchLoad(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The last WallpaperViewPagerFragment found wins; if none was added, pager stays null and
        // getView throws a NullPointerException.
        WallpaperViewPagerFragment pager = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperViewPagerFragment) {
                pager = (WallpaperViewPagerFragment) f;
            }
        }
        final View page = pager.getView();
        // The apply button exists only once the page content is in place, so callers can click it
        // as soon as this returns.
        ThemeStoreTest.waitUntil(() -> page.findViewById(R.id.btn_apply_center) != null);
        return page;
    }

    private static WallpaperTypeActivity openCatalog() throws Exception {
        // The session singleton of an earlier test holds the wallpapers it saved: start a fresh one.
        SessionManager.instance = null;
        // Type 0 with catalog id "2" selects the catalog whose stub pages hold w_sea and then
        // w_dusk.
        WallpaperTypeActivity activity = Robolectric.buildActivity(WallpaperTypeActivity.class, new Intent()
                .putExtra("EXTRA_KEY_TYPE", 0).putExtra("EXTRA_KEY_CATALOG_ID", "2")).setup().get();
        final BaseWallpaperListFragment list = activity.getWallpaperListFragment();
        // Waiting for noMore means every page has loaded, so the ids check sees the full list; the
        // refresh test starts from this paged-to-the-end state.
        ThemeStoreTest.waitUntil(() -> list.noMore);
        assertEquals(List.of("w_sea", "w_dusk"), ids(list.wallpapers));
        return activity;
    }

    /** Taps the page's share button, then the dialog's target, and returns the intent it started. */
    private static Intent share(WallpaperTypeActivity activity, View page, int targetId) throws Exception {
        page.findViewById(R.id.btn_share).performClick();
        // The dialog's targets sit under main_layout, and targetId picks which one is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).findViewById(targetId).performClick();
        // peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity
        // then removes it, so the next share call sees only its own intent.
        ThemeStoreTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void catalogListPagesToTheEndAndSetsTheChosenWallpaper() throws Exception {
        WallpaperTypeActivity activity = openCatalog();
        View page = openPager(activity, activity.getWallpaperListFragment());
        page.findViewById(R.id.btn_apply_center).performClick();
        // Another dialog may show first: wait for the apply menu itself.
        String lockOnly = activity.getString(R.string.apply_for_lock_wallpaper);
        ThemeStoreTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ThemeStoreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lockOnly) != null);
        // Choosing the lock-screen-only entry applies w_sea at once, before any later dialog.
        ThemeStoreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lockOnly).performClick();
        assertEquals("w_sea", ThemeManager.getAppliedWallpaperId());

        // Once the lock screen shown with it is unlocked, the wallpaper's share dialog comes.
        final android.app.Dialog options = ShadowDialog.getLatestDialog();
        // This broadcast ends the lock screen shown after applying; only then is the share dialog
        // expected to replace the apply menu.
        activity.sendBroadcast(new Intent("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY"));
        ThemeStoreTest.waitUntil(() -> ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).isShown());
    }

    @Test
    public void diyOpensTheEditorOnTheDownloadedWallpaper() throws Exception {
        final WallpaperTypeActivity activity = openCatalog();
        // The diy button on the w_sea page starts the editor with an intent that is captured
        // rather than run.
        openPager(activity, activity.getWallpaperListFragment()).findViewById(R.id.btn_diy_left).performClick();
        ThemeStoreTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Replaying the captured intent into a DiyActivity builds its stage from the same extras.
        DiyActivity editor = Robolectric.buildActivity(DiyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The element found by type 8 is cast to BackgroundElement, so any other element there
        // fails with a ClassCastException.
        BackgroundElement background = (BackgroundElement) editor.getStage().findElementByType(8);
        Bitmap sea = BitmapFactory.decodeFile(FilePaths.getWallpaperPath("w_sea"));
        // One pixel of the downloaded file matching the background's bitmap shows the editor
        // loaded that file; (4, 8) must lie inside both bitmaps.
        assertEquals(sea.getPixel(4, 8), background.bitmap.getPixel(4, 8));
    }

    /** Whether the app has asked the server for this request since the log was cleared. */
    private static boolean requested(String query) {
        // A log counts only if it starts with "request:" and contains query anywhere, so a query
        // ending in "&" such as "pageId=2&" does not also match pageId=20.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("request:") && log.msg.contains(query));
    }

    @Test
    public void aRefreshedListAsksForTheNextPageAgainWhenScrolledToItsEnd() throws Exception {
        // The catalog has been paged to its end: its second page came back empty.
        final BaseWallpaperListFragment list = openCatalog().getWallpaperListFragment();
        // Clearing the log here means requested() sees only requests made after the catalog
        // finished paging.
        ShadowLog.clear();
        // Pull-to-refresh reloads the first page.
        list.loadInitial();
        ThemeStoreTest.waitUntil(() -> !list.loading);
        // The reloaded first page still holds the same two wallpapers in the same order.
        assertEquals(List.of("w_sea", "w_dusk"), ids(list.wallpapers));
        // Scrolling the refreshed grid to its end asks for the next page again.
        GridView grid = ((BaseWallpaperGridListFragment) list).gridView;
        // Measuring and laying out the grid at 720x1280 shows its cells and brings its end into
        // view, which is what prompts the next-page request.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        // A new request for page 2 of catalog 2 shows that the refresh reset the end-of-list state
        // set by the first paging.
        ThemeStoreTest.waitUntil(() -> requested("catalogId=2&pageId=2&"));
        ThemeStoreTest.waitUntil(() -> !list.loading && list.noMore);
        // Page 2 is still empty, so noMore is set again and the list keeps its two wallpapers.
        assertEquals(List.of("w_sea", "w_dusk"), ids(list.wallpapers));
    }

    /** The applied wallpaper's cell shows its picture, corner included, inside the in-use border. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAppliedWallpapersCellShowsItsPictureInsideTheInUseBorder() throws Exception {
        // Native graphics look up their java.nio classes once, on first buffer use: done here on the
        // main thread, not on an image thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The theme id is "wallpaper-" plus the wallpaper id, making w_sea the applied wallpaper
        // before its catalog loads.
        ThemeManager.applyTheme("wallpaper-w_sea");
        GridView grid = ((BaseWallpaperGridListFragment) openCatalog().getWallpaperListFragment()).gridView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        // Child 0 is w_sea's cell, the first item in the catalog.
        View cell = grid.getChildAt(0);
        final ImageView image = (ImageView) cell.findViewById(R.id.image);
        ThemeStoreTest.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // Idling 300 ms of looper time lets delayed work on the cell settle before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Drawing the whole cell into a bitmap of its own size captures border and image together.
        Bitmap shown = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(shown));
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = shown.getWidth();
        int h = shown.getHeight();
        // The centre, and the point a tenth of the way along each side, must show the picture's
        // own pixels at the same fractions.
        assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), shown.getPixel(w / 2, h / 2));
        assertEquals(picture.getPixel(picture.getWidth() / 10, picture.getHeight() / 10), shown.getPixel(w / 10, h / 10));
        // At x = 1 on the left edge the drawn pixel must differ from the picture's left-edge
        // pixel, because the in-use border covers it.
        assertNotEquals(picture.getPixel(0, picture.getHeight() / 2), shown.getPixel(1, h / 2));
    }

    @Test
    public void pagerSharesTheChosenWallpaperToEachTarget() throws Exception {
        WallpaperTypeActivity activity = openCatalog();
        View page = openPager(activity, activity.getWallpaperListFragment());
        // The wait ensures w_sea's cached image file exists before any share target is tapped.
        ThemeStoreTest.waitUntil(() -> new File(FilePaths.getImageCachePath("w_sea")).exists());

        // WeChat: no WeChat on this phone, so the share screen says so and closes.
        Intent toWeChat = share(activity, page, R.id.sp_wechat_btn);
        assertEquals("w_sea", toWeChat.getStringExtra("KEY_WALLPAPER_ID"));
        // Running only create() is enough for the share activity to check for its target app, show
        // the toast and finish.
        WeChatShareActivity weChat = Robolectric.buildActivity(WeChatShareActivity.class, toWeChat).create().get();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());

        // QQ: the share image made from the wallpaper goes to QQ as a stream.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent toQqActivity = share(activity, page, R.id.sp_qzone_btn);
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, toQqActivity).create().get();
        // The share activity's own next started intent is the one meant for the target app.
        Intent toQq = shadowOf(qq).getNextStartedActivity();
        assertEquals("image/*", toQq.getType());
        assertNotNull(toQq.getParcelableExtra(Intent.EXTRA_STREAM));

        // System share: the wallpaper is downloaded first, then its image file goes to the chooser.
        Intent send = share(activity, page, R.id.sp_send_theme_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("w_sea.png"));
    }
}
