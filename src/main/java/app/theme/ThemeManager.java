/*
 * A static facade over ThemeDao, using the application instance as context. It reaches the
 * MyOriginalTheme id list and the LocalTheme records through ThemeProvider URIs. It also supplies
 * the CREATE statements ThemeDBHelper runs in onCreate and onUpgrade. Theme stages are written to
 * a JSON file path keyed by theme id, outside the database.
 */
package app.theme;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.storage.ThemeProvider;
import com.yy.only.diy.model.ThemeModel;

import app.util.FilePaths;

import java.util.ArrayList;
import java.util.Date;

public class ThemeManager {

    /******************************** 主题id ****************************************************/

    /**
     * 添加主题id
     */
    public static void addThemeId(String themeId) {
        ThemeDao.insertThemeId(BaseApplication.getInstance(), ThemeProvider.myOriginalThemeUri, themeId);
    }

    public static boolean deleteThemeId(String themeId) {
        return ThemeDao.deleteByThemeId(BaseApplication.getInstance(), ThemeProvider.myOriginalThemeUri, themeId);
    }

    /******************************** 本地主题 ****************************************************/

    /**
     * 本地主题表的建表语句
     */
    public static String getCreateLocalThemeTableSql() {
        // The two tables use different ThemeDao builders. Their names must match the literal names
        // in ThemeDBHelper's DROP, ALTER and migration queries.
        return ThemeDao.buildCreateThemeTableSql("LocalTheme");
    }

    public static String getCreateMyOriginalThemeTableSql() {
        return ThemeDao.buildCreateTableSql("MyOriginalTheme");
    }

    /**
     * 获取所有主题id
     */
    public static ArrayList<String> getThemeIds() {
        return ThemeDao.queryAllThemeIds(BaseApplication.getInstance(), ThemeProvider.myOriginalThemeUri);
    }

    /**
     * 获取用户主题总数
     */
    public static int getThemeCount() {
        return ThemeDao.countThemes(BaseApplication.getInstance(), ThemeProvider.myOriginalThemeUri);
    }

    public static ThemeModel findThemeWithStage(String themeId) {
        return ThemeDao.queryThemeWithStage(BaseApplication.getInstance(), ThemeProvider.localThemeUri, themeId);
    }

    public static ThemeModel findThemeById(String themeId) {
        return ThemeDao.queryTheme(BaseApplication.getInstance(), ThemeProvider.localThemeUri, themeId);
    }

    public static boolean saveThemeStage(ThemeModel model) {
        // Returns false for a null model or a model without a stage. Otherwise it returns true as
        // soon as toFile returns, without checking any result from it.
        if (model != null && model.getStageModel() != null) {
            model.getStageModel().toFile(FilePaths.getThemeJsonPath(model.themeID));
            return true;
        }
        return false;
    }

    public static boolean insert(ThemeModel model) {
        return ThemeDao.insert(BaseApplication.getInstance(), ThemeProvider.localThemeUri, model);
    }

    public static boolean updateTheme(ThemeModel model) {
        // Stamps the caller's model with the current epoch milliseconds before persisting, so the
        // model object itself changes.
        model.updateTime = new Date().getTime();
        return ThemeDao.updateUpdateTime(BaseApplication.getInstance(), ThemeProvider.localThemeUri, model);
    }

    /**
     * 主题替换
     */
    public static boolean replaceTheme(ThemeModel model) {
        return ThemeDao.updateThemeInfo(BaseApplication.getInstance(), ThemeProvider.localThemeUri, model);
    }

    /**
     * 从本地删除主题
     */
    public static boolean delete(ThemeModel model) {
        // Resets the download size and pack directory type and sets status 3 on the caller's model
        // before deleting the row. If the theme is currently applied, the install-side
        // ThemeManager, a different class with the same simple name, applies "NO_THEME_ID" first.
        model.downloadSize = 0;
        model.packDirType = 0;
        model.status = 3;
        if (app.install.ThemeManager.isThemeApplied(model)) {
            app.install.ThemeManager.applyTheme("NO_THEME_ID");
        }
        return ThemeDao.delete(BaseApplication.getInstance(), ThemeProvider.localThemeUri, model);
    }
}
