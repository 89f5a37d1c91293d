/*
 * Builds every storage path the app uses as a string rooted at getBaseDir. getBaseDir picks a
 * rootDirName folder on external storage when it is mounted, and the app's private directory
 * otherwise. Directory getters end with the separator, and file getters append an id and suffix to
 * them. Results therefore depend on the mount state at call time. createDirectories makes the
 * standard folders plus one local folder per element model class, then deletes the files in the
 * theme package folder. The delete helpers report success as booleans.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.yy.only.base.BaseApplication;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.GeneralPluginElementModel;
import com.yy.only.diy.model.ImagePasswordLockElementModel;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.TextPasswordLockElementModel;
import com.yy.only.diy.model.TextSlideLockElementModel;

import java.io.File;
import java.util.UUID;

public class FilePaths {
    /**
     * Folder names and suffixes joined into the paths below. They are public and mutable, so
     * changing one moves every path built afterwards.
     */
    public static String rootDirName = "Only";
    public static String cacheDirName = "Cache";
    public static String bkgDirName = "Bkg";
    public static String shapedImageDirName = "ShapedImage";
    public static String themeDirName = "Theme";
    public static String wallpaperDirName = "Wallpaper";
    public static String themePackageDirName = "ThemePackage";
    public static String adBannerDirName = "AdBannerImage";
    public static String snapshotDirName = "Snapshot";
    public static String appIconDirName = "AppIcon";
    public static String appApkDirName = "AppApk";
    public static String themeTypeIconDirName = "ThemeTypeIcon";
    public static String smallSnapshotDirName = "SmallSnapshot";
    public static String imageCacheDirName = "image_cache";
    public static String separator = "/";
    public static String zipSuffix = ".zip";
    public static String apkSuffix = ".apk";
    public static String typefaceDirName = "Typeface";
    public static String snapshotSuffix = "_snapshot";
    public static String stickyDirName = "Sticky";
    public static String newUserFlagSuffix = "NOT_NEW_USER";
    public static String didReportDirName = "DID_REPORT";
    public static String webImageDirName = "webimage";
    public static String lowerBkgDirName = "bkg";
    public static String svgDirPath = "SVG" + separator;
    public static String bgCacheDirName = "Bg_Cache";

    public static String getNewUserFlagPath() {
        // The marker name is the package name plus _NOT_NEW_USER, so package a.b gives
        // <base>a.b_NOT_NEW_USER/. The trailing separator suits the directory that DeviceUtils
        // creates there.
        String fileName = BaseApplication.getInstance().getPackageName() + "_" + newUserFlagSuffix;
        return getBaseDir() + fileName + separator;
    }

    public static String getCaseCachePath(String name) {
        // Shares the image cache folder under a derived key, so name x maps to <image
        // cache>x_case.
        return getImageCachePath(name + "_case");
    }

    public static String getRecommendShortcutFlagPath() {
        return getBaseDir() + separator + "recommend_app_shortcut_flag";
    }

    public static String getDidReportDir() {
        return getBaseDir() + didReportDirName + separator;
    }

    public static String getExternalRootDir() {
        // Built from getExternalStorageDirectory, so these paths mean something only while
        // isExternalStorageMounted holds. getBaseDir checks that before using this.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + separator + rootDirName + separator;
    }

    public static String getExternalThemeDir(String themeId) {
        // Always points at external storage, unlike getThemeDir, which follows getBaseDir.
        return getExternalThemeRoot() + themeId + separator;
    }

    public static String getExternalThemeRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + separator + rootDirName + separator
                + themeDirName + separator;
    }

    public static String getShapedImageDir(String themeId) {
        return getThemeRootDir() + themeId + separator + shapedImageDirName + separator;
    }

    public static String getSmallSnapshotDir() {
        return getBaseDir() + separator + smallSnapshotDirName + separator;
    }

    public static String getSmallSnapshotPath(String themeId) {
        // The file name is the theme id plus _snapshot with no extension, so theme 42 gives
        // …SmallSnapshot/42_snapshot.
        return getSmallSnapshotDir() + themeId + snapshotSuffix;
    }

    public static String getSnapshotDir() {
        return getBaseDir() + separator + snapshotDirName + separator;
    }

    public static String getSnapshotPath(String themeId) {
        return getSnapshotDir() + themeId + snapshotSuffix;
    }

    public static String getStickyDir() {
        return getBaseDir() + stickyDirName + separator;
    }

    public static String getSvgDir() {
        return getExternalRootDir() + svgDirPath;
    }

    public static String getThemeDir(String themeId) {
        return getThemeRootDir() + themeId + separator;
    }

    public static String getThemeJsonPath(String themeId) {
        // Theme.json sits directly inside the theme's folder under the Theme root.
        return getThemeRootDir() + themeId + separator + "Theme.json";
    }

    public static String getThemePackageDir() {
        return getBaseDir() + separator + themePackageDirName + separator;
    }

    public static String getThemePackagePath(String themeId) {
        // Theme archives are named <id>.zip. createDirectories deletes the plain files in this
        // folder on each call.
        return getThemePackageDir() + themeId + zipSuffix;
    }

    public static String getThemeTypeIconDir() {
        return getBaseDir() + separator + themeTypeIconDirName + separator;
    }

    public static String getTypefaceDir() {
        return getBaseDir() + typefaceDirName + separator;
    }

    public static String getImageCachePath(String uuid) {
        return getImageCacheDir() + uuid;
    }

    public static String getWallpaperDir() {
        return getBaseDir() + wallpaperDirName + separator;
    }

    public static String getWebImageDir() {
        return FilePaths.getBaseDir() + separator + webImageDirName + separator;
    }

    public static String newWebImagePath() {
        // A fresh random UUID per call gives a new file name under the webimage folder.
        return getWebImageDir() + UUID.randomUUID().toString();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * create directories
     */
    public static void createDirectories() {
        // mkdirs creates missing parents and leaves existing folders alone. Its results are
        // ignored here.
        new File(getBaseDir()).mkdirs();
        new File(getCacheDir()).mkdirs();
        new File(getSnapshotDir()).mkdirs();
        new File(getTypefaceDir()).mkdirs();
        new File(getStickyDir()).mkdirs();
        new File(getThemePackageDir()).mkdirs();
        new File(getWallpaperDir()).mkdirs();
        new File(getSmallSnapshotDir()).mkdirs();
        new File(getAdBannerDir()).mkdirs();
        new File(getAppIconDir()).mkdirs();
        new File(getAppApkDir()).mkdirs();
        new File(getThemeTypeIconDir()).mkdirs();
        new File(getImageCacheDir()).mkdirs();
        new File(getWebImageDir()).mkdirs();
        new File(getBgCacheDir()).mkdirs();

        // Emits the five element model classes synchronously and creates a local folder named
        // after each class's simple name, for example <base>/local/PatternLockElementModel/.
        rx.Observable.<Class<? extends ElementModel>>just(GeneralPluginElementModel.class, TextSlideLockElementModel.class,
                        PatternLockElementModel.class, TextPasswordLockElementModel.class,
                        ImagePasswordLockElementModel.class)
                .subscribe(new rx.functions.Action1<Class<? extends ElementModel>>() {
                    @Override
                    public void call(Class<? extends ElementModel> elementModelClass) {
                        FilePaths.createLocalDir(elementModelClass.getSimpleName());
                    }
                });

        // Clears theme archives each time the directories are set up; subfolders are kept.
        deleteFilesInDir(getThemePackageDir());
    }

    public static boolean deleteFilesInDir(String path) {
        File fileOrDirectory = new File(path);
        if (!fileOrDirectory.exists()) return false;

        if (fileOrDirectory.isDirectory()) {
            // list() returns null when the directory cannot be read, which gives false. Otherwise
            // only plain files directly inside are deleted, failed single deletes are ignored, and
            // the result is true.
            if (fileOrDirectory.list() == null) return false;
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                }
            }
            // do not delete directory
            return true;
        }
        return false;
    }

    public static void createThemeDirs(String themeId) {
        new File(getThemeBkgDir(themeId)).mkdirs();
        new File(getShapedImageDir(themeId)).mkdirs();
    }

    public static boolean deleteRecursively(String path) {
        File fileOrDirectory = new File(path);
        // A missing path counts as already deleted. Children are removed first because File.delete
        // only removes an empty directory.
        if (!fileOrDirectory.exists()) return true;
        if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            boolean result = true;
            if (fileOrDirectory.list() == null) return false;
            for (File child : fileOrDirectory.listFiles()) {
                // &= keeps going after a failure so every child is tried. The non-short-circuit &
                // below likewise always attempts the directory delete.
                result &= deleteRecursively(child.getAbsolutePath());
            }
            return fileOrDirectory.delete() & result;
        }
        return false;
    }

    public static void createLocalDir(String folderName) {
        new File(getLocalDir(folderName)).mkdirs();
    }

    public static String newShapedImagePath() {
        // Returns a path relative to no base, ShapedImage/<uuid>, unlike the rooted getters.
        return shapedImageDirName + separator + UUID.randomUUID().toString();
    }

    public static String getAdBannerDir() {
        return getBaseDir() + separator + adBannerDirName + separator;
    }

    public static String getAppApkDir() {
        return getBaseDir() + separator + appApkDirName + separator;
    }

    public static String getAppApkPath(String themeId) {
        return getAppApkDir() + themeId + apkSuffix;
    }

    public static String getAppIconDir() {
        return getBaseDir() + separator + appIconDirName + separator;
    }

    public static String getBaseDir() {
        // Evaluated on every call, so a path built while storage is mounted differs from one built
        // after it is unmounted.
        if (isExternalStorageMounted()) {
            return getExternalRootDir();
        } else {
            return getInternalBaseDir();
        }
    }

    public static String getUserThemeDir(String themeId) {
        // Uses the same mount test as getBaseDir to choose between the external and private theme
        // folders.
        if (isExternalStorageMounted()) {
            return getExternalThemeDir(themeId);
        } else {
            return getInternalThemeDir(themeId);
        }
    }

    public static String getThemeRootDir() {
        return getBaseDir() + themeDirName + separator;
    }

    public static String getWallpaperPath(String themeId) {
        return getWallpaperDir() + themeId;
    }

    public static String getBgCacheDir() {
        return getBaseDir() + separator + bgCacheDirName + separator;
    }

    public static String getBgCacheLowerDir() {
        return getBgCacheDir() + separator + lowerBkgDirName;
    }

    public static String getThemeBkgDir(String themeId) {
        return getThemeRootDir() + themeId + separator + bkgDirName + separator;
    }

    public static String getThemeBkgPath(String themeId) {
        // The background file is named bkg inside the theme's Bkg folder. getBkgRelativePath gives
        // the same tail, Bkg/bkg, without the theme root.
        return getThemeBkgDir(themeId) + lowerBkgDirName;
    }

    public static String getBkgRelativePath() {
        return bkgDirName + separator + lowerBkgDirName;
    }

    public static String getCacheDir() {
        return getBaseDir() + cacheDirName + separator;
    }

    public static String getInternalBaseDir() {
        // getDir creates the private directory if needed and returns it. With MODE_PRIVATE it is
        // accessible only to this app.
        return BaseApplication.getInstance().getDir(rootDirName, Context.MODE_PRIVATE).getAbsolutePath() + separator;
    }

    public static String getInternalThemeDir(String id) {
        return getInternalThemeRoot() + id + separator;
    }

    public static String getInternalThemeRoot() {
        return BaseApplication.getInstance().getDir(rootDirName, Context.MODE_PRIVATE).getAbsolutePath() +
                separator + themeDirName + separator;
    }

    public static String getImageCacheDir() {
        return getBaseDir() + separator + imageCacheDirName + separator;
    }

    public static String getLocalDir(String folderName) {
        return getBaseDir() + "/local/" + folderName + "/";
    }

    public static String getShapedImageDirFor(int type) {
        // The type number becomes a subfolder, so type 3 gives ShapedImage/3/.
        return shapedImageDirName + separator + type + separator;
    }

    public static String newShapedImagePathFor(int type) {
        return getShapedImageDirFor(type) + UUID.randomUUID().toString();
    }

    public static String getStickyModelFileName(int stickyType) {
        // Only the listed type codes map to a prefix. Any other code leaves the prefix empty and
        // the result is just _model.json.
        String stickyModelFileNamePrefix = "";
        StringBuffer stickyModelFileNameBuff = new StringBuffer("");
        switch (stickyType) {
            case 64:
                stickyModelFileNamePrefix = "pattern_pic_type";
                break;
            case 128:
                stickyModelFileNamePrefix = "pattern_sticky_type";
                break;
            case 74:
                stickyModelFileNamePrefix = "image_password_pic_type";
                break;
            case 148:
                stickyModelFileNamePrefix = "image_password_sticky_type";
                break;
            case 144:
                stickyModelFileNamePrefix = "text_password_content_type";
                break;
        }
        stickyModelFileNameBuff.append(stickyModelFileNamePrefix).append("_model.json");
        return stickyModelFileNameBuff.toString();
    }
}
