/*
 * Installs a theme package and records it. installTheme erases any earlier copy through
 * removeThemeFiles and creates the theme directories. It then unpacks the zip, from the stream or
 * from the downloaded package file, into the external root when storage is mounted and the
 * internal root otherwise. Next registerInstalledTheme builds the theme from its unpacked stage
 * JSON and saves it. The package file is deleted whatever the outcome.
 */
package app.theme.install;

import com.yy.only.diy.model.LockElementModel;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.util.FilePaths;
import app.util.FileUtils2;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 安装主题
 */
public class ThemeInstaller {
    /**
     * Returns true only when unpacking and registration both succeed.
     */
    public static boolean installTheme(ThemePackageModel packageModel, InputStream is, int catagory) {
        final String themeID = packageModel.getThemeID();
        removeThemeFiles(themeID);

        boolean result = false;
        String root;
        if (FilePaths.isExternalStorageMounted()) {
            root = FilePaths.getExternalThemeRoot();
        } else {
            root = FilePaths.getInternalThemeRoot();
        }
        FilePaths.createThemeDirs(themeID);

        if (is != null) {
            try {
                FileUtils2.extractZip(is, root, null);
                result = true;
            } catch (IOException e) {
                // 解压失败时 result 保持 false
            }
        } else {
            // Without a stream, the already-downloaded package file is unpacked into the root.
            result = FileUtils2.unzipFiles(FilePaths.getThemePackagePath(themeID), root, null);
        }
        if (result) {
            result = registerInstalledTheme(themeID, catagory);
        }
        if (!result) {
            Logger.error("Install theme fail, themeID:" + themeID);
        }
        // Runs on failure too, so a later retry with a null stream finds no package file.
        FilePaths.deleteRecursively(FilePaths.getThemePackagePath(themeID));
        return result;
    }

    /**
     * Returns false when the stage JSON cannot be loaded. The password is cleared before the theme
     * is created. The stage is saved before catagory and updateTime are set and the theme is
     * replaced.
     */
    public static boolean registerInstalledTheme(String themeId, int catagory) {
        StageModel stageModel = StageModel.fromFile(FilePaths.getThemeJsonPath(themeId));
        boolean ret = false;
        if (stageModel != null) {
            // 安装来的主题，密码统一清除
            LockElementModel lockElementModel = stageModel.getLockElementModel();
            if (lockElementModel != null) {
                lockElementModel.updatePassword(null);
            }

            ThemeModel theme = ThemeManager.getInstance().createTheme(stageModel, themeId);
            // Uses the same mount check as installTheme's choice of root, so this value matches
            // where the files went unless the mount state changed in between.
            if (FilePaths.isExternalStorageMounted()) {
                theme.packDirType = 3;
            } else {
                theme.packDirType = 2;
            }
            app.theme.ThemeManager.saveThemeStage(theme);
            theme.catagory = catagory;
            theme.updateTime = new Date().getTime();
            app.theme.ThemeManager.replaceTheme(theme);
            Logger.info("Install theme success, themeID:" + theme.themeID);
            ret = true;
        }
        return ret;
    }

    /**
     * Deletes both the internal and the external directory, whichever is in use, and drops the
     * theme from the manager.
     */
    public static boolean removeThemeFiles(String themeId) {
        FilePaths.deleteRecursively(FilePaths.getInternalThemeDir(themeId));
        FilePaths.deleteRecursively(FilePaths.getExternalThemeDir(themeId));
        ThemeManager.getInstance().deleteTheme(themeId);
        return true;
    }
}
