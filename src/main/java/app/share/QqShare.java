/*
 * Builds explicit intents that start QQShareActivity, one for a theme and one for a wallpaper,
 * tagging each with a share type (0 for themes, 2 for wallpapers) and the item id. Both methods
 * return without starting anything when the context or the id is null.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

import com.yy.only.base.share.QQShareActivity;

public class QqShare {

    public static void shareThemeToQq(Context context, String themeId, String imageUrl) {
        if (themeId == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra("KEY_SHARE_TYPE", 0);
        intent.putExtra("KEY_THEME_ID", themeId);
        // The image URL is optional, so the extra is left out entirely when it is null.
        if (imageUrl != null) {
            intent.putExtra("KEY_IMAGE_URL", imageUrl);
        }
        // NEW_TASK is needed so that a context which is not an activity can still start the share
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareWallpaperToQq(Context context, String wallpaperId) {
        if (wallpaperId == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra("KEY_SHARE_TYPE", 2);
        intent.putExtra("KEY_WALLPAPER_ID", wallpaperId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
