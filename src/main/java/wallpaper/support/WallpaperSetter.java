/*
 * Turns either a named wallpaper or the current desktop wallpaper into a saved theme, with a modal
 * loading dialog shown while it works. start picks the branch by whether wallpaperName is empty.
 * The file work runs on an RxJava io thread, and the result arrives on the main thread. There a
 * Stage is built at screen size, restored from the wallpaper, saved with its bitmaps into the
 * theme directory and registered as a theme. The caller sets the callback and name before start,
 * and the outcome is reported through WallpaperCallback.
 */
package wallpaper.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yy.only.diy.model.StageModel;

import app.diy.element.Stage;
import app.install.ThemeManager;
import app.ui.settings.LoadingDialog2;
import app.util.BitmapCache2;
import app.util.BitmapUtils;
import app.util.DiskImageStorage;
import app.util.FileUtils;
import app.util.FilePaths;
import app.util.ScreenUtils;

import java.io.File;
import java.util.HashSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class WallpaperSetter {


    public WallpaperCallback callback;

    public Stage wallpaperTask;

    /**
     * Theme id and directory key, always "wallpaper-" plus wallpaperName; set on the io thread and
     * later read on the main thread.
     */
    public String filePath;

    /**
     * Empty or null selects the desktop branch, which then sets this to "desktop-wallpaper" so
     * that getWallpaperName returns that value afterwards.
     */
    public String wallpaperName;

    public Context context;

    public LoadingDialog2 progressDialog;


    /**
     * The dialog cannot be cancelled by touch or back, so only dismissProgress closes it.
     */
    public WallpaperSetter(Context context) {
        this.context = context;
        progressDialog = new LoadingDialog2(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    public void start() {
        progressDialog.show();
        if (TextUtils.isEmpty(wallpaperName)) {
            startDesktopWallpaper();
        } else {
            startNamedWallpaper();
        }
    }

    /**
     * Creates the theme directories only when the folder for filePath does not exist yet, so
     * repeated runs reuse an existing folder.
     */
    public final void createFileIfMissing() {
        String folder = FilePaths.getThemeDir(filePath);
        if (!new File(folder).exists()) {
            FilePaths.createThemeDirs(filePath);
        }
    }


    public final void releaseRenderer() {
        if (wallpaperTask != null) {
            wallpaperTask.release();
        }
    }

    public final void startNamedWallpaper() {

        executeTask(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // For example, name "sky" gives filePath "wallpaper-sky"; nothing is copied, and
                // true is emitted so the main-thread step restores from the existing name.
                filePath = "wallpaper-" + wallpaperName;
                createFileIfMissing();
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    public final void startDesktopWallpaper() {

        executeTask(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The name is fixed, so each desktop run writes to the same
                // "wallpaper-desktop-wallpaper" theme.
                wallpaperName = "desktop-wallpaper";
                filePath = "wallpaper-" + wallpaperName;
                createFileIfMissing();
                Bitmap bitmap = BitmapUtils.getWallpaperBitmap();
                // A null bitmap emits false, which leads to callback.onError without any retry.
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, FilePaths.getWallpaperPath(wallpaperName), true);
                    // The cache copy is made from the saved file; if the copy fails, the bitmap is
                    // encoded a second time straight into the cache path.
                    if (!FileUtils.copyFile(FilePaths.getWallpaperPath(wallpaperName), FilePaths.getImageCachePath(wallpaperName))) {
                        BitmapUtils.saveBitmap(bitmap, FilePaths.getImageCachePath(wallpaperName), true);
                    }
                    subscriber.onNext(true);
                } else {
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }

        });
    }

    /**
     * Runs the task on the io scheduler and delivers results on the main thread, so the Stage work
     * in onNext and the callbacks run on the main thread.
     */
    public final void executeTask(Observable.OnSubscribe<Boolean> task) {
        // An error resubscribes and reruns the whole task, up to 30 runs in total; onError fires
        // only when every run has failed.
        Observable.create(task)
                .retry(29L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgress();
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onNext(Boolean isThemeExists) {
                        if (isThemeExists) {
                            configureRenderer();
                            saveStage();
                            releaseRenderer();
                            dismissProgress();
                            if (callback != null) {
                                callback.onSuccess(filePath);
                            }
                        } else {
                            // The dialog is not closed here; onCompleted closes it right after
                            // this.
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });

    }

    public interface WallpaperCallback {
        void onSuccess(String theme);

        void onError();
    }

    public String getWallpaperName() {
        return wallpaperName;
    }

    /**
     * Guarded so the several calls on the success path dismiss the dialog only once.
     */
    public final void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sized to the current screen width and height, with its theme id set before restoreTheme
     * loads the data for wallpaperName.
     */
    public final void configureRenderer() {
        int wallpaperWidth = ScreenUtils.getScreenWidth();
        int wallpaperHeight = ScreenUtils.getScreenHeight();
        wallpaperTask = new Stage(context, wallpaperWidth, wallpaperHeight);
        wallpaperTask.setThemeId(filePath);
        wallpaperTask.restoreTheme(wallpaperName);
        wallpaperTask.setModified(true);
        wallpaperTask.setState(2);
    }

    /**
     * Must follow configureRenderer because it reads wallpaperTask. Bitmaps pass through a cache
     * backed by the theme directory and are written to disk by saveAll before the returned model
     * is registered as a theme.
     */
    public final void saveStage() {
        HashSet<Integer> assets = new HashSet<Integer>();
        final BitmapCache2 bitmapCache = new BitmapCache2(new DiskImageStorage(FilePaths.getThemeDir(filePath)));
        StageModel model = (StageModel) wallpaperTask.save(bitmapCache, assets);
        bitmapCache.saveAll();
        app.theme.ThemeManager.updateTheme(ThemeManager.getInstance().createTheme(model, filePath));
    }

    public void setCallback(WallpaperCallback callback) {
        this.callback = callback;
    }

    public void setWallpaperName(String wallpaperName) {
        this.wallpaperName = wallpaperName;
    }
}
