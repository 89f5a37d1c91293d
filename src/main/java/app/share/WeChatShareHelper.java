/*
 * Launches WeChatShareActivity with an intent that describes what to share. KEY_SHARE_TYPE is 0
 * for a theme, 1 for a web link and 2 for a wallpaper, and each intent also carries the scene.
 * Every method returns without effect when the context or a required argument is null.
 * FLAG_ACTIVITY_NEW_TASK lets the context be a non-activity context such as the application.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

import com.yy.only.base.share.WeChatShareActivity;

public class WeChatShareHelper {
    /**
     * These values are written as KEY_SCENE; callers such as the share dialog pass one of them.
     */
    public static int SCENE_SESSION = 0;
    public static int SCENE_TIMELINE = 1;

    /**
     * @param scene     分享场景，0：聊天界面 1：朋友圈 参见SCENE_SESSION
     * @param themeId   要分享的主题id
     * @param thumbnail 缩略图地址
     */
    public static void shareThemeById(Context context, int scene, String themeId, String thumbnail) {
        if (themeId == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, WeChatShareActivity.class);
        intent.putExtra("KEY_SCENE", scene);
        intent.putExtra("KEY_SHARE_TYPE", 0);
        intent.putExtra("KEY_THEME_ID", themeId);
        // The thumbnail is optional: when it is null, KEY_IMAGE_URL is left out of the intent
        // entirely.
        if (thumbnail != null) {
            intent.putExtra("KEY_IMAGE_URL", thumbnail);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param scene   分享场景，0：聊天界面 1：朋友圈 参见SCENE_SESSION
     * @param title   标题
     * @param desp    内容
     * @param url     链接地址
     */
    public static void shareWebLink(Context context, int scene, String title, String desp, String url) {
        // All four of context, title, desp and url are required; a null in any one cancels the
        // share.
        if (context == null || title == null || desp == null || url == null) {
            return;
        }

        Intent intent = new Intent(context, WeChatShareActivity.class);
        intent.putExtra("KEY_SCENE", scene);
        intent.putExtra("KEY_SHARE_TYPE", 1);
        intent.putExtra("KEY_SHARE_TITLE", title);
        intent.putExtra("KEY_SHARE_DESP", desp);
        intent.putExtra("KEY_SHARE_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param scene       分享场景，0：聊天界面 1：朋友圈 参见SCENE_SESSION
     * @param wallpaperId 要分享的壁纸id
     */
    public static void shareWallpaperId(Context context, int scene, String wallpaperId) {
        if (wallpaperId == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, WeChatShareActivity.class);
        intent.putExtra("KEY_SCENE", scene);
        // Type 2 tells the activity to read KEY_WALLPAPER_ID instead of a theme id or link fields.
        intent.putExtra("KEY_SHARE_TYPE", 2);
        intent.putExtra("KEY_WALLPAPER_ID", wallpaperId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
