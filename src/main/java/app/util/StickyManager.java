/*
 * Keeps sticker and background models for five categories in parallel per-category arrays inside a
 * lazily created singleton. At construction it moves bundled temp images into their category
 * folders, then restores its state from preferences JSON, an older index file, or older separate
 * preference keys, whichever it finds first. loadMore fetches pages from the server, starting at
 * each category's current size, and merges them by id. It then schedules a debounced save and
 * notifies listeners, which are held only by weak references. Image paths and URLs for a model
 * come from its category directory and id.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.yy.only.diy.model.StickyModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import app.net.http.client.JsonCallback;

public class StickyManager {

    /**
     * Position i in each bundled list pairs with file id -(catIndex * 10000 + i) in
     * migrateTempFiles. For example, cartoon entry 2 maps to id -10002.
     */
    public static final String[] cuteStickerPaths = new String[]{
            "sticky/cute/sticker (27).png",
            "sticky/cute/sticker (28).png",
            "sticky/cute/sticker (35).png",
            "sticky/cute/sticker (36).png",
            "sticky/cute/sticker (38).png",
            "sticky/cute/sticker (40).png",
            "sticky/cute/sticker (43).png",
            "sticky/cute/sticker (50).png",
            "sticky/cute/sticker (65).png",
            "sticky/cute/sticker (66).png",
            "sticky/cute/sticker (84).png",
            "sticky/cute/sticker (101).png"
    };

    public static final String[] cartoonStickerPaths = new String[]{
            "sticky/cartoon/sticker_cartoon (1).png",
            "sticky/cartoon/sticker_cartoon (7).png",
            "sticky/cartoon/sticker_cartoon (11).png",
            "sticky/cartoon/sticker_cartoon (18).png",
            "sticky/cartoon/sticker_cartoon (19).png",
            "sticky/cartoon/sticker_cartoon (21).png",
            "sticky/cartoon/sticker_cartoon (22).png",
            "sticky/cartoon/sticker_cartoon (26).png",
            "sticky/cartoon/sticker_cartoon (28).png",
            "sticky/cartoon/sticker_cartoon (31).png",
            "sticky/cartoon/sticker_cartoon (35).png"
    };

    public static final String[] stretchBackgroundPaths = new String[] {
            "background/stretch_ (1).jpg",
            "background/stretch_ (2).jpg",
            "background/stretch_ (3).jpg",
            "background/stretch_ (4).jpg",
            "background/stretch_ (5).jpg",
            "background/stretch_ (6).jpg",
            "background/stretch_ (7).jpg",
            "background/stretch_ (8).jpg"
    };

    public static final String[] tileBackgroundPaths = new String[] {
            "background/tile_  (1).jpg",
            "background/tile_  (2).jpg",
            "background/tile_  (3).jpg",
            "background/tile_  (4).jpg",
            "background/tile_  (5).jpg",
            "background/tile_  (6).jpg",
            "background/tile_  (7).jpg",
            "background/tile_  (8).jpg",
            "background/tile_  (9).jpg",
            "background/tile_  (10).jpg",
            "background/tile_  (11).jpg",
            "background/tile_  (12).jpg",
            "background/tile_  (13).jpg",
            "background/tile_  (14).jpg",
            "background/tile_  (15).jpg",
            "background/tile_  (16).jpg",
            "background/tile_  (17).jpg",
            "background/tile_  (18).jpg",
            "background/tile_  (19).jpg",
            "background/tile_  (20).jpg",
            "background/tile_  (21).jpg",
            "background/tile_  (22).jpg"
    };

    /**
     * Array position is the category index used by every per-category array and directory name.
     * Index 4 has no bundled paths, and getCategoryType maps it to -1.
     */
    public static final String[] categoryNames = new String[] {
            "cute", "cartoon", "stretch", "tile", "lol"
    };

    /**
     * Receives the live models list for the category, not a copy, so the list changes under later
     * merges.
     */
    public interface ModelsListener {
        void onModelsChanged(int catIndex, ArrayList<StickyModel> models);
    }

    public interface LoadMoreListener {
        void onLoadMoreFinished(int catIndex);
        void onLoadMoreFailed();
    }

    /**
     * The persisted JSON shape: three arrays indexed by category. The SerializedName values fix
     * the stored field names independently of the Java names.
     */
    public static class StickyIndex {
        @SerializedName ("models")
        public ArrayList<StickyModel>[] models;

        @SerializedName ("seqs")
        public long[] seqs;

        @SerializedName ("totalCounts")
        public int[] totalCounts;
    }

    public static StickyManager sStickyManager;

    /**
     * Not synchronized. The first call also runs init, which reads preferences and renames files
     * on the calling thread.
     */
    public static StickyManager getInstance() {
        if (sStickyManager == null) {
            sStickyManager = new StickyManager();
        }
        return sStickyManager;
    }

    // 0: cute, 1: cartoon; 2: stretch; 3: tile;
    @SuppressWarnings("unchecked")
    public ArrayList<StickyModel> models[] = new ArrayList[5];
    /**
     * Set to -1 by init, then overwritten by stored values. The legacy loader writes 0 into any
     * slot it has no stored value for.
     */
    public long[] seqs = new long[5];
    /**
     * Not persisted, so every new instance starts with all categories set to true and queries the
     * server again.
     */
    public boolean[] hasMore = new boolean[5];
    public int[] totalCounts = new int[5];
    /**
     * Weak references let a listener be garbage-collected without unregistering. Cleared entries
     * are purged on the next addListener.
     */
    public ArrayList<WeakReference<ModelsListener>> listeners = new ArrayList<WeakReference<ModelsListener>>();
    public ImageLoader imageLoader;
    /**
     * Guards scheduleDelayedSave so at most one pending save exists at a time.
     */
    public boolean saveScheduled = false;

    /**
     * Bound to the Looper of the thread that constructs the manager, so delayed saves and posted
     * callbacks run on that thread.
     */
    public Handler handler = new Handler();

    public StickyManager() {
        init();
    }

    /**
     * Only categories 0 to 3 get a directory. Category 4 is never created here.
     */
    public static void ensureDirectories() {
        File file0 = new File(getCategoryDirectory(0));
        if (!file0.exists()) {
            file0.mkdirs();
        }

        File file1 = new File(getCategoryDirectory(1));
        if (!file1.exists()) {
            file1.mkdirs();
        }

        File file2 = new File(getCategoryDirectory(2));
        if (!file2.exists()) {
            file2.mkdirs();
        }

        File file3 = new File(getCategoryDirectory(3));
        if (!file3.exists()) {
            file3.mkdirs();
        }
    }

    /**
     * For example, index 1 gives the sticky directory plus "cartoon/". An index outside 0 to 4
     * throws from the array access.
     */
    public static String getCategoryDirectory(int catIndex) {
        return FilePaths.getStickyDir() + categoryNames[catIndex] + "/";
    }

    /**
     * Iterates over a snapshot so a listener may add or remove listeners during its callback
     * without disturbing this loop.
     */
    public final void notifyListeners(int catIndex) {
        ArrayList<WeakReference<ModelsListener>> copied = new ArrayList<WeakReference<ModelsListener>>();
        copied.addAll(listeners);

        for (WeakReference<ModelsListener> ref : copied) {
            if (ref.get() != null) {
                ref.get().onModelsChanged(catIndex, models[catIndex]);
            }
        }
    }

    /**
     * Duplicates are detected by reference identity, so registering the same object twice keeps
     * one entry. A null listener is ignored, but the purge still runs.
     */
    public void addListener(ModelsListener listener) {
        purgeDeadListeners();
        if (listener != null) {
            for (WeakReference<ModelsListener> ref : listeners) {
                if (ref.get() == listener) {
                    return;
                }
            }

            listeners.add(new WeakReference<ModelsListener>(listener));
        }
    }

    /**
     * Precedence is the preferences JSON first, then the index file, which is deleted after
     * reading, then the legacy keys, which are removed. Either migration path schedules a save so
     * the state is rewritten as preferences JSON. Malformed JSON is ignored and the init defaults
     * are kept.
     */
    public final void loadState() {
        String json = PreferenceHelper.getString2("PREFS_KEY_STICKY_INDEXER_JSON", "");
        if (TextUtils.isEmpty(json)) {

            File indexFile = new File(getIndexPath());
            if (indexFile.exists()) {
                loadStateFromFile(indexFile);
                indexFile.delete();
            } else {
                loadStateFromLegacyPrefs();
                // delete legacy prefs
                PreferenceHelper.removeKey("STICKY_MODELS_KEY");
                PreferenceHelper.removeKey("STICKY_MODELS_SEQS_KEY");
                PreferenceHelper.removeKey("STICKY_MODELS_TOTALCOUNTS_KEY");
            }

            scheduleDelayedSave();
        } else {
            // indexer not empty
            Gson gson = new Gson();
            try {
                StickyIndex indexer = gson.fromJson(json, StickyIndex.class);
                if (indexer != null) {
                    if (indexer.models != null) {
                        // Only categories present and non-null in the stored data replace the
                        // in-memory list. Missing ones keep whatever init put there.
                        for (int i = 0; i < models.length; ++i) {
                            if (i < indexer.models.length && indexer.models[i] != null) {
                                models[i].clear();
                                models[i].addAll(indexer.models[i]);
                            }
                        }
                    }

                    if (indexer.seqs != null) {
                        for (int i = 0; i < 5; ++i) {
                            if (i < indexer.seqs.length) {
                                seqs[i] = indexer.seqs[i];
                            }
                        }
                    }

                    if (indexer.totalCounts != null) {
                        for (int i = 0; i < 5; ++i) {
                            if (i < indexer.totalCounts.length) {
                                totalCounts[i] = indexer.totalCounts[i];
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException ex) {
            }
        }
    }

    /**
     * Applies the same per-category merge as loadState. A missing file or bad JSON is silently
     * skipped, and the reader is always closed in finally.
     */
    public final void loadStateFromFile(File indexFile) {
        Gson gson = new Gson();
        FileReader reader = null;

        try {
            reader = new FileReader(indexFile);
            StickyIndex indexer = gson.fromJson(new JsonReader(reader), StickyIndex.class);
            if (indexer != null) {
                if (indexer.models != null) {
                    for (int i = 0; i < models.length; ++i) {
                        if (i < indexer.models.length && indexer.models[i] != null) {
                            models[i].clear();
                            models[i].addAll(indexer.models[i]);
                        }
                    }
                }

                if (indexer.seqs != null) {
                    for (int i = 0; i < 5; ++i) {
                        if (i < indexer.seqs.length) {
                            seqs[i] = indexer.seqs[i];
                        }
                    }
                }

                if (indexer.totalCounts != null) {
                    for (int i = 0; i < 5; ++i) {
                        if (i < indexer.totalCounts.length) {
                            totalCounts[i] = indexer.totalCounts[i];
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (JsonSyntaxException ex) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Unlike the other two loaders, this one resets to 0 any seq or total count that is missing
     * from stored data, instead of keeping the -1 and 0 set by init.
     */
    public final void loadStateFromLegacyPrefs() {
        Gson gson = new Gson();
        String json = PreferenceHelper.getString2("STICKY_MODELS_KEY", "");
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<StickyModel>[]>() {
            }.getType();

            ArrayList<StickyModel>[] models = gson.fromJson(json, type);

            for (int i = 0; i < this.models.length; ++i) {
                if (models != null && i < models.length && models[i] != null) {
                    this.models[i].clear();
                    this.models[i].addAll(models[i]);
                }
            }
        }

        long[] seqs = gson.fromJson(PreferenceHelper.getString2("STICKY_MODELS_SEQS_KEY", ""), long[].class);
        for (int i = 0; i < 5; ++i) {
            if (seqs != null && i < seqs.length) {
                this.seqs[i] = seqs[i];
            } else {
                this.seqs[i] = 0;
            }
        }

        int[] totalCounts = gson.fromJson(PreferenceHelper.getString2("STICKY_MODELS_TOTALCOUNTS_KEY", ""), int[].class);
        for (int i = 0; i < 5; ++i) {
            if (totalCounts != null && i < totalCounts.length) {
                this.totalCounts[i] = totalCounts[i];
            } else {
                this.totalCounts[i] = 0;
            }
        }
    }

    /**
     * Serializes the live arrays directly, so the saved snapshot is whatever they hold when this
     * runs. hasMore is not included.
     */
    public final void saveState() {
        Gson gson = new Gson();
        StickyIndex indexer = new StickyIndex();
        indexer.models = this.models;
        indexer.seqs = this.seqs;
        indexer.totalCounts = this.totalCounts;
        PreferenceHelper.putString("PREFS_KEY_STICKY_INDEXER_JSON", gson.toJson(indexer, StickyIndex.class));
    }

    /**
     * Coalesces saves: if three merges arrive within 3000 ms, one save runs and writes the state
     * as it stands at that moment.
     */
    public final void scheduleDelayedSave() {
        if (!saveScheduled) {
            saveScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveState();
                    saveScheduled = false;
                }
            }, 3000);
        }
    }

    /**
     * For example, category 2 with index -20001 gives the sticky directory plus "2___-20001". An
     * out-of-range category gives "".
     */
    public final String getTempImagePath(int catIndex, int index) {
        if (catIndex < 0 || catIndex >= 5) {
            return "";
        } else {
            String text = catIndex + "___" + index;
            return FilePaths.getStickyDir() + text;
        }
    }

    /**
     * No range check on the category, so an invalid index throws inside getCategoryDirectory.
     */
    public final String getImagePath(int catIndex, int index) {
        return getCategoryDirectory(catIndex) + index;
    }

    public int getTotalCount(int catIndex) {
        if (catIndex < 0 || catIndex >= 5) {
            return 0;
        } else {
            return totalCounts[catIndex];
        }
    }

    public ArrayList<StickyModel> getModels(int catIndex) {
        if (catIndex < 0 || catIndex >= models.length) {
            return null;
        } else {
            return models[catIndex];
        }
    }

    /**
     * The file name is the model's id, for example the cute directory plus "5" for a model with id
     * 5.
     */
    public String getModelImagePath(int catIndex, int index) {
        if (catIndex < 0 || catIndex >= 5) {
            return "";
        } else if (index < 0 || index >= models[catIndex].size()) {
            return "";
        } else {
            return getImagePath(catIndex, models[catIndex].get(index).getId());
        }
    }

    public String getModelImageUrl(int catIndex, int index) {
        if (catIndex < 0 || catIndex >= 5) {
            return "";
        } else if (index < 0 || index >= models[catIndex].size()) {
            return "";
        } else {
            return models[catIndex].get(index).getImageUrl();
        }
    }

    /**
     * The lists must exist before loadState, because every loader calls clear and addAll on
     * models[i]. Thumbnails are a fifth of the screen width, for example 216 px on a 1080 px
     * screen.
     */
    public final void init() {
        imageLoader = new ImageLoader();
        int stickySize = ScreenUtils.getScreenWidth() / 5;
        imageLoader.setImageSize(stickySize, stickySize);

        for (int i = 0; i < 5; ++i) {
            hasMore[i] = true;

            seqs[i] = -1;

            models[i] = new ArrayList<StickyModel>();

            totalCounts[i] = 0;
        }

        migrateTempFiles();
        loadState();
    }

    /**
     * For example, category 1, position 3 gives id -10003, so the sticky directory's "1___-10003"
     * is renamed to the cartoon directory's "-10003". The rename happens only when the target does
     * not exist, so an existing file is never overwritten. Category 4 has no paths and is skipped.
     */
    public final void migrateTempFiles() {
        for (int catIndex = 0; catIndex < 5; ++catIndex) {
            String[] paths = getCategoryPaths(catIndex);
            if (paths != null) {
                for (int i = 0; i < paths.length; ++i) {
                    int id = -(catIndex * 10000 + i);
                    String tempPath = getTempImagePath(catIndex, id);
                    String path = getImagePath(catIndex, id);

                    File file = new File(path);
                    File tempFile = new File(tempPath);
                    if (tempFile.exists() && !file.exists()) {
                        tempFile.renameTo(file);
                    }
                }
            }
        }
    }

    public final String getIndexPath() {
        return FilePaths.getStickyDir() + "index";
    }

    public final String[] getCategoryPaths(int catIndex) {
        switch (catIndex) {
            case 0:
                return cuteStickerPaths;
            case 1:
                return cartoonStickerPaths;
            case 2:
                return stretchBackgroundPaths;
            case 3:
                return tileBackgroundPaths;
            default:
                return null;
        }
    }

    /**
     * Maps categories 0 to 3 onto themselves and any other index to -1. The value is the category
     * type sent to the sticker list request.
     */
    public static int getCategoryType(int catIndex) {
        switch (catIndex) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Appends, in page order, each incoming model whose id is not already in the category,
     * comparing against the growing list, so repeats inside one page are also dropped. Returns
     * true only if something was added.
     */
    public final boolean mergeModels(ArrayList<StickyModel> next, int catIndex) {
        boolean merged = false;
        for (StickyModel m : next) {
            // check dup
            boolean dup = false;
            for (StickyModel m2 : models[catIndex]) {
                if (m.getId() == m2.getId()) {
                    dup = true;
                    break;
                }
            }

            if (!dup) {
                merged = true;
                models[catIndex].add(m);
            }
        }
        return merged;
    }

    /**
     * Collects dead references first and removes them afterwards, because removing inside the
     * for-each loop would break the iteration.
     */
    public final void purgeDeadListeners() {
        ArrayList<WeakReference<ModelsListener>> deadListeners = new ArrayList<WeakReference<ModelsListener>>();
        for (WeakReference<ModelsListener> ref : listeners) {
            if (ref.get() == null) {
                deadListeners.add(ref);
            }
        }

        for (WeakReference<ModelsListener> deadListener : deadListeners) {
            listeners.remove(deadListener);
        }
    }

    /**
     * Matches with equals rather than identity, and removes only the first match. Cleared
     * references are skipped.
     */
    public void removeListener(ModelsListener listener) {
        WeakReference<ModelsListener> refToRemove = null;
        for (WeakReference<ModelsListener> ref : listeners) {
            if (ref != null && ref.get() != null && ref.get().equals(listener)) {
                refToRemove = ref;
                break;
            }
        }

        if (refToRemove != null) {
            listeners.remove(refToRemove);
        }
    }

    /**
     * Requests pages of 50 models.
     */
    public void loadMore(final int catIndex, final LoadMoreListener listener) {
        loadMoreWithLimit(catIndex, 50, listener);
    }

    public void loadMoreWithLimit(final int catIndex, int limit, final LoadMoreListener listener) {
        // Once a category is exhausted, onLoadMoreFinished is posted instead of called directly, so
        // the listener always hears back asynchronously and no request is sent.
        if (!hasMore[catIndex]) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadMoreFinished(catIndex);
                    }
                }
            });
            return;
        }

        // The paging offset is the number of models already held. With 50 loaded, the next request
        // starts at 50. catIndex is not range-checked, so an invalid index throws at hasMore.
        Log.d("StickyManager", "load more, cat index: " + catIndex);
        ApiRequests.requestStickerList(getCategoryType(catIndex), models[catIndex].size(), limit, true, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ValueHolder<Integer> totalCountHolder = new ValueHolder<Integer>(0);
                ArrayList<StickyModel> result = ApiRequests.parseStickyPage(response, null, totalCountHolder);
                // Never below the loaded count. If the server reports 40 while 50 are held, the
                // total becomes 50.
                totalCounts[catIndex] = Math.max(models[catIndex].size(), totalCountHolder.value);
                // Only an empty page marks the category as exhausted. A page made entirely of
                // duplicates leaves hasMore true and triggers no save or notification.
                if (!result.isEmpty()) {
                    Log.d("StickyManager", "load more success for cat " + catIndex + " " + result.size() + " items");
                    if (mergeModels(result, catIndex)) {
                        scheduleDelayedSave();
                        notifyListeners(catIndex);
                    }
                } else {
                    hasMore[catIndex] = false;
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The listener hears of the failure here, while onLoadMoreFinished is reported
                // separately from onFinish.
                super.onError(error);
                if (listener != null) {
                    listener.onLoadMoreFailed();
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onLoadMoreFinished(catIndex);
                }
            }
        });
    }

    /**
     * When the model has no URL, its local path is passed as the URL too. Out-of-range indexes
     * make both strings "". The view is cleared first so it does not keep showing an earlier image
     * while loading.
     */
    public void loadImageInto(final int catIndex, int imgIndex, final ImageView imageView) {
        String url = getModelImageUrl(catIndex, imgIndex);
        String path = getModelImagePath(catIndex, imgIndex);

        if (TextUtils.isEmpty(url)) {
            url = path;
        }

        imageView.setImageBitmap(null);
        imageLoader.loadImage(imageView, null, null, url, path, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(String key, Bitmap bitmap) {
                // This callback acts only for category 0, wrapping the bitmap in a StickerDrawable
                // with the colour #b9bdc3.
                if (catIndex == 0) {
                    Drawable drawable = new StickerDrawable(bitmap, 0, Color.parseColor("#b9bdc3"), null, null, 0, 0, false, 1.0f, 1.0f);
                    imageView.setImageDrawable(drawable);
                }
            }
        }, true);
    }
}
