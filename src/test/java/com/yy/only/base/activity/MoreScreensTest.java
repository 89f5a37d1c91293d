/*
 * Walks the main screen's more menu and the screens it leads to under Robolectric: web pages, the
 * JavaScript bridge, permission and settings guides, and the discovery lists. Tests chain screens
 * with started, which takes intents from an activity's queue of started activities and builds the
 * matching one. A test thus follows taps from screen to screen rather than building each screen
 * directly. Work that finishes on a background thread or in a later looper message is awaited with
 * waitUntil. Tests that load pages or lists first start ContentServer and use its LOCK_HOST urls.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.ad.activity.JavaScriptInterface;
import com.yy.only.base.ad.model.ActivityAdModel;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.view.AdBanner;

import app.install.ThemeManager;
import app.lock.core.base.widget.ActionDialog;
import app.theme.PreferenceHelper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.server.ContentServer;

/** The screens of the main screen's "more" menu and the pages, guides and lists they lead to. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    @Test
    public void aboutFromTheMoreMenuShowsTheVersionAndOpensTheAgreement() {
        AboutActivity about = fromMoreMenu(R.string.about, AboutActivity.class);
        // The version text is the current_version string followed by "1.0", the version name the
        // test build is expected to report.
        assertEquals(about.getString(R.string.current_version) + "1.0",
                ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.txt_user_agreement).performClick();
        WebViewActivity page = started(about, WebViewActivity.class);
        // Robolectric's web view fetches nothing, so the shadow's last loaded url is how the test
        // checks which page was requested.
        assertEquals(about.getString(R.string.user_agreement_url), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void helpFromTheMoreMenuLoadsTheHelpPage() {
        HelpActivity help = fromMoreMenu(R.string.help, HelpActivity.class);
        // The help url carries the app name, encoded with Uri.encode, as its name query parameter.
        assertEquals(help.getString(R.string.help_url) + "?name=" + Uri.encode(help.getString(R.string.app_name)),
                shadowOf(help.webView).getLastLoadedUrl());
        assertEquals(help.getString(R.string.help),
                ((TextView) help.findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void rateFromTheMoreMenuAsksForAScoreWhoseFeedbackButtonOpensFeedback() {
        MyActivity my = tapMoreMenu(R.string.rate_app);
        // The rate entry shows a score dialog. Its feedback button must both start
        // FeedbackActivity and dismiss the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_button).performClick();
        started(my, FeedbackActivity.class);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePagesBridgeOpensFeedbackSharesClosesThePageAndOpensTheLockTypes() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.txt_privacy_policy).performClick();
        WebViewActivity page = started(about, WebViewActivity.class);
        assertEquals(about.getString(R.string.privacy_policy_url), shadowOf(page.webView).getLastLoadedUrl());

        // The page registers its JavaScriptInterface under the name LockClient. Calling its
        // methods directly does what page script would do through that name.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("LockClient");
        bridge.openFeedback();
        started(page, FeedbackActivity.class);
        // share must show a dialog whose main layout is visible. Tapping its WeChat button
        // dismisses the dialog and starts an activity that carries the shared url in
        // KEY_SHARE_URL.
        bridge.share("Privacy", "Our policy", "http://lock.example/privacy", "http://lock.example/p.png");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_wechat_btn).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://lock.example/privacy", shadowOf(page).getNextStartedActivity().getStringExtra("KEY_SHARE_URL"));
        bridge.closeCurrentPage();
        assertTrue(page.isFinishing());
        // goToSetLockScreen must open MyActivity on its TAB_PASSWORD tab, even after the page has
        // finished.
        bridge.goToSetLockScreen();
        assertEquals("TAB_PASSWORD", started(page, MyActivity.class).tabHost.getCurrentTabTag());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressedImageOfAPageIsSavedToTheAlbum() throws Exception {
        // Native graphics look up their java.nio classes once, on first buffer use: done here on the
        // main thread, not on an image thread that a cancelled load may interrupt (the host aborts).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ContentServer.start();
        // The page loads course.html from ContentServer. The hit test result then makes the long
        // press look as if it landed on mint.png from the same server.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("KEY_URL", ContentServer.LOCK_HOST + "/files/pages/course.html")).setup().get();
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, ContentServer.LOCK_HOST + "/files/themes/mint.png"));
        // onLongClick must return true and show an ActionDialog. Item 0 of its list is clicked as
        // the save action, and the save ends with a saved-to-album toast that waitUntil waits for.
        assertTrue(page.onLongClick(page.webView));
        ((ActionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
        waitUntil(() -> page.getString(R.string.saved_to_album).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anApkLinkOfAPageIsHandedToTheDownloadManager() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Returning true keeps the web view from loading the .apk url itself. Instead, exactly one
        // request must reach the DownloadManager and a downloading toast must be shown.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, ContentServer.LOCK_HOST + "/files/apps/com.example.fun.apk"));
        assertEquals(1, shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(page.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesBridgeOpensTheLockTypesTab() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ((JavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("LockClient")).goToSetLockScreen();
        // The bridge call finishes the page. The tab of the MyActivity it started is read only
        // after the main looper is idled, in case the tab switch is posted.
        assertTrue(page.isFinishing());
        MyActivity my = started(page, MyActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TAB_PASSWORD", my.tabHost.getCurrentTabTag());
    }

    @Test
    public void theMainScreensHintAfterTheLockServiceDiedOpensItsHelp() {
        // Applying a theme and recording a killed service set up the state in which MyActivity
        // shows its compatibility hint.
        ThemeManager.applyTheme("ink");
        // What LockerService records on finding it was killed and not restarted.
        PreferenceHelper.putBoolean("KEY_OF_SERVICE_STATE", false);
        // hasShownCompatHint is static, so it persists across activity instances in the same
        // process. It must be reset for the hint to appear.
        MyActivity.hasShownCompatHint = false;
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        View hint = my.findViewById(R.id.lock_compatibility_detection);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint's setting button must hide the hint and open HelpActivity with the question key
        // "disappear".
        my.findViewById(R.id.lock_compatibility_detection_setting).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals("disappear", started(my, HelpActivity.class).getIntent().getStringExtra("KEY_HELP_QUESTION"));
    }

    @Test
    public void aPromoPageFromABannerTellsThePageOnceAShareIsCounted() throws Exception {
        ContentServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is inflated without a parent and given a single promo ad of type 3 with a
        // page url. Clicking ad 0 must start ActivityWebViewActivity on that url.
        AdBanner banner = (AdBanner) host.getLayoutInflater().inflate(R.layout.ad_banner, null);
        banner.init();
        ActivityAdModel promo = new ActivityAdModel();
        promo.setAdType(3);
        promo.setAdName("Share week");
        promo.setActivityUrl(ContentServer.LOCK_HOST + "/files/pages/course.html");
        List<AdModel> ads = new ArrayList<AdModel>();
        ads.add(promo);
        banner.setAds(ads);
        banner.onAdClicked(0);
        ActivityWebViewActivity page = started(host, ActivityWebViewActivity.class);
        // Declared final so that the lambda passed to waitUntil can read it.
        final ShadowWebView web = shadowOf(page.webView);
        assertEquals(promo.getActivityUrl(), web.getLastLoadedUrl());

        // What the share screens broadcast once WeChat or QQ reports a share done.
        page.sendBroadcast(new Intent("com.yy.only.ACTION_SHARE_RESULT").setPackage(page.getPackageName())
                .putExtra("KEY_SHARE_RESULT_CODE", 0));
        // The page reacts to the share-result broadcast by running onShareSuccess through loadUrl.
        // This can arrive in a later looper pass, hence the wait.
        waitUntil(() -> "javascript:onShareSuccess();".equals(web.getLastLoadedUrl()));
    }

    @Test
    public void theCameraPermissionAskedFromTheLockScreenOpensTheCameraOnceGranted() {
        // The intent MyActivity receives when a permission is requested from the lock screen.
        // MyActivity must answer it by starting PermissionActivity for a result that names the
        // camera permission.
        Intent fromLock = new Intent("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_REQUEST_PERMISSION")
                .putExtra("permission", Manifest.permission.CAMERA);
        MyActivity my = Robolectric.buildActivity(MyActivity.class, fromLock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same for-result intent is used to build PermissionActivity and later to route its
        // result back to MyActivity.
        Intent request = shadowOf(my).getNextStartedActivityForResult().intent;
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is made on the application shadow before the callback is invoked by hand with
        // request code 10160 and a granted result. Any permission check the activity makes then
        // sees the permission as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        asking.onRequestPermissionsResult(10160, asking.permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());
        // Feeding the OK result back to MyActivity must make it start the image-capture action.
        shadowOf(my).receiveResult(request, shadowOf(asking).getResultCode(), null);
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(my).getNextStartedActivity().getAction());
    }

    @Test
    public void theGuideOverASettingsPageOpensThatPageFromItsOkButton() {
        // The extras carry the target settings action and the guide's title and content.
        // MyActivity must start MaskActivity, which shows the title and content.
        Intent fromLock = new Intent("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_SETTING_PERMISSION")
                .putExtra("EXTRA_KEY_TARGET_CLASS_ACTION", Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .putExtra("EXTRA_KEY_MARKACTIVITY_TITILE", "Usage access")
                .putExtra("EXTRA_KEY_MARKACTIVITY_CONTENT", "Find the app and turn it on");
        MyActivity my = Robolectric.buildActivity(MyActivity.class, fromLock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MaskActivity guide = started(my, MaskActivity.class);
        assertEquals("Usage access", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        assertEquals("Find the app and turn it on", ((TextView) guide.findViewById(R.id.content)).getText().toString());

        // OK must start the settings action taken from the intent and finish the guide.
        guide.findViewById(R.id.ok_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theDiscoveryListsShowTheServersBannersAndOpenTheirPages() throws Exception {
        ContentServer.start();
        // Both screens extend DiscoveryCategoryActivity and undergo the same checks. Each must
        // load exactly one entry from ContentServer.
        for (Class<? extends DiscoveryCategoryActivity> screen : List.of(WallpaperActivity.class, LockscreenCourseActivity.class)) {
            final DiscoveryCategoryActivity list = Robolectric.buildActivity(screen).setup().get();
            waitUntil(() -> list.listView.getCount() == 1);
            // A ListView creates no child views until it is measured and laid out, so without this
            // getChildAt(0) would return null.
            list.listView.measure(0, 0);
            list.listView.layout(0, 0, 1080, 1920);
            TextView title = (TextView) list.listView.getChildAt(0).findViewById(R.id.title);
            TextView date = (TextView) list.listView.getChildAt(0).findViewById(R.id.info);
            assertEquals(list.models.get(0).getAdName(), title.getText().toString());
            // The info field must hold a date formatted as a four-digit year, then month and day.
            assertTrue(date.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

            list.listView.performItemClick(null, 0, 0);
            Intent page = shadowOf(list).getNextStartedActivity();
            // The item click must start a page that carries the list's category title and a url
            // under the server's files path.
            assertEquals(list.getCategoryTitle(), page.getStringExtra("KEY_TITLE"));
            assertTrue(page.getStringExtra("KEY_URL").startsWith(ContentServer.LOCK_HOST + "/files/"));
        }
    }

    @Test
    public void theTitleBarOpensItsTabsSearchAndANewThemeAndBackLeavesTheApp() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The search button picks its target by the current tab: SearchActivity on the default
        // tab, WallpaperSearchActivity on TAB_WALLPAPER.
        my.searchButton.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        my.tabHost.setCurrentTabByTag("TAB_WALLPAPER");
        my.searchButton.performClick();
        assertEquals(WallpaperSearchActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        my.findViewById(R.id.btn_new_theme).performClick();
        Intent toEditor = shadowOf(my).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals("NEW_THEME_ID", toEditor.getStringExtra("KEY_THEME_ID"));

        // Back must start DummyActivity and finish MyActivity.
        my.onBackPressed();
        started(my, DummyActivity.class);
        assertTrue(my.isFinishing());
    }

    /** Opens MyActivity, its "more" menu, and the menu's entry with the given title. */
    static <T extends Activity> T fromMoreMenu(int title, Class<T> screen) {
        return started(tapMoreMenu(title), screen);
    }

    /** Opens MyActivity, its "more" menu, and taps the menu's entry with the given title. */
    static MyActivity tapMoreMenu(int title) {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.more_btn).performClick();
        // The menu lives in the popup window's content view, not in the activity layout, so it is
        // looked up there. Each entry whose title resource equals title is clicked at its
        // position, and the popup must be closed afterwards.
        SettingMenu menu = (SettingMenu) my.morePopupWindow.getContentView().findViewById(R.id.sm_setting_menu);
        for (int i = 0; i < menu.items.size(); i++) {
            if (menu.items.get(i).getTitleResId() == title) {
                menu.performItemClick(null, i, i);
            }
        }
        assertTrue(!my.morePopupWindow.isShowing());
        return my;
    }

    /** Builds the next activity the given one started, which must be of the given class. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Intents for other classes are consumed and skipped. An intent without a component counts
        // as non-matching. The assert fails if the queue runs out before a match.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertTrue(screen.getSimpleName() + " not started", intent != null);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 passes, each advancing the main looper's clock by 20 ms and sleeping 20 ms for
        // background threads, about 8 seconds of wall time. The final assert fails if the
        // condition never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
