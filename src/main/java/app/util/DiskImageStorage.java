/*
 * Bitmap sink for BitmapCache2 that writes each image under basePath once and keeps what it wrote
 * in an in-memory map keyed by full path.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DiskImageStorage implements app.util.BitmapCache2.Sink
{
    public String basePath;
    public HashMap<String, Bitmap> bitmapCache;

    public DiskImageStorage(String basePath)
    {
        this.basePath = basePath;
        bitmapCache = new HashMap<String, Bitmap>();
    }

    @Override
    public boolean save(String name, Bitmap image, boolean rewrite, final boolean saveResourcesAndImages)
    {
        // Relative names are resolved against basePath and absolute names are kept, so one
        // instance writes a given path only once. Returns true only when a write was made. It
        // returns false when the flag is off or the path was already saved.
        if (saveResourcesAndImages == true) {
            if (bitmapCache != null && !bitmapCache.containsKey(new File(name).isAbsolute() ? name : basePath + "/" + name)) {
                String fileName = name;
                if (!new File(name).isAbsolute()) {
                    fileName = basePath + "/" + name;
                }
                BitmapUtils.saveBitmap(image, fileName, rewrite);
                bitmapCache.put(fileName, image);
                return true;
            }
        } else {
            Log.v("DiskResourceStorage",
                    "skip save image");
        }
        return false;
    }
}
