/*
 * Robolectric end-to-end test of unlocking a VIP theme by sharing it, with the app's content
 * loaded from the ContentServer stub. The test waits for the "ink" theme's cell in MyActivity's
 * grid, opens the theme's page in the view pager and waits for its picture. It then shares twice
 * through shareFromPage: a cancelled WeChat result must leave the theme unshared, and an OK result
 * must record it in ThemeShareHistory and show the cell unlocked back on the list. Loads are
 * asynchronous, so each step is gated by ThemeStoreTest.waitUntil.
 */
package com.yy.only.base.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.yy.only.base.R;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.ThemeStoreTest;
import com.yy.only.base.fragment.ThemeViewPagerFragment;
import com.yy.only.base.view.ListItemView;
import com.yy.only.diy.model.ThemePackageModel;

import app.util.ThemeShareHistory;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VipThemeShareTest {

    /** The list cell that shows the given theme, or null. */
    private static ListItemView cell(GridView grid, String themeId) {
        // Only the grid's current child views are scanned, so a theme whose cell is not laid out
        // gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            // Children whose tag is not a ThemeViewHolder, or whose holder is for another theme,
            // are skipped.
            if (tag instanceof BaseThemeListFragment.ThemeViewHolder && themeId.equals(((BaseThemeListFragment.ThemeViewHolder) tag).themeId)) {
                return ((BaseThemeListFragment.ThemeViewHolder) tag).itemView;
            }
        }
        return null;
    }

    /**
     * Taps the theme page's share button, then Moments in the VIP hint it opens, and answers
     * WeChat with resultCode.
     */
    private static void shareFromPage(MyActivity my, View page, int resultCode) throws Exception {
        page.findViewById(R.id.btn_share).performClick();
        // The latest dialog is the VIP hint opened by the share button, and its Moments entry is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wechat_timeline).performClick();
        // The hint first fetches the theme's picture from the server.
        ThemeStoreTest.waitUntil(() -> shadowOf(my).peekNextStartedActivity() != null);
        // Builds the activity from the intent that the hint started; only create() runs, and that
        // is enough to launch WeChat.
        WeChatShareActivity share = Robolectric.buildActivity(WeChatShareActivity.class, shadowOf(my).getNextStartedActivity()).create().get();
        ShadowActivity.IntentForResult toWeChat = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", toWeChat.intent.getComponent().getPackageName());
        // Before the result arrives the theme is still unshared, so launching WeChat alone unlocks
        // nothing.
        assertFalse(ThemeShareHistory.getInstance().hasShared("ink"));
        // Hands the result back to the share activity as if WeChat had returned it.
        shadowOf(share).receiveResult(toWeChat.intent, resultCode, null);
    }

    @Test
    public void aVipThemeOfTheListStaysLockedUntilASuccessfulShareResultComesBack() throws Exception {
        ContentServer.start();
        // Registers WeChat's timeline screen with the package manager, so the share path finds
        // WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        // setup() runs create, start and resume, so the list fragment exists and begins loading.
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        BaseThemeListFragment list = my.getThemeListFragment();
        GridView grid = (GridView) list.getView().findViewById(R.id.my_grid_view);
        ThemeStoreTest.waitUntil(() -> cell(grid, "ink") != null);
        assertTrue(cell(grid, "ink").vip);

        // Finds the position of "ink" in the fragment's theme list. A missing id gives -1, and the
        // get below would then throw.
        int position = list.themes.stream().map(ThemePackageModel::getThemeID).collect(Collectors.toList()).indexOf("ink");
        ThemePackageModel ink = list.themes.get(position);
        list.openTheme(position);
        // Idling the main looper runs the pending fragment transaction, so the pager fragment can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ThemeViewPagerFragment pager = (ThemeViewPagerFragment) my.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG");
        // The page for a theme is tagged with that theme's model object.
        View page = pager.viewPager.findViewWithTag(ink);
        // The user shares once the page shows its picture (its blurred copy is made from it).
        ThemeStoreTest.waitUntil(() -> ((ImageView) page.findViewById(R.id.blur_image)).getDrawable() != null);
        // Clears the activities started so far, so the wait in shareFromPage only sees the launch
        // of the share screen.
        shadowOf(my).clearNextStartedActivities();

        shareFromPage(my, page, Activity.RESULT_CANCELED);
        assertFalse(ThemeShareHistory.getInstance().hasShared("ink"));

        shareFromPage(my, page, Activity.RESULT_OK);
        assertTrue(ThemeShareHistory.getInstance().hasShared("ink"));
        // Back on the list, the theme shows unlocked.
        my.onBackPressed();
        // The cell is looked up again on each poll because the grid may rebind its cells once the
        // list is shown again.
        ThemeStoreTest.waitUntil(() -> cell(grid, "ink") != null && !cell(grid, "ink").vip && cell(grid, "ink").unlocked);
    }
}
