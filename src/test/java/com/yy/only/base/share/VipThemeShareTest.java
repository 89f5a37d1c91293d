package com.yy.only.base.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.yy.only.base.R;
import com.yy.only.diy.model.ThemePackageModel;

import app.share.VipThemeHintDialog;
import app.util.FilePaths;
import app.util.ThemeShareHistory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VipThemeShareTest {

    /**
     * Shares the theme to WeChat Moments from the VIP hint and answers WeChat with resultCode.
     */
    private static void shareFromHint(Activity host, ThemePackageModel theme, int resultCode) {
        VipThemeHintDialog hint = new VipThemeHintDialog(host, theme);
        hint.show();
        hint.dialog.findViewById(R.id.share_to_wechat_timeline).performClick();
        Intent toShareActivity = shadowOf(host).getNextStartedActivity();
        WeChatShareActivity share = Robolectric.buildActivity(WeChatShareActivity.class, toShareActivity).create().get();
        ShadowActivity.IntentForResult toWeChat = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", toWeChat.intent.getComponent().getPackageName());
        assertFalse(ThemeShareHistory.getInstance().hasShared(theme.getThemeID()));
        shadowOf(share).receiveResult(toWeChat.intent, resultCode, null);
    }

    @Test
    public void aVipThemeStaysLockedUntilASuccessfulShareResultComesBack() throws Exception {
        ThemePackageModel theme = new ThemePackageModel();
        theme.setThemeID("vip1");
        File snapshot = new File(FilePaths.getSnapshotPath("vip1"));
        snapshot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(snapshot);
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        Activity host = Robolectric.setupActivity(Activity.class);

        shareFromHint(host, theme, Activity.RESULT_CANCELED);
        assertFalse(ThemeShareHistory.getInstance().hasShared("vip1"));

        shareFromHint(host, theme, Activity.RESULT_OK);
        assertTrue(ThemeShareHistory.getInstance().hasShared("vip1"));
    }
}
