package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StageImagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Saving a stage: each element's bitmap is added under a relative key, written into the theme
     * folder by saveAll, and read back by the BitmapLoader of that folder; a bitmap added twice
     * keeps its first key.
     */
    @Test
    public void bitmapsSavedUnderTheirKeysLoadBackFromTheThemeFolder() {
        String dir = folder.getRoot().getPath();
        BitmapCache2 cache = new BitmapCache2(new DiskImageStorage(dir));
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String key = cache.addBitmap(red, "ShapedImage/a");
        assertEquals(key, cache.addBitmap(red, "ShapedImage/b"));
        cache.saveAll();

        assertTrue(new File(dir, "ShapedImage/a").isFile());
        Bitmap loaded = new BitmapLoader(dir).loadBitmap(key, 0f, 0f);
        assertEquals(40, loaded.getWidth());
        assertEquals(Color.RED, loaded.getPixel(5, 5));
        assertEquals(20, new BitmapLoader(dir).loadBitmap(key, 15f, 8f).getWidth());
        assertNull(new BitmapLoader(dir).loadBitmap("ShapedImage/b", 0f, 0f));
    }
}
