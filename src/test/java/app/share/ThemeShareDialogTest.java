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

import com.yy.only.base.R;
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
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeShareDialogTest {

    /** Opens the theme's share dialog, taps the button and returns the intent it started. */
    private static Intent tap(Activity host, ThemePackageModel theme, int buttonId) {
        ThemeShareDialog share = new ThemeShareDialog(host);
        share.setThemePackage(theme);
        share.show2();
        share.dialog.findViewById(R.id.main_layout).findViewById(buttonId).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachTargetBuildsItsShareFromTheChosenTheme() throws Exception {
        ThemePackageModel theme = new ThemePackageModel();
        theme.setThemeID("sh1");
        assertTrue(ThemeInstaller.installTheme(theme, new FileInputStream(ThemeInstallerTest.makePackage("sh1")), 1));
        File snapshot = new File(FilePaths.getSnapshotPath("sh1"));
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A pattern lock made in the editor always carries its items.
        ThemeModel made = app.install.ThemeManager.getInstance().loadThemeById("sh1");
        for (ElementModel element : made.getStageModel().getElementModels()) {
            if (element instanceof PatternLockElementModel) {
                ((PatternLockElementModel) element).setItemModels(
                        new ArrayList<PatternLockItemModel>(Arrays.asList(new PatternLockItemModel())));
            }
        }
        assertTrue(app.theme.ThemeManager.saveThemeStage(made));
        Activity host = Robolectric.setupActivity(Activity.class);

        // WeChat friends: no WeChat on this phone, so the share screen says so and closes.
        Intent toWeChat = tap(host, theme, R.id.sp_wechat_btn);
        assertEquals(WeChatShareActivity.class.getName(), toWeChat.getComponent().getClassName());
        assertEquals("sh1", toWeChat.getStringExtra("KEY_THEME_ID"));
        assertEquals(WeChatShareHelper.SCENE_SESSION, toWeChat.getIntExtra("KEY_SCENE", -1));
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
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/only", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("sh1.only"));
    }
}
