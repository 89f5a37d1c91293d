/*
 * Acts as an in-memory Sink for BitmapCache2 that stores bitmaps by key, together with the theme
 * id they belong to.
 */
package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;

public class MemoryBitmapStore implements BitmapCache2.Sink {

    public HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    public String themeId = "NO_THEME_ID";

    public void clear() {
        themeId = "NO_THEME_ID";
        bitmaps.clear();
    }

    /**
     * A null or empty id never matches, even against the "NO_THEME_ID" default.
     */
    public boolean isCurrentTheme(String themeId) {
        if (TextUtils.isEmpty(themeId)) {
            return false;
        } else {
            return this.themeId.compareTo(themeId) == 0;
        }
    }

    @Override
    public boolean save(String key, Bitmap bitmap, boolean share, boolean sticky) {
        // The first bitmap saved under a key wins, and later saves of that key return false. The
        // share and sticky flags are not stored.
        if (bitmaps != null && !bitmaps.containsKey(key)) {
            bitmaps.put(key, bitmap);
            return true;
        }
        return false;
    }
}
