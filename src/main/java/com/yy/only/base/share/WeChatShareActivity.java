/*
 * Turns a theme snapshot or a cached wallpaper into a share image and hands it to WeChat's chat or
 * timeline screen through an explicit ACTION_SEND intent. onCreate reads KEY_SHARE_TYPE to pick
 * the image source, and shareBitmapById builds, saves and sends the image. The public sharing flag
 * ties these steps together: it becomes true only once WeChat has been started, so onCreate
 * finishes at once in every other case. When WeChat returns, onActivityResult broadcasts the
 * outcome through sendShareResult and closes the activity.
 */
package com.yy.only.base.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.install.ToastHelper;
import app.share.ShareImages;
import app.share.WeChatShareHelper;
import app.util.FilePaths;
import app.util.ProviderAuthority;
import app.util.ThemeShareHistory;

import java.io.File;
import java.util.List;

public class WeChatShareActivity extends Activity {
    /**
     * Set only after startActivityForResult succeeds in being called; onCreate reads it right
     * after the share attempt to decide whether to finish now or wait for onActivityResult.
     */
    public boolean sharing = false;

    public final void shareThemeImage() {
        // Start time for the log line below, which reports how long building and launching the
        // share took.
        long l = System.currentTimeMillis();
        shareBitmapById(FilePaths.getSnapshotPath(getIntent().getStringExtra("KEY_THEME_ID")));
        Log.i("WechatShareActivity", "shareThemeImage cost: " + (System.currentTimeMillis() - l));
    }

    public final void shareWallpaper() {
        long l = System.currentTimeMillis();
        shareBitmapById(FilePaths.getImageCachePath(getIntent().getStringExtra("KEY_WALLPAPER_ID")));
        Log.i("WechatShareActivity", "shareWallpaper cost: " + (System.currentTimeMillis() - l));
    }

    /**
     * pathId is a file path from FilePaths, not an id. The method returns without starting
     * anything, so sharing stays false, when no share bitmap can be built, when the saved file is
     * missing, or when no activity matches the WeChat component (a toast is shown then).
     */
    public final void shareBitmapById(String pathId) {
        Bitmap shareImage = ShareImages.createShareImage(pathId, getResources());
        // Any scene value other than SCENE_SESSION, including unknown ones, goes to the timeline
        // screen.
        int scene = getIntent().getIntExtra("KEY_SCENE", WeChatShareHelper.SCENE_SESSION);
        // Bailing out here leaves sharing false, so onCreate finishes the activity.
        if (shareImage == null) {
            return;
        }
        String path = ShareImages.saveShareImage(shareImage);
        File shareFile = new File(path);
        if (shareFile.exists()) {
            Intent intent = new Intent();
            String class_name;
            if (scene == WeChatShareHelper.SCENE_SESSION) {
                class_name = "com.tencent.mm.ui.tools.ShareImgUI";
            } else {
                class_name = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
            }
            ComponentName comp = new ComponentName("com.tencent.mm", class_name);
            intent.setComponent(comp);
            intent.setType("image/*");
            // The component is explicit, so an empty list means the package or that activity is
            // not on the device.
            List<ResolveInfo> matchesList = getPackageManager().queryIntentActivities(intent, 0);
            if (matchesList.isEmpty()) {
                ToastHelper.getInstance().showToast(WeChatShareActivity.this, "未安装微信", 0);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // getUriForFile throws IllegalArgumentException if the saved file lies outside
                    // the paths configured for this provider authority.
                    Uri uri = FileProvider.getUriForFile(this, ProviderAuthority.getProviderAuthority(this), shareFile);
                    // This key is the value of Intent.EXTRA_STREAM.
                    intent.putExtra("android.intent.extra.STREAM", uri);
                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(shareFile);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                }
                // The share counts only when WeChat answers with its result (onActivityResult).
                startActivityForResult(intent, 1);
                sharing = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // Types 0 and 2 differ only in which FilePaths lookup turns the id extra into a file
            // path; type 1 starts nothing.
            switch (getIntent().getIntExtra("KEY_SHARE_TYPE", -1)) {
                case 0:
                    shareThemeImage();
                    break;
                case 1:
                    noOpShare();
                    break;
                case 2:
                    shareWallpaper();
                    break;
            }
        }

        // Runs for every outcome but a started share: a missing intent, an unknown share type (the
        // default is -1) or a failed share. A started share waits for its result.
        if (!sharing) {
            finish();
        }
    }

    /**
     * Broadcasts the share result (code 0 is success); a successful share of a VIP theme unlocks
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendShareResult(this, resultCode == RESULT_OK);
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK answer flushes the pending share; a cancel still sends the failure
            // broadcast above.
            ThemeShareHistory.getInstance().flushPendingShare();
        }
        // Closes the activity after any answer, ending the flow that onCreate left open.
        finish();
    }

    /**
     * Type 1 leaves sharing false, so onCreate finishes straight away.
     */
    public final void noOpShare() {
        //do nothing
    }

    /**
     * Tells the share's listeners how it ended, as com.yy.only.ACTION_SHARE_RESULT
     * (KEY_SHARE_RESULT_CODE 0 is success).
     */
    public static void sendShareResult(Context context, boolean success) {
        Intent result = new Intent("com.yy.only.ACTION_SHARE_RESULT");
        // Limits delivery to receivers inside this app's own package.
        result.setPackage(context.getPackageName());
        result.putExtra("KEY_SHARE_RESULT_CODE", success ? 0 : 1);
        context.sendBroadcast(result);
    }
}
