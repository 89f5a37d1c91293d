/*
 * A process-wide LRU bitmap cache whose limit is counted in bytes: sizeOf charges each bitmap's
 * byte count against a 16 MiB budget.
 */
package app.diy.element;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {
	private static final int MAX_MEM_SIZE = 16 * 1024 * 1024;// 16M

	public static BitmapCache instance = new BitmapCache(MAX_MEM_SIZE);

	public BitmapCache(int maxSize) {
		super(maxSize);
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public void clearCache() {
		if (Build.VERSION.SDK_INT >= 17) {
			// A size of -1 evicts every entry; below API level 17 nothing is cleared.
			trimToSize(-1);
		}
	}

	@Override
	public int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
