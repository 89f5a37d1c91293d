/*
 * Keeps a cache of sticker categories and the sticker list of each category, restored from
 * preferences at construction, refreshed from the server and saved back after a short delay. The
 * constructor runs initialize, which loads the saved JSON first and then requests the type list;
 * each type response triggers a per-type sticker request, and each sticker response schedules a
 * save. Image paths and URLs are looked up by category type and position, and displaySticker
 * passes them to a shared ImageLoader.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.only.diy.model.StickyModel;
import com.yy.only.diy.model.StickyTypeModel;
import app.net.http.client.JsonCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StickyManager2 {

    // stickers info
    public List<StickyTypeModel> stickyTypes = Collections.synchronizedList(new ArrayList<StickyTypeModel>());
    /**
     * Maps a category type to its sticker list; an entry exists only after that type's list has
     * been loaded or restored.
     */
    public Map<Integer, ArrayList<StickyModel>> stickyModelMap = Collections.synchronizedMap(new HashMap<Integer, ArrayList<StickyModel>>());

    /**
     * True while a delayed save is pending; lets scheduleSave post at most one write at a time.
     */
    public boolean saveScheduled = false;
    public Handler handler = new Handler();

    public static StickyManager2 instance;

    public static StickyManager2 getInstance() {
        if(instance == null) {
            synchronized (StickyManager2.class) {
                if(instance == null) {
                    instance = new StickyManager2();
                }
            }
        }
        return instance;
    }

    public StickyManager2() {

        initialize();
    }

    public void release() {


    }

    /**
     * False for an unknown type or an index outside 0..size-1, e.g. index 5 on a list of 5
     * stickers fails.
     */
    public final boolean isValidIndex(int type, int index) {

        if(!stickyModelMap.containsKey(type)) {

            return false;
        }

        if(index < 0 || index >= stickyModelMap.get(type).size()) {

            return false;
        }

        return true;

    }

    /**
     * Returns the cached list object itself, so changes to it alter the cache; an unknown type
     * gets a fresh empty list.
     */
    public ArrayList<StickyModel> getModels(int type) {

        if(stickyModelMap.containsKey(type)) {

            return stickyModelMap.get(type);
        }

        return new ArrayList<StickyModel>();
    }

    public final void loadModels(final StickyTypeModel model) {

        ApiRequests.requestStickers(model.getType(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ArrayList<StickyModel> models = ApiRequests.parseStickyList(data);
                stickyModelMap.put(model.getType(), models);
                scheduleSave();
            }
        });
    }

    public final void loadStickyTypes() {

        // Requests types with arguments 1 and 50. On success the type list is replaced and the
        // whole sticker map cleared before each type is fetched again, so getModels returns empty
        // lists until the per-type responses arrive.
        ApiRequests.requestStickerTypes(1, 50, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

                stickyTypes.clear();
                stickyTypes.addAll(ApiRequests.parseStickyTypes(data));

                stickyModelMap.clear();

                for(int i = 0; i < stickyTypes.size(); i++){

                    loadModels(stickyTypes.get(i));
                }
            }
        });
    }

    /**
     * Builds the per-type folder under the sticky directory and creates it when missing, e.g. type
     * 3 gives the sticky dir followed by "3/".
     */
    public String getTypeDir(int type) {

        String stickyPath = FilePaths.getStickyDir() + type + "/";

        File file = new File(stickyPath);

        if(!file.exists()) {

            file.mkdirs();
        }

        return stickyPath;
    }

    public String getImagePath(int type, int index) {

        if(!isValidIndex(type, index)) {

            return "";
        }

        int id = stickyModelMap.get(type).get(index).getId();
        // The local file is named by the sticker id with no extension, e.g. id 42 of type 3
        // resolves to ".../3/42".
        String path = getTypeDir(type) + id;

        return path;
    }

    public List<StickyTypeModel> getStickyTypes() {
        return stickyTypes;
    }

    public String getImageUrl(int type, int index) {

        if(!isValidIndex(type, index)) {

            return "";
        }

        return stickyModelMap.get(type).get(index).getImageUrl();
    }

    public ImageLoader imageLoader;

    public final void initialize() {

        // Thumbnails are square at a fifth of the screen width, e.g. 216 px on a 1080 px wide
        // screen.
        int size = ScreenUtils.getScreenWidth() / 5;

        imageLoader = new ImageLoader();
        imageLoader.setImageSize(size, size);

        // Cached data is restored before the network request so the lists are usable at once; the
        // responses later replace them.
        loadFromPrefs();
        loadStickyTypes();
    }

    public final void loadFromPrefs() {

        final String typePrefsKey = "PREFS_KEY_STICKY_TYPE_LIST";
        final String modelPrefsKey = "PREFS_KEY_STICKY_TYPE_MAP";

        String stickyTypeString = PreferenceHelper.getString2(typePrefsKey, "");
        String stickyModelMapString = PreferenceHelper.getString2(modelPrefsKey, "");

        Gson gson = new Gson();
        // Gson yields null for the empty default string, and the null checks below then keep the
        // current collections.
        List<StickyTypeModel> stickyTypeList = gson.fromJson(stickyTypeString, new TypeToken<ArrayList<StickyTypeModel>>() {}.getType());
        Map<Integer, ArrayList<StickyModel>> stickyModelMap = gson.fromJson(stickyModelMapString, new TypeToken<HashMap<Integer, ArrayList<StickyModel>>>() {}.getType());

        if(stickyTypeList != null) {
            this.stickyTypes.clear();
            this.stickyTypes.addAll(stickyTypeList);
        }

        if(stickyModelMap != null) {
            this.stickyModelMap.clear();
            this.stickyModelMap.putAll(stickyModelMap);
        }
    }

    /**
     * Debounces writes: the first call posts a save after 3000 ms, and later calls while it is
     * pending are ignored. The save serializes the collections as they are when it runs, so data
     * loaded in between is included.
     */
    public final void scheduleSave() {

        if(!saveScheduled) {

            saveScheduled = true;
            final long delay = 3000;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Gson gson = new Gson();
                    final String typePrefsKey = "PREFS_KEY_STICKY_TYPE_LIST";
                    final String modelPrefsKey = "PREFS_KEY_STICKY_TYPE_MAP";

                    PreferenceHelper.putString(typePrefsKey, gson.toJson(stickyTypes));
                    PreferenceHelper.putString(modelPrefsKey, gson.toJson(stickyModelMap));

                    saveScheduled = false;
                }
            }, delay);
        }
    }

    public void displaySticker(final StickyTypeModel model, int stickyIndex, final ImageView imageView) {

        final int stickyType = model.getType();
        String imageUrl = getImageUrl(stickyType, stickyIndex);
        String imagePath = getImagePath(stickyType, stickyIndex);

        // When no remote URL exists, the local path is used as the source; an invalid index leaves
        // both empty.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = imagePath;
        }

        // Clears the view first so a previous image is not shown while this one loads.
        imageView.setImageBitmap(null);
        imageLoader.loadImage(imageView, null, null, imageUrl, imagePath, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(String uri, Bitmap loadedImage) {

                // Only recolourable types get the loaded bitmap wrapped in a StickerDrawable with
                // a fixed colour.
                if (model.isCanChangeColor()) {

                    StickerDrawable drawable = new StickerDrawable(loadedImage, 0.0F, Color.parseColor("#b9bdc3"), null, null, 0.0F, 0, false, 1.0F, 1.0F);
                    imageView.setImageDrawable(drawable);
                }
            }
        }, true);
    }
}
