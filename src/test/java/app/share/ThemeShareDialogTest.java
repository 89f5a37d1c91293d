/*
 * Tests ThemeShareDialog's targets on a theme that installTheme has installed, with a snapshot and
 * a pattern lock that carries items. The first test taps the WeChat, QQ and system-share buttons
 * and follows each started intent into the share activity it names. The second test turns on the
 * phone-case entry through cached config and checks that the rendered case image reaches the stub
 * server. The third test goes through the main activity's apply path and fills in the upload form.
 * The stub ContentServer runs for the whole class.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.yy.only.base.R;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.fragment.ThemeStoreTest;
import com.yy.only.base.share.QQShareActivity;
import com.yy.only.base.share.WeChatShareActivity;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.PatternLockItemModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.theme.PreferenceHelper;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;
import app.util.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeShareDialogTest {

    /** Opens the theme's share dialog, taps the button and returns the intent it started. */
    private static Intent tap(Activity host, ThemePackageModel theme, int buttonId) {
        // Builds a new dialog on each call and finds the button under main_layout. It then takes
        // the oldest intent the host started that has not been taken yet, or null if there is
        // none.
        ThemeShareDialog share = new ThemeShareDialog(host);
        share.setThemePackage(theme);
        share.show();
        share.dialog.findViewById(R.id.main_layout).findViewById(buttonId).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** Installs a theme with its snapshot, as a download and a first preview leave it. */
    private static ThemePackageModel installTheme(String id) throws Exception {
        // The package comes from ThemeInstallerTest.makePackage and is installed with category 1.
        // The snapshot is a blank 90x160 PNG written after its folder is created.
        ThemePackageModel theme = new ThemePackageModel();
        theme.setThemeID(id);
        assertTrue(ThemeInstaller.installTheme(theme, new FileInputStream(ThemeInstallerTest.makePackage(id)), 1));
        File snapshot = new File(FilePaths.getSnapshotPath(id));
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A pattern lock made in the editor always carries its items.
        ThemeModel made = app.install.ThemeManager.getInstance().loadThemeById(id);
        for (ElementModel element : made.getStageModel().getElementModels()) {
            if (element instanceof PatternLockElementModel) {
                ((PatternLockElementModel) element).setItemModels(
                        new ArrayList<PatternLockItemModel>(Arrays.asList(new PatternLockItemModel())));
            }
        }
        assertTrue(app.theme.ThemeManager.saveThemeStage(made));
        return theme;
    }

    @Test
    public void eachTargetBuildsItsShareFromTheChosenTheme() throws Exception {
        ThemePackageModel theme = installTheme("sh1");
        Activity host = Robolectric.setupActivity(Activity.class);

        // WeChat friends: no WeChat on this phone, so the share screen says so and closes.
        Intent toWeChat = tap(host, theme, R.id.sp_wechat_btn);
        // The WeChat button starts WeChatShareActivity with the theme ID and the session scene as
        // extras.
        assertEquals(WeChatShareActivity.class.getName(), toWeChat.getComponent().getClassName());
        assertEquals("sh1", toWeChat.getStringExtra("KEY_THEME_ID"));
        assertEquals(WeChatShareHelper.SCENE_SESSION, toWeChat.getIntExtra("KEY_SCENE", -1));
        // Only onCreate runs. That is enough for the activity to find that WeChat is missing: it
        // starts nothing, shows the toast and finishes.
        WeChatShareActivity weChat = Robolectric.buildActivity(WeChatShareActivity.class, toWeChat).create().get();
        assertNull(shadowOf(weChat).getNextStartedActivity());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());

        // QQ: the rendered share image goes to QQ as a stream.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent toQqActivity = tap(host, theme, R.id.sp_qzone_btn);
        assertEquals("sh1", toQqActivity.getStringExtra("KEY_THEME_ID"));
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, toQqActivity).create().get();
        Intent toQq = shadowOf(qq).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toQq.getAction());
        assertEquals("image/*", toQq.getType());
        assertNotNull(toQq.getParcelableExtra(Intent.EXTRA_STREAM));

        // System share: the packed theme file goes to the chooser.
        PreferenceHelper.putBoolean("PREFERENCE_PROMPT_NEED_INSTALL_FIRST", true);
        Intent chooser = tap(host, theme, R.id.sp_send_theme_btn);
        // The started intent is a chooser. The actual send intent sits in its EXTRA_INTENT,
        // carrying the packed theme file named <themeId>.only.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/only", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("sh1.only"));
    }

    // The JDK's TLS to the upload server fails to start with Conscrypt as the first provider.
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @Test
    public void phoneCaseRendersTheThemeUploadsItAndOpensWeChatElseSaysSo() throws Exception {
        ThemePackageModel theme = installTheme("pc1");
        Activity host = Robolectric.setupActivity(Activity.class);
        // The server's config, cached from an earlier start, turns the phone-case entry on.
        PreferenceHelper.putString("PREFERENCE_KEY_APP_CONFIG", "{\"data\": {\"examine\": \"false\", "
                + "\"adswitch\": \"false\", \"debug\": \"false\", \"phone_case\": {\"after_apply_switch\": false, "
                + "\"apply_menu_switch\": false, \"share_dialog_switch\": true, \"weapp_origin_id\": \"gh_case\", "
                + "\"appid\": \"wxcase\"}}}");
        // init rereads the config cached just above. Its share_dialog_switch of true is what makes
        // the phone-case button visible, as checked below.
        ConfigManager.getInstance().init();
        // WeChatShare is set as the dialog's callback. Its listener records "launch" when the mini
        // program opens and every message it reports, in order.
        WeChatShare phoneCase = new WeChatShare(host);
        final List<String> messages = new ArrayList<>();
        phoneCase.setListener(new WeChatShare.ShareListener() {
            public void onBeforeShare() {
            }

            public void onLaunch() {
                messages.add("launch");
            }

            public void onMessage(String message) {
                messages.add(message);
            }
        });
        ThemeShareDialog share = new ThemeShareDialog(host);
        share.setCallback(phoneCase);
        share.setThemePackage(theme);
        share.show();
        View button = share.dialog.findViewById(R.id.sp_phone_case);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // Blocks until the listener has recorded something. The list must then hold only the
        // not-installed message, with no "launch".
        ThemeStoreTest.waitUntil(() -> !messages.isEmpty());
        // The upload got through (the mini program is asked for only then), but WeChat is not here.
        assertEquals(Arrays.asList("未安装微信，无法启动小程序"), messages);
        // The case image rendered into the cache must match, byte for byte, at least one file the
        // stub server stored under target/stub-store/diary.
        byte[] rendered = Files.readAllBytes(new File(FilePaths.getCaseCachePath("pc1")).toPath());
        boolean stored = false;
        for (File file : new File("target/stub-store/diary").listFiles()) {
            stored |= Arrays.equals(rendered, Files.readAllBytes(file.toPath()));
        }
        assertTrue(stored);
        // WeChat is missing, so no activity is started from the host.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * After an edited theme is applied the main screen offers the theme's upload, which reaches
     * the server.
     */
    @Test
    public void anAppliedEditedThemeIsOfferedForUploadAndReachesTheServer() throws Exception {
        // Counts the server's stored uploads first (0 if the folder does not exist yet), so the
        // test needs exactly one new file, not a fixed total.
        installTheme("up1");
        File uploads = new File("target/stub-store/uploads");
        int before = uploads.exists() ? uploads.list().length : 0;
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Applying with the applied and modified flags for up1 makes the main screen offer the
        // share dialog. Idling the looper for 20 ms lets that dialog show.
        main.applyThemeIntent(new Intent().putExtra("KEY_THEME_APPLIED", true)
                .putExtra("KEY_THEME_MODIFIED", true).putExtra("KEY_THEME_ID", "up1"));
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Works from the latest dialog's root view, because the upload form and the completion
        // layout live in the same view tree as the buttons.
        final View share = ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).getRootView();
        // The upload button reveals the form. Author and title are filled in before the upload is
        // sent, and the test waits until the completion layout becomes visible.
        share.findViewById(R.id.sp_upload_btn).performClick();
        View form = share.findViewById(R.id.upload_layout);
        ((EditText) form.findViewById(R.id.author)).setText("Ann");
        ((EditText) form.findViewById(R.id.title)).setText("Dusk");
        form.findViewById(R.id.upload).performClick();
        ThemeStoreTest.waitUntil(() -> share.findViewById(R.id.upload_complete_layout).getVisibility() == View.VISIBLE);
        assertEquals(before + 1, uploads.list().length);
    }
}
