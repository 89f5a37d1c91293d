/*
 * Collects bitmaps in memory, each tagged with a string key and two flags, and later hands every
 * one to a Sink in a single saveAll pass. The map is keyed by the Bitmap object itself, so each
 * bitmap keeps the key it was first given. getKeys reads the same map to list the keys collected
 * so far.
 */
package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache2 {

    public HashMap<Bitmap, Entry> entries = new HashMap<Bitmap, Entry>();
    public Sink sink;

    public BitmapCache2(Sink sink) {
        this.sink = sink;
    }

    public String addBitmap(Bitmap bmp, String key) {
        return addBitmapWithFlag(bmp, key, true);
    }

    public String addBitmapWithFlag(Bitmap bmp, String key, boolean share) {
        return addBitmapEntry(bmp, key, share, true);
    }

    /**
     * Returns "" without storing anything when the bitmap is null or the key is empty. If the
     * bitmap is already present, the key, share and sticky values passed now are ignored and the
     * stored key is returned, so callers should use the returned key rather than their own.
     */
    public String addBitmapEntry(Bitmap bmp, String key, boolean share, boolean sticky) {
        String retKey = "";
        if (bmp != null && !TextUtils.isEmpty(key)) {

            if (entries.containsKey(bmp)) { // already in bucket
                retKey = entries.get(bmp).key;
            } else {
                Entry entry = new Entry();
                entry.key = key;
                entry.persist = share;
                entry.sticky = sticky;
                entries.put(bmp, entry);
                retKey = entry.key;
            }
        }
        return retKey;
    }

    /**
     * Iteration order follows the HashMap, not insertion order, and each Sink result is discarded,
     * so a rejected save leaves no trace here.
     */
    public void saveAll() {
        Iterator<Map.Entry<Bitmap, Entry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Bitmap, BitmapCache2.Entry> e = iterator.next();
            Bitmap bmp = e.getKey();
            Entry entry = e.getValue();

            sink.save(entry.key, bmp, entry.persist, entry.sticky);
        }
    }

    /**
     * Two different bitmaps added under one key give that key twice in this list.
     */
    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (Entry entry : entries.values()) {
            keys.add(entry.key);
        }
        return keys;
    }

    public interface Sink {
        boolean save(String key, Bitmap bitmap, boolean share, boolean sticky);
    }

    public static class Entry {
        public String key;
        public boolean persist;
        public boolean sticky;
    }
}
