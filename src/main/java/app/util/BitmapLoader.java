package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * Loads the images a saved stage names, from the folder it was saved in. Relative paths resolve
 * under that folder.
 */
public class BitmapLoader {

    public String dir;

    public BitmapLoader(String dir) {
        this.dir = dir;
    }

    /**
     * A width or height of 0 or less loads the full size; otherwise the image is subsampled to
     * the smallest power-of-two step that still covers width x height. Null when missing.
     */
    public Bitmap loadBitmap(String path, float width, float height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String file = path;
        if (!new File(path).isAbsolute() && dir != null) {
            file = dir + "/" + path;
        }
        if (!new File(file).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file, options);
    }
}
