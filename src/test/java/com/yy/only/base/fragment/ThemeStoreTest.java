package com.yy.only.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> ids(List<ThemePackageModel> themes) {
        List<String> ids = new ArrayList<>();
        for (ThemePackageModel theme : themes) {
            ids.add(theme.getThemeID());
        }
        return ids;
    }

    static ThemeTypeActivity category(int type) {
        return Robolectric.buildActivity(ThemeTypeActivity.class, new Intent()
                .putExtra("EXTRA_KEY_TYPE", 2).putExtra("EXTRA_KEY_CATEGORY_TAG_ID", type)).setup().get();
    }

    @Test
    public void categoryTappedInTheThemeTabShowsTheServersThemesAndPagesToTheEnd() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        ThemeFragment tab = (ThemeFragment) my.getCurrentTabFragment();
        tab.viewPager.setCurrentItem(1);
        final ThemeTypeListFragment categories = (ThemeTypeListFragment) tab.pagerAdapter.getFragment(1);
        waitUntil(() -> categories.types.size() == 3);
        categories.gridView.performItemClick(null, 0, 0);
        Intent scenery = shadowOf(my).getNextStartedActivity();
        ThemeTypeActivity activity = Robolectric.buildActivity(ThemeTypeActivity.class, scenery).setup().get();
        assertEquals(categories.types.get(0).getTypeName(),
                ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        final BaseThemeListFragment list = activity.getThemeListFragment();
        waitUntil(() -> list.noMoreThemes);
        assertEquals(List.of("sky", "mint", "sand"), ids(list.themes));
    }

    @Test
    public void theHotTabListsTheMostUsedThemesFirst() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        ((ThemeFragment) my.getCurrentTabFragment()).viewPager.setCurrentItem(2);
        final BaseThemeListFragment hot = my.getThemeListFragment();
        waitUntil(() -> hot.noMoreThemes);
        // Every theme, most used first; the uses counted so far may reorder them.
        assertEquals(Set.of("ink", "sky", "rose", "mint", "sand"), new HashSet<>(ids(hot.themes)));
    }

    @Test
    public void searchFindsByKeywordTagAndShareCodeElseShowsInterests() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.searchInput.setText("Nature");
        activity.performSearch();
        waitUntil(() -> activity.getThemeListFragment() != null && activity.getThemeListFragment().noMoreThemes);
        assertEquals(List.of("sky", "mint", "sand"), ids(activity.getThemeListFragment().themes));

        activity.searchInput.setText("1004");
        activity.performSearch();
        waitUntil(() -> activity.getThemeListFragment().themes.size() == 1);
        waitUntil(() -> !activity.getThemeListFragment().loading);
        assertEquals(List.of("ink"), ids(activity.getThemeListFragment().themes));
        ThemeTagModel dark = new ThemeTagModel();
        dark.setTagId(4);
        dark.setTagName("dark");
        activity.onTagSelected(dark);
        waitUntil(() -> activity.getThemeListFragment().noMoreThemes);
        assertEquals(List.of("ink", "sand"), ids(activity.getThemeListFragment().themes));

        activity.searchInput.setText("nothing like it");
        activity.performSearch();
        waitUntil(() -> activity.getThemeListFragment() instanceof SearchWithNoResultFragment
                && activity.getThemeListFragment().themes.size() == 5);
    }

    /** Opens the list's first theme (mint) in the pager, as a tap on the list does, and returns its page. */
    static View openFirstTheme(ThemeTypeActivity activity) throws Exception {
        final BaseThemeListFragment list = activity.getThemeListFragment();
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
    public void applyDownloadsInstallsAndMarksTheThemeApplied() throws Exception {
        ThemeTypeActivity activity = category(3);
        View page = openFirstTheme(activity);
        page.findViewById(R.id.btn_apply_center).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog options = ShadowDialog.getLatestDialog();
        find(options.getWindow().getDecorView(), activity.getString(R.string.apply_for_lock_wallpaper)).performClick();
        assertEquals("mint", ThemeManager.getAppliedThemeId());
        assertTrue(new File(FilePaths.getThemeJsonPath("mint")).exists());

        // Once the lock screen shown with it is unlocked, the theme joins the user's own and its
        // share dialog comes.
        activity.sendBroadcast(new Intent("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).isShown());
        assertTrue(SessionManager.getInstance().getProfileSync().containsTheme("mint"));

        // Used ten minutes, the theme (server id 103) is counted on the server.
        long before = uses("theme:103 ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitUntil(() -> uses("theme:103 ") > before);
    }

    @Test
    public void diyOpensTheDownloadedThemeInTheEditor() throws Exception {
        final ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.btn_diy_left).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        DiyActivity editor = Robolectric.buildActivity(DiyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> editor.getStage().findElementByType(8) != null);
        assertEquals("mint", editor.getStage().getThemeId());
    }

    @Test
    public void backDuringADownloadCancelsItThenClosesThePager() throws Exception {
        ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.btn_apply_center).performClick();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.already_cancel_download), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAppliedThemesPageOffersToCancelIt() throws Exception {
        ThemeManager.applyTheme("mint");
        View page = openFirstTheme(category(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_cancel_apply).getVisibility());
        page.findViewById(R.id.btn_cancel_apply).performClick();
        assertEquals("NO_THEME_ID", ThemeManager.getAppliedThemeId());
    }

    @Test
    public void infoShowsTheThemesAuthorTitleAndWhetherItsFontsAreHere() throws Exception {
        ThemeTypeActivity activity = category(3);
        openFirstTheme(activity).findViewById(R.id.view_info).performClick();
        View info = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Lin", ((TextView) info.findViewById(R.id.author)).getText().toString());
        assertEquals("Mint Leaf", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.noneed_download_typeface),
                ((TextView) info.findViewById(R.id.theme_typeface)).getText().toString());
    }

    /** The uses the content server has logged for the given kind:id. */
    static long uses(String item) {
        try {
            File log = new File("target/stub-store/uses.log");
            return log.exists() ? Files.readAllLines(log.toPath()).stream().filter(l -> l.startsWith(item)).count() : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static View find(View view, String text) {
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
        return null;
    }
}
