/*
 * Tests ThemeInstaller on theme packages built by makePackage. makePackage writes a stage holding
 * a background and a pattern lock with a password to Theme.json, then zips the theme's folder. The
 * first test installs from a stream and checks the registration, the category and the removed
 * password, then applies the theme. The second test installs from a package already saved at
 * getThemePackagePath, and finds that the package file is deleted. place and length build the
 * sizes and offsets of each element relative to a 1080x1920 stage.
 */
package app.theme.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.only.diy.model.BackgroundElementModel;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.LengthModel;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.ViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import app.install.ThemeManager;
import app.util.FilePaths;
import app.util.FileUtils;
import app.util.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstallerTest {

    /**
     * A theme package as the store and the share dialog make it: the theme's folder, zipped with
     * its own name as the first folder.
     */
    public static String makePackage(String themeId) {
        // The background fills the whole stage. The lock is 800x800 at the top left, with password
        // "0124" that installation is expected to remove.
        BackgroundElementModel background = new BackgroundElementModel();
        background.setImagePath("bg.png");
        place(background, 1080, 1920, 1080, 1920);
        PatternLockElementModel lock = new PatternLockElementModel();
        lock.setPassword("0124");
        place(lock, 800, 800, 1080, 1920);
        // The class-name list is built from the same list in the same order, so entry i names the
        // class of element i.
        LinkedList<ElementModel> models = new LinkedList<ElementModel>(Arrays.<ElementModel>asList(background, lock));
        ArrayList<String> classes = new ArrayList<String>();
        for (ElementModel m : models) {
            classes.add(m.getClass().getName());
        }
        StageModel stage = new StageModel();
        stage.setThemeID(themeId);
        stage.setModelClasses(classes);
        stage.setElementModels(models);
        // The stage goes to cache/made/<themeId>/Theme.json. The zip is written as the theme ID
        // plus ".zip" next to it in the cache directory.
        File dir = new File(FilePaths.getCacheDir(), "made/" + themeId);
        dir.mkdirs();
        assertTrue(stage.toFile(new File(dir, "Theme.json").getPath()));
        String zip = FilePaths.getCacheDir() + themeId + ".zip";
        assertTrue(FileUtils2.zipFiles(dir.getPath(), zip, true));
        return zip;
    }

    public static void place(ViewModel model, float w, float h, float stageW, float stageH) {
        // Widths and X values use reference 0 against the stage width, and heights and Y values
        // use reference 1 against the stage height. Offsets and translations are zero and both
        // scales are 1.
        model.setWidth(length(0, w, stageW));
        model.setHeight(length(1, h, stageH));
        model.setOffsetX(length(0, 0, stageW));
        model.setOffsetY(length(1, 0, stageH));
        model.setTranslationX(length(0, 0, stageW));
        model.setTranslationY(length(1, 0, stageH));
        model.setScaleX(1f);
        model.setScaleY(1f);
    }

    public static LengthModel length(int reference, float px, float total) {
        // Stores both the pixel size and its fraction of the total. For example, px 800 of a total
        // of 1080 gives a percent of about 0.7407, and 1080 of 1080 gives 1.0.
        LengthModel length = new LengthModel(reference, total);
        length.setPx(px);
        length.setPercent(px / total);
        return length;
    }

    @Test
    public void installFromDownloadedZipRegistersTheThemeWithoutItsPassword() throws Exception {
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t100");

        // Installs from the zip's stream with category 1, which findThemeById later reports as
        // catagory.
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(makePackage("t100")), 1));

        assertTrue(new File(FilePaths.getThemeJsonPath("t100")).isFile());
        ThemeModel theme = ThemeManager.getInstance().findThemeById("t100");
        assertNotNull(theme);
        assertEquals(1, theme.catagory);
        PatternLockElementModel lock = (PatternLockElementModel) StageModel
                .fromFile(FilePaths.getThemeJsonPath("t100")).getLockElementModel();
        // The package's lock had a password, and the installed Theme.json's lock has none.
        assertFalse(lock.hasPassword());

        ThemeManager.applyTheme("t100");
        assertEquals("t100", ThemeManager.getAppliedThemeId());
    }

    /**
     * Without a stream the package already saved under getThemePackagePath is unpacked, then
     * deleted; a missing package installs nothing.
     */
    @Test
    public void installFromSavedPackageUnpacksItAndDeletesIt() {
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t200");
        // With no stream and no saved package, install returns false and registers nothing.
        assertFalse(ThemeInstaller.installTheme(pkg, null, 0));
        assertNull(ThemeManager.getInstance().findThemeById("t200"));

        // Copies the zip to where a download would leave it. The same call then succeeds and
        // deletes that file.
        assertTrue(FileUtils.copyFile(makePackage("t200"), FilePaths.getThemePackagePath("t200")));
        assertTrue(ThemeInstaller.installTheme(pkg, null, 0));
        assertNotNull(ThemeManager.getInstance().findThemeById("t200"));
        assertFalse(new File(FilePaths.getThemePackagePath("t200")).exists());
    }
}
