/*
 * Keeps the catalogue of downloadable typefaces, saves it, downloads and unpacks font files, and
 * serves loaded Typeface objects. init reads the saved index into appList and thirdPartyList,
 * renames old font files, and merges both lists into allList, which every id lookup uses.
 * updateList refreshes appList from the server. requestFont starts a download whose
 * FontDownloadCallback and UnzipTask write progress, file path and request state back into the
 * shared entries. Index changes are written to preferences by scheduleSave after a two-second
 * delay, so several changes share one write.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.yy.only.diy.model.FontModel;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.toolbox.FileDownloader.DownloadController;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

public class TypefaceManager {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static TypefaceManager instance;

    public ArrayList<ListChangeListener> changeListeners;
    public ArrayList<UpdateListener> updateCallbacks;
    /**
     * appList holds catalogue entries from the server or the saved index, and thirdPartyList is
     * saved separately. allList is their merge built by rebuildList, and positions in it are what
     * isDownloaded and getIdAt take.
     */
    public ArrayList<TypefaceEntry> appList;
    public ArrayList<TypefaceEntry> thirdPartyList;
    public ArrayList<TypefaceEntry> allList;
    /**
     * Bound to the Looper of the constructing thread; scheduleSave and updateList post their work
     * to it.
     */
    public Handler handler = new Handler();
    /**
     * While true, updateList contacts the server. Its onFinish sets this false, after which
     * updateList only posts the listener back until markReady is called.
     */
    public boolean ready = true;
    public ImageLoader imageLoader = new ImageLoader();
    /**
     * Holds at most two typefaces, since the default LruCache counts each entry as size 1.
     */
    public LruCache<Integer, Typeface> typefaceCache;
    /**
     * Paired by position with FONT_FILES: migratePaths renames the file named at position i to the
     * path of the id at position i, so both arrays must keep equal length.
     */
    public static final int[] RESERVED_IDS = new int[] {
            -3,
            -2,
            -1
    };

    public static final String[] FONT_FILES = new String[] {
            "hua_kang_wa_wa_jian_w5.ttf",
            "complete_in_him.ttf",
            "helvetica_neue.ttf"
    };

    /**
     * One catalogue item. info carries the id in type, the download URL in path and the local font
     * file in author. request is the current download, loaded is true while a download is under
     * way, and progress runs 0 to 100, held at 95 until unpacking ends.
     */
    public class TypefaceEntry {

        public ThemeInfo info = new ThemeInfo();
        /**
         * Callbacks waiting on this entry's download; the list is cleared after success, failure
         * or cancel.
         */
        public ArrayList<TypefaceCallback> callbacks = new ArrayList<TypefaceCallback>();
        public DownloadController request;
        public boolean loaded;
        public int progress;

    }

    public interface TypefaceCallback {

        void onLoaded(int typefaceId);

        void onProgress(int typefaceId, int progress);

        void onFailed(int typefaceId);

    }

    public interface UpdateListener {

        void onUpdated();

    }

    public interface ListChangeListener {

        void onListChanged();

    }

    /**
     * The application context is kept rather than the caller's, since the instance lives in a
     * static field.
     */
    public TypefaceManager(Context context) {
        this.context = context.getApplicationContext();
        appList = new ArrayList<TypefaceEntry>();
        thirdPartyList = new ArrayList<TypefaceEntry>();
        allList = new ArrayList<TypefaceEntry>();
        changeListeners = new ArrayList<TypefaceManager.ListChangeListener>();
        updateCallbacks = new ArrayList<UpdateListener>();
        typefaceCache = new LruCache<Integer, Typeface>(2);
        // init fills and merges the lists, so every list must be allocated before it runs.
        init();
    }

    /**
     * Gson shape of the saved index; the serialized names must match the keys that loadIndex and
     * readIndexFile read back.
     */
    public static class TypefaceIndex {
        @SerializedName("app_typeface_infos")
        public ThemeInfo[] appInfos;
        @SerializedName("third_party_typeface_infos")
        public ThemeInfo[] thirdPartyInfos;
    }

    public static TypefaceManager getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceManager(context);
        }
        return instance;
    }

    /**
     * Takes a position in allList, not an id. Returns true only when the entry's author path is
     * non-empty and a file exists there.
     */
    public final boolean isDownloaded(int index) {
        if (index >= 0 && index < allList.size()) {
            String path = allList.get(index).info.author;
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * Id 0 always counts as available. The first allList entry with this id decides: a downloaded
     * file returns true, otherwise the search stops and only the fallback copy can make it true.
     * Ids not in the list also end at the fallback check.
     */
    public boolean isAvailable(int typefaceId) {
        if (typefaceId == 0) {
            return true;
        }
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).info.type == typefaceId) {
                if (isDownloaded(i)) {
                    return true;
                } else {
                    break;
                }
            }
        }

        String path = getFallbackPath(typefaceId);
        return new File(path).exists();
    }

    /**
     * A null array counts as available. Otherwise every id must pass isAvailable, so an empty
     * array is also true.
     */
    public boolean areAvailable(int[] ids) {
        if (null != ids) {
            for (int id : ids) { if(!isAvailable(id)) {
                return false;
            }
            }
        }
        return true;
    }

    /**
     * App entries come first, and a third-party entry is added only when no entry already in
     * allList has its id. Example: app ids 5, 7 and third-party ids 7, 9 give 5, 7, 9, with 7
     * taken from the app list. A save is then scheduled and each change listener is told.
     */
    public final void rebuildList() {
        allList.clear();
        allList.addAll(appList);
        for(TypefaceEntry entry:thirdPartyList) {
            boolean isFound = false;
            for(TypefaceEntry info:allList) {
                if(info.info.type==entry.info.type) {
                    isFound = true;
                    break;
                }
            }
            if(!isFound) {
                allList.add(entry);
            }
        }
        scheduleSave();
        for(ListChangeListener listener:changeListeners){
            listener.onListChanged();
        }
    }
    /**
     * Reads the older "typeface" preferences. If the given key holds a JSON array, each non-null
     * element becomes an entry. Otherwise every key of that file is read as a typeface id whose
     * value is one entry's JSON, and keys that are not integers are skipped.
     */
    public final void loadFromPrefs(String key, ArrayList<TypefaceEntry> list) {
        Gson gson = new Gson();
        SharedPreferences sp = context.getSharedPreferences("typeface",
                Context.MODE_PRIVATE);
        String json = sp.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            Map<String, ?> map = sp.getAll();
            for (String k : map.keySet()) {
                TypefaceEntry entry = new TypefaceEntry();
                try {
                    int id = Integer.parseInt(k);
                    String str = sp.getString(k, "");
                    ThemeInfo info = gson.fromJson(str, ThemeInfo.class);
                    // The id comes from the preference key and replaces whatever type the JSON
                    // held.
                    info.type = id;
                    entry.info = info;
                    list.add(entry);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ThemeInfo[] infos = gson.fromJson(json, ThemeInfo[].class);
            if (infos != null) {
                for (ThemeInfo info : infos) {
                    if (info != null) {
                        TypefaceEntry entry = new TypefaceEntry();
                        entry.info = info;
                        list.add(entry);
                    }
                }
            }
        }
    }

    public int getCount() {
        return allList.size();
    }

    /**
     * The argument is a typeface id; an unknown id reports 0.
     */
    public int getProgress(int index) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size()) {
            return allList.get(idx).progress;
        } else {
            return 0;
        }
    }

    /**
     * Maps a position to an id. Out of range gives 0, the id that isAvailable treats as always
     * present and getTypeface maps to null.
     */
    public int getIdAt(int index) {
        if (index>=0 && index<allList.size())
            return allList.get(index).info.type;
        return 0;
    }

    /**
     * Linear scan that returns the first match, or -1. Most methods here resolve an id through it
     * before touching allList.
     */
    public final int findIndexById(int id) {
        ThemeInfo info;
        for (int i = 0; i < allList.size(); i++) {
            info = allList.get(i).info;
            if (info.type == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The argument is an id. Returns true only while the entry has a request and that request
     * reports isRunning.
     */
    public boolean isLoading(int index) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size()) {
            if (!hasActiveRequest(index)) {
                return false;
            }
            TypefaceEntry info = allList.get(idx);
            return info.request.isRunning();
        }
        return false;
    }

    /**
     * The argument is an id. Returns true while any request object is stored, whether or not it is
     * running.
     */
    public boolean hasActiveRequest(int index) {
        int idx = findIndexById(index);
        return idx >= 0 && idx<allList.size() && allList.get(idx).request != null;
    }

    /**
     * Saves appList and thirdPartyList separately rather than allList, so rebuildList redoes the
     * merge on the next start.
     */
    public final void writeIndexToPrefs() {
        Gson gson = new Gson();
        TypefaceIndex indexer = new TypefaceIndex();
        indexer.appInfos = new ThemeInfo[appList.size()];
        for(int i=0;i<appList.size();i++) {
            indexer.appInfos[i] = appList.get(i).info;
        }
        indexer.thirdPartyInfos = new ThemeInfo[thirdPartyList.size()];
        for(int i=0;i<thirdPartyList.size();i++) {
            indexer.thirdPartyInfos[i] = thirdPartyList.get(i).info;
        }
        PreferenceHelper.putString("PREFS_KEY_TYPEFACE_INDEXER_JSON", gson.toJson(indexer, TypefaceIndex.class));
    }

    /**
     * True while a delayed save is pending.
     */
    public boolean updating = false;

    // Batches index writes: at most one save is pending at a time.
    public final void scheduleSave() {
        // Calls made within the two seconds are absorbed, because the pending write reads the
        // lists only when it runs.
        if (!updating) {
            updating = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeIndexToPrefs();
                    updating = false;
                }
            }, 2000L);
        }
    }

    /**
     * The argument is an id. With a thumbnail URL the image is cached at thumbnail_<url hash>.png.
     * Without one, the local thumb_<id>.png path is used both as the cache path and as the source
     * passed to the loader.
     */
    public void loadThumbnail(int index, ImageView imgView) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size()) {
            TypefaceEntry entry = allList.get(idx);
            String url = entry.info.thumbnail;
            String cachePath;
            if (TextUtils.isEmpty(url)) {
                cachePath = getThumbPath(index);
            } else {
                cachePath = getRootDir() + "thumbnail_" + url.hashCode();
            }
            cachePath += ".png";
            if (TextUtils.isEmpty(url)) {
                url = cachePath;
            }
            imageLoader.loadImage(imgView, null, url,
                    cachePath, true);
        }
    }

    public Context context;

    public void addChangeListener(ListChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ListChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * When ready is false, returns null and only posts the listener back. Otherwise the listener
     * waits in updateCallbacks, and every listener registered before onFinish is notified then.
     */
    public JsonObjectRequest updateList(final UpdateListener listener) {
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onUpdated();
                    }
                }
            });
            return null;
        }
        if (null != listener) {
            updateCallbacks.add(listener);
        }
        return ApiRequests.requestFontList(0,100, true, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<FontModel> fontList = ApiRequests.parseFontList(response, null);
                ArrayList<TypefaceEntry> newList = new ArrayList<TypefaceEntry>();
                // A null or empty server list leaves appList and allList as they were.
                if (null != fontList  && !fontList.isEmpty()) {
                    appList.clear();
                    for (FontModel font : fontList) {
                        TypefaceEntry n = new TypefaceEntry();
                        n.info.type = font.getId();
                        n.info.title = font.getName();
                        n.info.thumbnail = font.getThumbUrl();
                        n.info.path = font.getDownloadUrl();
                        n.info.size = font.getSize();
                        // Defaults to the id-based path. An existing entry with the same id keeps
                        // its preview and local path instead, so a font already on disk stays
                        // found.
                        n.info.author = getFontPath(n.info.type);
                        for(TypefaceEntry entry:allList) {
                            if (entry.info.type == n.info.type) {
                                n.info.preview = entry.info.preview;
                                n.info.author = entry.info.author;
                                break;
                            }
                        }
                        newList.add(n);
                    }
                    appList.addAll(newList);
                    rebuildList();
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Errors are only logged; appList is left unchanged.
                String errorString = "";
                if(null!=error){
                    errorString+=error.getMessage();
                }
                Log.i("typeface manager",errorString);
            }

            @Override
            public void onFinish() {
                // Clearing ready makes later updateList calls reply to their listener at once
                // until markReady.
                ready = false;
                Log.i("typeface manager","update list finish");
                for (UpdateListener listener : updateCallbacks) {
                    listener.onUpdated();
                }
                updateCallbacks.clear();
            }
        });
    }

    /**
     * The argument is an id. Stops the download and drops its callbacks without calling them.
     */
    public void cancelLoading(int index) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size() && allList.get(idx).request != null) {
            allList.get(idx).request.cancel();
            allList.get(idx).request = null;
            allList.get(idx).callbacks.clear();
        }
    }

    /**
     * Pause and resume keep the request and its callbacks, unlike cancelLoading.
     */
    public void pauseLoading(int index) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size() && allList.get(idx).request != null) {
            allList.get(idx).request.pause();
        }
    }

    public void resumeLoading(int index) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size() && allList.get(idx).request != null) {
            allList.get(idx).request.resume();
        }
    }

    /**
     * The argument is an id. A font already on disk gets onLoaded at once and null is returned,
     * and an entry with no download URL returns null without any callback. Otherwise the callback
     * is queued and an existing request is reused, so concurrent callers share one download.
     */
    public DownloadController requestFont(int index, TypefaceCallback callback) {
        int idx = findIndexById(index);
        if (idx >= 0 && idx<allList.size()) {
            if (isDownloaded(idx)) {
                if (callback != null) {
                    callback.onLoaded(index);
                }
                return null;
            }
            if (allList.get(idx).info.path == null) {
                return null;
            }
            allList.get(idx).callbacks.add(callback);
            if (allList.get(idx).request != null) {
                return allList.get(idx).request;
            }
            startDownload(allList.get(idx));
            return allList.get(idx).request;

        }
        return null;
    }

    /**
     * The local archive name is the last segment of the download URL, placed in the typeface
     * directory. A name that resolves outside that directory fails through notifyError instead of
     * downloading.
     */
    public final void startDownload(TypefaceEntry typefaceInfo) {
        ThemeInfo zip = typefaceInfo.info;
        int type = zip.type;
        Uri uri = Uri.parse(zip.path);
        String name = uri.getLastPathSegment();
        String localFile = FilePaths.getTypefaceDir() + name;
        if (!isInsideDir(FilePaths.getTypefaceDir(), new File(localFile))) {
            notifyError(type);
            return;
        }
        // Marks the download as in flight; notifyError and UnzipTask reset it.
        typefaceInfo.loaded = true;
        typefaceInfo.request = ApiRequests.downloadFile(localFile, typefaceInfo.info.path, new FontDownloadCallback(this, type, localFile));
    }

    /**
     * Resets the entry so requestFont can start a new download, then tells each queued callback of
     * the failure once. The list is copied so callbacks may register or unregister while being
     * called.
     */
    public final void notifyError(int typefaceId) {
        int idx = findIndexById(typefaceId);
        if (idx != -1) {
            allList.get(idx).request = null;
            allList.get(idx).loaded = false;
            ArrayList<TypefaceManager.TypefaceCallback> listeners = new ArrayList<TypefaceManager.TypefaceCallback>();
            listeners.addAll(allList.get(idx).callbacks);
            for (TypefaceManager.TypefaceCallback listener : listeners) {
                listener.onFailed(typefaceId);
            }
            allList.get(idx).callbacks.clear();
        }
    }

    /**
     * The argument is an id; unknown ids give 0.
     */
    public int getSize(int typefaceId) {
        int idx = findIndexById(typefaceId);
        if (idx >= 0 && idx<allList.size()) {
            return allList.get(idx).info.size;
        }
        return 0;
    }

    /**
     * Only ids of 2000000 and above get a copy. When no copy exists yet, the file at the entry's
     * author path is copied to the fallback path, which isAvailable and getTypeface also check.
     */
    public void ensureFallbackCopy(int typefaceId) {
        if (typefaceId >= 2000000) {
            String copy = getFallbackPath(typefaceId);
            if (!(new File(copy).exists())) {
                int idx = findIndexById(typefaceId);
                if (idx != -1) {
                    String path = allList.get(idx).info.author;
                    if (!path.isEmpty()) {
                        FileUtils.copyFile(path, copy);
                    }
                }
            }
        }
    }

    /**
     * Id 0 yields null. Lookup order is the cache, then each allList entry with this id by its
     * author path, then the id-based font path, then the fallback path. The first file that loads
     * is cached, and failures are swallowed so the next source is tried.
     */
    public Typeface getTypeface(int typefaceId) {
        if (typefaceId == 0) {
            return null;
        }
        Typeface typeface = typefaceCache.get(typefaceId);
        if (typeface != null) return typeface;
        for (int i = 0; i < allList.size(); i++) {
            if (typefaceId == allList.get(i).info.type) {
                try {
                    typeface = Typeface.createFromFile(allList.get(i).info.author);
                    typefaceCache.put(typefaceId, typeface);
                    return typeface;
                } catch (RuntimeException e) {
                }
            }
        }
        try {
            typeface = Typeface.createFromFile(getFontPath(typefaceId));
            if(typeface != null) {
                typefaceCache.put(typefaceId, typeface);
                return typeface;
            }
        } catch (Exception e) {
        }
        try {
            typeface = Typeface.createFromFile(getFallbackPath(typefaceId));
            if(typeface != null) {
                typefaceCache.put(typefaceId, typeface);
            }
            return typeface;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Lets updateList contact the server again after an earlier update finished.
     */
    public void markReady() {
        ready = true;
    }

    public final String getIndexFile() {
        return FilePaths.getTypefaceDir() + "index";
    }

    public static String getRootDir() {
        return FilePaths.getTypefaceDir();
    }

    public static String getFallbackDir() {
        return FilePaths.getTypefaceDir() + "/fallback/";
    }

    public static String getBaseDir() {
        return FilePaths.getTypefaceDir();
    }

    public static String getThumbPath(int id) {
        return getRootDir() + "thumb_" + id;
    }

    public static String getFontPath(int id) {
        return getBaseDir() + id;
    }

    public static String getFallbackPath(int id) {
        return getFallbackDir() + id;
    }

    public static String getThirdPartyDir() {
        return FilePaths.getTypefaceDir() + "/third_party/";
    }

    /**
     * Creates the third-party and fallback directories along with any missing parents.
     */
    public static void ensureDirs() {
        File file = new File(getThirdPartyDir());
        file.mkdirs();
        file = new File(getFallbackDir());
        file.mkdirs();
    }

    /**
     * Extracts the archive into the typeface directory, then deletes the archive. Only an archive
     * with exactly one entry succeeds: that file, if it lies inside the directory, is renamed to
     * destFilePath, which is returned. Any other case returns an empty string.
     */
    public static String unzipAndRename(String srcFilePath, String destFilePath) {
        ArrayList<String> zipList = new ArrayList<String>();
        FileUtils2.unzipFiles(srcFilePath, FilePaths.getTypefaceDir(), zipList);
        FilePaths.deleteRecursively(srcFilePath);
        if (zipList.size() == 1) {
            File from = new File(FilePaths.getTypefaceDir() + zipList.get(0));
            if (!isInsideDir(FilePaths.getTypefaceDir(), from)) {
                return "";
            }
            File to = new File(destFilePath);
            from.renameTo(to);
            return destFilePath;
        }
        return "";
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended to the base so that a sibling such as /data/fonts2 does not pass for
     * /data/fonts. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Order matters: migratePaths needs appList loaded, and rebuildList needs the migrated paths
     * before it builds allList.
     */
    public final void init() {
        loadIndex();
        migratePaths();
        rebuildList();
        // Cached thumbnails from an older version are discarded
        int version = PreferenceHelper.getInt2("PREFS_KEY_TYPEFACE_THUMBNAIL_VERSION", 0);
        // Any stored version other than 2, including the default 0, deletes each entry's
        // thumb_<id> file once and then records version 2.
        if (version != 2) {
            for(TypefaceEntry entry:allList) {
                File file = new File(getThumbPath(entry.info.type));
                if (file.exists()) {
                    file.delete();
                }
            }
            PreferenceHelper.putInt("PREFS_KEY_TYPEFACE_THUMBNAIL_VERSION", 2);
        }
    }

    // Moves font files from their old names to the id-based paths
    public final void migratePaths() {
        // Example: position 0 renames <typeface dir>hua_kang_wa_wa_jian_w5.ttf to <typeface
        // dir>-3. A rename happens only when the target is missing and the source exists, so an
        // existing id-based file is never overwritten.
        boolean shouldSave = false;

        for (int i = 0; i < RESERVED_IDS.length; i++) {
            int reservedId = RESERVED_IDS[i];

            String oldPath = FilePaths.getTypefaceDir() + FONT_FILES[i];
            String newPath = getFontPath(reservedId);
            if (!TextUtils.isEmpty(oldPath) && oldPath.compareTo(newPath) != 0) {
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                if (!newFile.exists() && oldFile.exists()) {
                    oldFile.renameTo(newFile);
                    shouldSave = true;
                }
            }
        }

        for (TypefaceEntry entry : appList) {
            ThemeInfo info = entry.info;
            int id = info.type;
            String oldPath = info.author;
            String newPath = getFontPath(id);

            if (!TextUtils.isEmpty(oldPath) && oldPath.compareTo(newPath) != 0) {
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                if (!newFile.exists() && oldFile.exists()) {
                    oldFile.renameTo(newFile);
                    shouldSave = true;
                }
            }

            // The path is set to the id-based one even when no file was moved, so every app entry
            // afterwards points at getFontPath(id).
            entry.info.author = newPath;
        }

        if (shouldSave) {
            scheduleSave();
        }
    }

    /**
     * Sources are tried newest first: the JSON in PreferenceHelper, else the older index file,
     * which is read then deleted, else the older "typeface" preferences, which are read then
     * cleared. Either older source schedules a save so the data moves to the new key. A parse
     * failure on the new JSON is ignored, leaving the lists with whatever was added before it.
     */
    public final void loadIndex() {
        Gson gson = new Gson();
        String json = PreferenceHelper.getString2("PREFS_KEY_TYPEFACE_INDEXER_JSON", "");
        if (TextUtils.isEmpty(json)) {
            File indexFile = new File(getIndexFile());
            if (indexFile.exists()) {
                readIndexFile(indexFile);
                indexFile.delete();
            } else {
                loadFromPrefs("KEY_SERIALIZED_JSON", appList);
                SharedPreferences sp = context.getSharedPreferences("typeface",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.clear();
                spe.commit();
            }
            scheduleSave();
        } else {
            try {
                TypefaceIndex indexer = gson.fromJson(json, TypefaceIndex.class);
                if (indexer != null) {
                    if (indexer.appInfos != null) {
                        for (ThemeInfo info : indexer.appInfos) {
                            if (info != null) {
                                TypefaceEntry entry = new TypefaceEntry();
                                entry.info = info;
                                appList.add(entry);
                            }
                        }
                    }
                    if (indexer.thirdPartyInfos != null) {
                        for (ThemeInfo info : indexer.thirdPartyInfos) {
                            if (info != null) {
                                TypefaceEntry entry = new TypefaceEntry();
                                entry.info = info;
                                thirdPartyList.add(entry);
                            }
                        }
                    }
                }
            } catch(Exception e){

            }
        }
    }

    /**
     * Parses the same index shape as loadIndex, but from a file. Any error leaves the lists partly
     * filled or empty, and the reader is closed in every case.
     */
    public final void readIndexFile(File indexFile) {
        Gson gson = new Gson();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new FileReader(indexFile));
            TypefaceIndex indexer = gson.fromJson(reader, TypefaceIndex.class);
            if (indexer != null) {
                if (indexer.appInfos != null) {
                    for (ThemeInfo info : indexer.appInfos) {
                        if (info != null) {
                            TypefaceEntry entry = new TypefaceEntry();
                            entry.info = info;
                            appList.add(entry);
                        }
                    }
                }
                if (indexer.thirdPartyInfos != null) {
                    for (ThemeInfo info : indexer.thirdPartyInfos) {
                        if (info != null) {
                            TypefaceEntry entry = new TypefaceEntry();
                            entry.info = info;
                            thirdPartyList.add(entry);
                        }
                    }
                }
            }
        } catch(Exception e){

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
