/*
 * Checks that a theme in the user's own list can be removed from its pager page. The test first
 * clears the session singleton and each theme ThemeManager knows. It installs a package built by
 * ThemeInstallerTest as own1, writes a snapshot PNG for it, and adds the id so the My tab's theme
 * list shows it. It then opens the theme by its list index, presses the page's remove button and
 * confirms through the delete label. It expects own1 gone from the list and its theme JSON gone
 * from disk.
 */
package com.yy.only.base.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.session.manager.SessionManager;
import app.theme.install.ThemeInstaller;
import app.theme.install.ThemeInstallerTest;
import app.util.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOriginalThemesFragmentTest {

    @Test
    public void removeTakesAnOwnThemeAway() throws Exception {
        // Own themes and the session of earlier tests outlive them (a shared theme database and a
        // singleton watching an old context): start from none.
        SessionManager.instance = null;
        // Deleting each known id empties the theme store first, so nothing left by earlier tests
        // shares the list with own1.
        for (String id : ThemeManager.getInstance().getThemeIds()) {
            ThemeManager.getInstance().deleteTheme(id);
        }
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("own1");
        // installTheme must return true, or the later steps have no theme to show.
        assertTrue(ThemeInstaller.installTheme(pkg, new FileInputStream(ThemeInstallerTest.makePackage("own1")), 1));
        // A 108 by 192 PNG is written at the theme's snapshot path, creating the folder first.
        File snapshot = new File(FilePaths.getSnapshotPath("own1"));
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As MyActivity does for a theme made in the editor: this call adds the id to the own themes.
        ThemeManager.getInstance().addThemeId("own1");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        final MyFragment my = activity.showMyTab();
        // Waits for both the theme fragment's creation and its list showing own1.
        ThemeStoreTest.waitUntil(() -> my.getCurrentThemeFragment() != null
                && ThemeStoreTest.ids(my.getCurrentThemeFragment().themes).contains("own1"));
        final BaseThemeListFragment list = my.getCurrentThemeFragment();

        ((MyOriginalThemesFragment) list).onItemClick(null, null, ThemeStoreTest.ids(list.themes).indexOf("own1"), 0);
        // Idling lets the transaction that opens the theme pager commit.
        shadowOf(Looper.getMainLooper()).idle();
        ThemeViewPagerFragment pager = null;
        // Keeps the last ThemeViewPagerFragment found; if there is none, pager stays null.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeViewPagerFragment) {
                pager = (ThemeViewPagerFragment) f;
            }
        }
        final View page = pager.getView();
        // The remove button appears only after the page loads; the confirmation is then found by
        // its delete label.
        ThemeStoreTest.waitUntil(() -> page.findViewById(R.id.remove_btn) != null);
        page.findViewById(R.id.remove_btn).performClick();
        ThemeStoreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.delete)).performClick();
        ThemeStoreTest.waitUntil(() -> !ThemeStoreTest.ids(list.themes).contains("own1"));
        // Removal must delete the theme's JSON from disk as well as take own1 off the list.
        assertFalse(new File(FilePaths.getThemeJsonPath("own1")).exists());
    }
}
