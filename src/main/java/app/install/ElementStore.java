/*
 * Saves a lock-screen element to disk and loads it back. saveElement turns a LockElement into a
 * model on the calling thread. Then, on an io thread, it writes that model as JSON into a
 * directory chosen by the element type and commits the collected bitmaps there. loadElement reads
 * the same JSON back with Gson, using the model class for that type, and pairs it with a
 * BitmapLoader on that directory. Both paths build the file path from the type's directory plus a
 * file name derived from the id, so a save and a later load with the same type and id meet at the
 * same file. Both hand their result to a ResultCallback on the main thread.
 */
package app.install;

import android.support.annotation.MainThread;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.lock.LockElement;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.DiskImageStorage;
import app.util.DiyLauncher;
import app.util.FilePaths;
import app.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashSet;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ElementStore {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static ElementStore instance;

    /**
     * Synchronized, so concurrent first calls still end up sharing one store.
     */
    public static synchronized ElementStore getInstance() {
        if (instance == null) {
            instance = new ElementStore();
        }
        return instance;
    }

    /**
     * Returns without calling the callback when element is null or its save yields null. Otherwise
     * the callback always runs once, with the saved model, or with null if any disk step threw.
     */
    public void saveElement(final int elementType, final int id,
                            LockElement element, final ResultCallback<ElementModel> callback) {
        if (element == null) {
            return;
        }
        // The model class tells Gson which concrete type to serialize; the directory is shared by
        // the JSON file and the image cache.
        final Class modelClass = DiyLauncher.getLockElementModelClass(elementType);
        final String dir = DiyLauncher.getLockElementModelPath(elementType);
        // A fresh, empty set for each save; it is passed to element.save along with the cache.
        final HashSet<Integer> usedIds = new HashSet<>();
        final BitmapCache2 bitmapCache = new BitmapCache2(new DiskImageStorage(dir));
        // Runs synchronously on the caller's thread, before any work is moved to the io scheduler.
        final Model element1 = element.save(bitmapCache, usedIds);

        if (element1 == null) {
            return;
        }
        Observable.just(Pair.create((ElementModel) element1, bitmapCache)).map
                (new Func1<Pair<ElementModel, BitmapCache2>, ElementModel>() {
                    @Override
                    public ElementModel call(Pair<ElementModel, BitmapCache2> pair) {
                        try {
                            new File(dir).mkdirs();

                            // The per-id folder is created if it is absent; otherwise it goes
                            // through FileUtils.clearDirectory before the new model is written.
                            String stickyDir = FilePaths.getShapedImageDirFor(id);
                            File file = new File(dir + stickyDir);
                            if (!file.exists()) {
                                file.mkdirs();
                            } else {
                                FileUtils.clearDirectory(file);
                            }
                            Gson gson = new Gson();
                            String modelFileName = FilePaths.getStickyModelFileName(id);
                            // The model JSON is written before pair.second.saveAll(), so cached
                            // images are committed only after the model file was written without
                            // an exception.
                            JsonWriter jsonWriter = new JsonWriter(new FileWriter(dir + modelFileName));
                            try {
                                gson.toJson(pair.first, modelClass, jsonWriter);
                                jsonWriter.flush();
                            } finally {
                                jsonWriter.close();
                            }
                            pair.second.saveAll();
                            return pair.first;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ElementModel, ElementModel>() {
                    @Override
                    public ElementModel call(ElementModel model) {
                        // Runs on the main thread because of observeOn, as the MainThread
                        // annotation on onResult expects; model is null when the io step failed.
                        if (callback != null) {
                            callback.onResult(model);
                        }
                        return model;
                    }
                })
                .subscribe();
    }

    /**
     * Reads the JSON that saveElement wrote for the same type and id on an io thread. It delivers
     * the model with a BitmapLoader over the type's directory on the main thread, or null when the
     * file cannot be read or parsed. The callback is called in every case.
     */
    public void loadElement(final int elementType, final int id, final ResultCallback<Pair<ElementModel, BitmapLoader>> callback) {
        Observable.just(elementType).map
                (new Func1<Integer, Pair<ElementModel, BitmapLoader>>() {
                    @Override
                    public Pair<ElementModel, BitmapLoader> call(Integer elementType) {
                        // elementType here is the value passed through Observable.just, the same
                        // as the method argument.
                        Class modelClass = DiyLauncher.getLockElementModelClass(elementType);
                        String dir = DiyLauncher.getLockElementModelPath(elementType);

                        String modelFileName = FilePaths.getStickyModelFileName(id);
                        String jsonPath = dir +  modelFileName;

                        Gson gson = new Gson();
                        ElementModel model = null;

                        // A missing file or a parse error is swallowed and leaves model null.
                        try {
                            InputStreamReader reader = new InputStreamReader(new FileInputStream(jsonPath));
                            try {
                                model = (ElementModel) gson.fromJson(reader, modelClass);
                            } finally {
                                reader.close();
                            }
                        } catch (Exception e) {
                        }
                        // Gson also returns null for an empty file, which likewise ends in a null
                        // result.
                        if (model != null) {
                            return Pair.create(model, new BitmapLoader(dir));
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Pair<ElementModel, BitmapLoader>, Object>() {
                    @Override
                    public Object call(Pair<ElementModel, BitmapLoader> pair) {
                        if (callback != null) {
                            callback.onResult(pair);
                        }
                        return null;
                    }
                })
                .subscribe();
    }

    /**
     * Receives the result of a save or load on the main thread; the result may be null.
     */
    public interface ResultCallback<Result> {

        @MainThread
        void onResult(Result result);
    }
}
