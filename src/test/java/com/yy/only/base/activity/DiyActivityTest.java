/*
 * Drives the theme editor under Robolectric. open builds a DiyActivity for a theme id passed as an
 * intent extra, and each test then works either the editor's stage or its apply menu. Both tests
 * poll until background work lands. The first adds a text element, saves, waits for the theme
 * store to return the theme with a stage, and reopens the editor on the saved id to check that the
 * element comes back. The second taps the use button and the first apply entry, waits for the
 * editor to finish, and checks that the stage got a new id that is now the applied theme.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.yy.only.diy.model.TextElementModel;
import com.yy.only.diy.model.ThemeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.diy.element.Stage;
import app.diy.element.TextElement;
import app.install.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class DiyActivityTest {

    /**
     * setup() runs create, start and resume, so the returned editor already has its views and
     * stage. "NEW_THEME_ID" is the id the tests pass for a theme not yet saved.
     */
    private static DiyActivity open(String themeId) {
        Intent intent = new Intent().putExtra("KEY_THEME_ID", themeId);
        return Robolectric.buildActivity(DiyActivity.class, intent).setup().get();
    }

    /**
     * A new theme made in the editor (on the default wallpaper) is saved under a new id, kept in
     * the theme store, and opens again in the editor with the same elements.
     */
    @Test
    public void newThemeIsSavedAndReopensWithItsElements() throws Exception {
        DiyActivity editor = open("NEW_THEME_ID");
        Stage stage = editor.getStage();
        TextElement text = new TextElement(editor);
        text.setText("hello");
        stage.addElement(text);
        // Saving is expected to give the stage a new id, read back on the next line. The store may
        // not hold the theme yet when this call returns.
        editor.saveTheme(false, false, false);
        String themeId = stage.getThemeId();
        ThemeModel theme = null;
        // Polls up to 50 times, about 2.5 seconds, draining the main looper each pass so that
        // posted callbacks run, until the store yields a theme with a stage model.
        for (int i = 0; i < 50 && (theme == null || theme.getStageModel() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            theme = ThemeManager.getInstance().loadThemeById(themeId);
        }
        assertNotNull(theme);
        // Type code 2 finds the text element both in the saved model and, below, on the reopened
        // stage. The cast to TextElementModel relies on that code.
        assertEquals("hello", ((TextElementModel) theme.getStageModel().getElementModelByType(2)).getText());

        DiyActivity reopened = open(themeId);
        TextElement restored = null;
        // The reopened editor may restore its elements asynchronously, so the same 50-pass poll
        // runs until the stage holds one.
        for (int i = 0; i < 50 && restored == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            restored = (TextElement) reopened.getStage().findElementByType(2);
        }
        assertEquals("hello", restored.getText());
    }

    /**
     * "Apply as lock wallpaper" in the apply menu saves a new theme and makes it the applied one
     * that the lock screen reads.
     */
    @Test
    public void applyMenuAppliesTheNewThemeToTheLockScreen() throws Exception {
        DiyActivity editor = open("NEW_THEME_ID");
        // Both buttons must have been laid out with a width, and the use button must lie inside
        // the window, before the click is meaningful.
        assertTrue(editor.freeModeButton.getWidth() > 0 && editor.useButton.getWidth() > 0);
        assertTrue(editor.useButton.getRight() <= editor.getWindow().getDecorView().getWidth());
        editor.useButton.performClick();
        // The dialog's content root holds its layout, and that layout's first child is clicked as
        // the apply-as-lock-wallpaper entry.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // Applying finishes the editor, so isFinishing is the signal that the save and the apply
        // have both run.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotEquals("NEW_THEME_ID", editor.getStage().getThemeId());
        assertEquals(editor.getStage().getThemeId(), ThemeManager.getAppliedThemeId());
    }
}
