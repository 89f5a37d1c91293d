package core.image.cache;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Gives back the memory Picasso holds when the main screen goes away: the bitmaps in its memory
 * cache are dropped. The shared instance itself stays usable.
 */
public class PicassoReleaser {

    public static void release(Picasso picasso) {
        try {
            Field field = Picasso.class.getDeclaredField("cache");
            field.setAccessible(true);
            ((Cache) field.get(picasso)).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
