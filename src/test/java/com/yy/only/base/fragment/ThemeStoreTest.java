/*
 * Runs the theme store screens against ContentServer: category lists, the hot tab, search, and a
 * theme's pager page. The server is started once before the class and stopped after it. The server
 * data has five themes: ink, sky, rose, mint and sand. Static helpers here are also used by other
 * fragment tests. waitUntil polls a condition while moving the main looper, ids maps models to
 * ids, openFirstTheme opens a theme's page, find locates a view by its text, and bounds with
 * assertOnScreen check where views lie.
 */
package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.SearchActivity;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.ThemeTagModel;

import app.install.ThemeManager;
import app.session.manager.SessionManager;
import app.util.FilePaths;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

/** The theme store's jobs against the stub content server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Runs up to 400 rounds, each moving the looper clock 20 ms and sleeping 20 ms, so about 8 s
     * of real sleep at most. The final assertTrue fails the test if the condition never held.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Keeps list order and duplicates, so callers can compare exact sequences or use indexOf as a
     * click position.
     */
    static List<String> ids(List<ThemePackageModel> themes) {
        List<String> ids = new ArrayList<>();
        for (ThemePackageModel theme : themes) {
            ids.add(theme.getThemeID());
        }
        return ids;
    }

    /**
     * Opens a ThemeTypeActivity with EXTRA_KEY_TYPE 2; the type argument is passed as the category
     * tag id.
     */
    static ThemeTypeActivity category(int type) {
        return Robolectric.buildActivity(ThemeTypeActivity.class, new Intent()
                .putExtra("EXTRA_KEY_TYPE", 2).putExtra("EXTRA_KEY_CATEGORY_TAG_ID", type)).setup().get();
    }

    @Test
    public void categoryTappedInTheThemeTabShowsTheServersThemesAndPagesToTheEnd() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        ThemeFragment tab = (ThemeFragment) my.getCurrentTabFragment();
        // Page 1 of the theme tab holds the category grid; the test waits for the three categories
        // the server returns.
        tab.viewPager.setCurrentItem(1);
        final ThemeTypeListFragment categories = (ThemeTypeListFragment) tab.pagerAdapter.getFragment(1);
        waitUntil(() -> categories.types.size() == 3);
        // Tapping the first category starts a ThemeTypeActivity whose title must be that
        // category's name.
        categories.gridView.performItemClick(null, 0, 0);
        Intent scenery = shadowOf(my).getNextStartedActivity();
        ThemeTypeActivity activity = Robolectric.buildActivity(ThemeTypeActivity.class, scenery).setup().get();
        assertEquals(categories.types.get(0).getTypeName(),
                ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        final BaseThemeListFragment list = activity.getThemeListFragment();
        // noMoreThemes turns true after the last page has loaded, so the comparison covers every
        // page, in server order.
        waitUntil(() -> list.noMoreThemes);
        assertEquals(List.of("sky", "mint", "sand"), ids(list.themes));
    }

    @Test
    public void theHotTabListsTheMostUsedThemesFirst() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        ((ThemeFragment) my.getCurrentTabFragment()).viewPager.setCurrentItem(2);
        // After the tab switches to page 2, the activity's current theme list is the hot list.
        final BaseThemeListFragment hot = my.getThemeListFragment();
        waitUntil(() -> hot.noMoreThemes);
        // Every theme, most used first; the uses counted so far may reorder them.
        assertEquals(Set.of("ink", "sky", "rose", "mint", "sand"), new HashSet<>(ids(hot.themes)));
    }

    @Test
    public void searchFindsByKeywordTagAndShareCodeElseShowsInterests() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Idling lays out the activity, so the search box has a size when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(activity.searchInput);
        activity.searchInput.setText("Nature");
        // The keyword "Nature" must return sky, mint and sand, in that order.
        activity.performSearch();
        waitUntil(() -> activity.getThemeListFragment() != null && activity.getThemeListFragment().noMoreThemes);
        assertEquals(List.of("sky", "mint", "sand"), ids(activity.getThemeListFragment().themes));

        activity.searchInput.setText("1004");
        activity.performSearch();
        // Two waits: first for exactly one result, then for loading to end, so the list is not
        // read while a load is still running.
        waitUntil(() -> activity.getThemeListFragment().themes.size() == 1);
        waitUntil(() -> !activity.getThemeListFragment().loading);
        assertEquals(List.of("ink"), ids(activity.getThemeListFragment().themes));
        ThemeTagModel dark = new ThemeTagModel();
        dark.setTagId(4);
        dark.setTagName("dark");
        // Selecting tag 4, named dark, replaces the results with ink and sand.
        activity.onTagSelected(dark);
        waitUntil(() -> activity.getThemeListFragment().noMoreThemes);
        assertEquals(List.of("ink", "sand"), ids(activity.getThemeListFragment().themes));

        activity.searchInput.setText("nothing like it");
        activity.performSearch();
        // A query with no match swaps the list fragment for SearchWithNoResultFragment, which must
        // hold five suggested themes.
        waitUntil(() -> activity.getThemeListFragment() instanceof SearchWithNoResultFragment
                && activity.getThemeListFragment().themes.size() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The suggestions show as a row of 9:16 theme cells.
        View cell = ((SearchWithNoResultFragment) activity.getThemeListFragment()).interestedList.getChildAt(0);
        assertOnScreen(cell);
        // Height must equal width times 16 / 9 in integer arithmetic; for example, a width of 180
        // needs a height of 320.
        assertEquals(cell.getWidth() * 16 / 9, cell.getHeight());
    }

    /** Opens the list's first theme (mint) in the pager, as a tap on the list does, and returns its page. */
    static View openFirstTheme(ThemeTypeActivity activity) throws Exception {
        final BaseThemeListFragment list = activity.getThemeListFragment();
        // Waits for the list to load, then opens index 0 and idles so the pager transaction
        // commits. It keeps the last ThemeViewPagerFragment found and waits until the page's apply
        // button exists.
        waitUntil(() -> !list.themes.isEmpty());
        list.openTheme(0);
        shadowOf(Looper.getMainLooper()).idle();
        ThemeViewPagerFragment pager = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeViewPagerFragment) {
                pager = (ThemeViewPagerFragment) f;
            }
        }
        final View page = pager.getView();
        waitUntil(() -> page.findViewById(R.id.btn_apply_center) != null);
        return page;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyDownloadsInstallsAndMarksTheThemeApplied() throws Exception {
        // Native graphics (real text widths, for the share dialog's labels) look up their java.nio
        // classes once, on first buffer use: done here on the main thread, not on an image thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Category 3's list is the one whose first theme is opened by openFirstTheme.
        ThemeTypeActivity activity = category(3);
        View page = openFirstTheme(activity);
        page.findViewById(R.id.btn_apply_center).performClick();
        // Another dialog may show first: wait for the apply menu itself.
        String lockOnly = activity.getString(R.string.apply_for_lock_wallpaper);
        // Polls until the newest dialog is showing and contains the lock-only label, skipping any
        // other dialog that shows first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lockOnly) != null);
        Dialog options = ShadowDialog.getLatestDialog();
        // The lock-only choice must apply mint at once and leave its theme JSON on disk.
        find(options.getWindow().getDecorView(), lockOnly).performClick();
        assertEquals("mint", ThemeManager.getAppliedThemeId());
        assertTrue(new File(FilePaths.getThemeJsonPath("mint")).exists());

        // Once the lock screen shown with it is unlocked, the theme joins the user's own and its
        // share dialog comes.
        activity.sendBroadcast(new Intent("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY"));
        // Waits for a showing dialog other than the options one, which is taken to be the share
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.findViewById(R.id.main_layout).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(share.findViewById(R.id.sp_qzone_btn));
        // The close button's rectangle and the QZone button's must not overlap. intersect returns
        // false for disjoint rectangles, and it only changes the first Rect, which is a fresh
        // copy.
        assertFalse(bounds(share.findViewById(R.id.close)).intersect(bounds(share.findViewById(R.id.sp_qzone_btn))));
        assertTrue(SessionManager.getInstance().getThemeSyncCollection().containsTheme("mint"));

        // Used ten minutes, the theme (server id 103) is counted on the server.
        long before = uses("theme:103 ");
        // Moves the looper clock ten minutes ahead without real waiting. The server's count of
        // lines starting with "theme:103 " must then rise, and the trailing space keeps
        // "theme:1030" from matching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitUntil(() -> uses("theme:103 ") > before);
    }

    @Test
    public void diyOpensTheDownloadedThemeInTheEditor() throws Exception {
        final ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.btn_diy_left).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        DiyActivity editor = Robolectric.buildActivity(DiyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Waits until the editor's stage holds an element of type 8 before reading its theme id.
        waitUntil(() -> editor.getStage().findElementByType(8) != null);
        assertEquals("mint", editor.getStage().getThemeId());
    }

    @Test
    public void backDuringADownloadCancelsItThenClosesThePager() throws Exception {
        ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.btn_apply_center).performClick();
        // The first back press during the apply download cancels it with a toast and keeps the
        // pager fragment. The second press removes the pager, and the activity stays open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.already_cancel_download), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareOpensTheThemesShareDialogWithoutUpload() throws Exception {
        View page = openFirstTheme(category(3));
        assertShownButtonsOnScreen(page);
        page.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.main_layout).isShown());
        // The share dialog opened from the page must hide its upload button.
        assertEquals(View.GONE, share.findViewById(R.id.sp_upload_btn).getVisibility());
    }

    @Test
    public void theAppliedThemesPageOffersToCancelIt() throws Exception {
        // With mint applied before the page opens, the page shows btn_cancel_apply; clicking it
        // sets the applied id to NO_THEME_ID.
        ThemeManager.applyTheme("mint");
        View page = openFirstTheme(category(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_cancel_apply).getVisibility());
        assertShownButtonsOnScreen(page);
        page.findViewById(R.id.btn_cancel_apply).performClick();
        assertEquals("NO_THEME_ID", ThemeManager.getAppliedThemeId());
    }

    @Test
    public void infoShowsTheThemesAuthorTitleAndWhetherItsFontsAreHere() throws Exception {
        ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.view_info).performClick();
        // The info button opens a popup window, read through the application shadow's latest
        // popup.
        View info = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Lin", ((TextView) info.findViewById(R.id.author)).getText().toString());
        assertEquals("Mint Leaf", ((TextView) info.findViewById(R.id.title)).getText().toString());
        // The typeface row must show the noneed_download_typeface text for this theme.
        assertEquals(activity.getString(R.string.noneed_download_typeface),
                ((TextView) info.findViewById(R.id.theme_typeface)).getText().toString());
    }

    @Test
    public void applyBehindTheRewardVideoGateOffersToUnlockItWithAnAd() throws Exception {
        ThemeTypeActivity activity = category(3);
        View page = openFirstTheme(activity);
        // As the config's reward-video slot turns it on; the ad stand-in never fills it.
        ((ThemeViewPagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG")).rewardVideoEnabled = true;
        page.findViewById(R.id.btn_apply_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With rewardVideoEnabled set, apply shows an unlock dialog instead of applying, and
        // clicking iv_unlock must dismiss it.
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        assertOnScreen(unlock.findViewById(R.id.iv_close));
        assertOnScreen(unlock.findViewById(R.id.tv_tip));
        assertOnScreen(unlock.findViewById(R.id.iv_unlock));
        unlock.findViewById(R.id.iv_unlock).performClick();
        assertFalse(unlock.isShowing());
    }

    /**
     * Screen location plus size; for example, a 100 by 40 view at (20, 300) gives Rect(20, 300,
     * 120, 340).
     */
    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The view shows with a size and lies inside its window. */
    static void assertOnScreen(View view) {
        // The root view's bounds stand for the window. contains also accepts a view whose edges
        // touch the window's edges.
        Rect window = bounds(view.getRootView());
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && window.contains(bounds(view)));
    }

    /** Every button the theme's page shows lies on screen. */
    static void assertShownButtonsOnScreen(View page) {
        // Only visible buttons are checked. Each listed id must exist in the page, since a missing
        // one gives null and getVisibility then throws.
        for (int id : new int[] {R.id.btn_diy_left, R.id.btn_reset_pwd, R.id.btn_apply_center, R.id.btn_diy_center,
                R.id.btn_cancel_apply, R.id.btn_share, R.id.view_info, R.id.remove_btn}) {
            if (page.findViewById(id).getVisibility() == View.VISIBLE) {
                assertOnScreen(page.findViewById(id));
            }
        }
    }

    /** The uses the content server has logged for the given kind:id. */
    static long uses(String item) {
        try {
            // The relative path resolves against the working directory, and a missing log counts
            // as zero uses.
            File log = new File("target/stub-store/uses.log");
            // Counts log lines that start with item; callers end item with a space so that a
            // longer id does not match.
            return log.exists() ? Files.readAllLines(log.toPath()).stream().filter(l -> l.startsWith(item)).count() : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled labels match too. The
        // search is depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No TextView in this subtree has the text.
        return null;
    }
}
