/*
 * Robolectric tests for the theme editor's toolbar. Each test starts a DiyActivity on a new theme,
 * clicks a toolbar item or opens an element's editor, and checks what lands on the stage and which
 * menu becomes currentAction. Sub-pages such as the text entry page and the photo adjust page are
 * built from the intents the editor starts. They are driven to apply or back, and their results
 * are handed to handleActivityResult under the matching request code. startNewTheme, currentTab
 * and redPhoto are public static, and the sticker and lock editor tests reuse them.
 */
package app.diy.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.activity.AdjustPhotoActivity;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.DiyTextActivity;
import com.yy.only.base.diy.element.plugin.DateElement;
import com.yy.only.base.view.ClearEditTextLayout;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.hlistview.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.diy.element.BackgroundElement;
import app.diy.element.StickyImageElement;
import app.diy.element.TextElement;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextSlideElement;
import app.diy.menu.BackgroundMenu;
import app.diy.menu.DateMenu;
import app.diy.menu.StickyEditionMenu;
import app.diy.menu.TextMenu;
import wallpaper.support.WallpaperColors;

@RunWith(RobolectricTestRunner.class)
public class ToolbarControllerTest {

    /**
     * Opens the editor on a new theme and idles the main looper, so posted startup work has run
     * before the caller looks at the stage or the toolbar.
     */
    public static DiyActivity startNewTheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class);
        intent.putExtra("KEY_THEME_ID", "NEW_THEME_ID");
        DiyActivity activity = Robolectric.buildActivity(DiyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects the open menu to be a TabHost placed as the container's first child. Any other menu
     * makes the cast throw ClassCastException.
     */
    public static View currentTab(DiyActivity activity) {
        return ((TabHost) activity.getMenuContainer().getChildAt(0)).getCurrentView();
    }

    /** Writes a red photo to the cache folder, as a gallery would hand one over. */
    public static Uri redPhoto(Activity activity) throws IOException {
        // Every call rewrites the same cache file with a 90 by 160 solid red image. Tests then
        // check for Color.RED at sampled pixels to show the photo reached its target.
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless and ignores the quality value, so the decoded pixels stay exactly
            // red.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(photo);
    }

    @Test
    public void lockMenuOptionPutsThatLockOnTheStage() {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        editor.lockMenuItem.performClick();
        activity.getMenuContainer().findViewById(R.id.pattern_lock).performClick();
        assertTrue(activity.getStage().findPluginElement() instanceof PatternLockElement);

        // "No password" replaces the pattern with the one slide text, and shows as selected.
        activity.getMenuContainer().findViewById(R.id.no_password).performClick();
        activity.getMenuContainer().findViewById(R.id.no_password).performClick();
        assertTrue(activity.getStage().findPluginElement() instanceof TextSlideElement);
        assertNull(activity.getStage().findElementByType(32));
        assertEquals(1, activity.getStage().getElements().stream().filter(e -> e.getElementType() == 4).count());
        // After the lock menu is closed and opened again, no_password must still show as selected.
        editor.close();
        editor.lockMenuItem.performClick();
        assertTrue(activity.getMenuContainer().findViewById(R.id.no_password).isSelected());
    }

    @Test
    public void dateElementOpensTheDatePanelWhichRecoloursIt() {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // The date element is added straight to the stage, not through a menu, then selected, so
        // that openEditor is expected to choose DateMenu for it.
        DateElement date = new DateElement(activity);
        activity.getStage().addElement(date);
        editor.selectElement(date);
        editor.openEditor(date, false);
        assertTrue(editor.currentAction instanceof DateMenu);
        ColorSelectorBar bar = (ColorSelectorBar) currentTab(activity).findViewById(R.id.color_selector_bar);
        // Colour bar item 3 sets the date's colour to primaryColors[3].
        bar.performItemClick(null, 3, 0);
        assertEquals(WallpaperColors.primaryColors[3], date.getColor());
    }

    @Test
    public void newTextTakesTheTypedTextAndItsPanelRecoloursIt() {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // The text item adds a TextElement and selects it at once, and it also starts
        // DiyTextActivity for the typed text.
        editor.textMenuItem.performClick();
        TextElement element = (TextElement) editor.getSelectedElement();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent runs as a real DiyTextActivity. Its field sits inside a
        // ClearEditTextLayout, and apply must finish with RESULT_OK.
        DiyTextActivity textActivity = Robolectric.buildActivity(DiyTextActivity.class, started).setup().get();
        EditText field = ((ClearEditTextLayout) textActivity.findViewById(R.id.et_above_font)).getEditText();
        field.setText("Hello");
        textActivity.findViewById(R.id.apply).performClick();
        ShadowActivity shadow = shadowOf(textActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // The result goes back under request code 256, after which the element must read "Hello"
        // and TextMenu must be open on it.
        editor.handleActivityResult(256, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Hello", element.getText());

        // The text panel opens on the element; its first tab recolours the text.
        assertTrue(editor.currentAction instanceof TextMenu);
        HListView styles = (HListView) currentTab(activity).findViewById(R.id.style_selector);
        // Style item 6 in the first tab sets the text fill colour to primaryColors[6].
        styles.performItemClick(null, 6, 0);
        assertEquals(WallpaperColors.primaryColors[6], element.getTextFillColor());

        // Backing out of the editor unchanged keeps the existing text; a new text backed out goes.
        element.mTextEditionAction.perform();
        backOut(editor, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getStage().getElements().contains(element));
        editor.close();
        editor.textMenuItem.performClick();
        TextElement added = (TextElement) editor.getSelectedElement();
        backOut(editor, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getStage().getElements().contains(added));
    }

    /**
     * Runs the text page from the given intent, presses its back button, and hands whatever result
     * it set back under request 256.
     */
    private static void backOut(ToolbarController editor, Intent started) {
        DiyTextActivity page = Robolectric.buildActivity(DiyTextActivity.class, started).setup().get();
        page.backButton.performClick();
        editor.handleActivityResult(256, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * A new theme's background (the default wallpaper) is recoloured by the background item, and
     * its gallery button takes a photo through the adjust page into the background.
     */
    @Test
    public void backgroundItemRecoloursAndTakesAnAdjustedGalleryPhoto() throws Exception {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // The host gives no desktop wallpaper: the new theme takes the app's default one.
        BackgroundElement background = activity.getStage().findBackgroundElement();
        editor.backgroundMenuItem.performClick();
        // Draws the whole decor view into a throwaway 720 by 1280 bitmap, so the opened panel has
        // been drawn once before its colour bar is used.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        assertTrue(editor.currentAction instanceof BackgroundMenu);
        View panel = activity.getMenuContainer();
        ((ColorSelectorBar) panel.findViewById(R.id.color_selector_bar)).performItemClick(null, 2, 0);
        // This panel's colour bar maps to accentColors, not primaryColors: item 2 gives
        // accentColors[2].
        assertEquals(WallpaperColors.accentColors[2], background.getColor());

        panel.findViewById(R.id.gallery).performClick();
        // The gallery button asks for a photo under request 3, and the photo result makes the
        // editor start the adjust page under request 4.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        editor.handleActivityResult(3, Activity.RESULT_OK, new Intent().setData(redPhoto(activity)));
        ShadowActivity.IntentForResult adjust = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, adjust.requestCode);
        AdjustPhotoActivity page = Robolectric.buildActivity(AdjustPhotoActivity.class, adjust.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.apply).performClick();
        editor.handleActivityResult(4, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // A red pixel at (5, 5) shows that the adjusted photo replaced the background's bitmap.
        assertEquals(Color.RED, background.bitmap.getPixel(5, 5));
    }

    /**
     * A long press on the sticker item picks a photo that goes on the stage as a sticker; tapping
     * the selected sticker opens its panel, whose bar sets its opacity.
     */
    @Test
    public void stickerItemLongPressAddsAPickedPhotoWhosePanelFadesIt() throws Exception {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // A long press starts the photo pick under request 3. Its result adds an element of type
        // 16, which is read back as a StickyImageElement.
        editor.stickyMenuItem.performLongClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        editor.handleActivityResult(3, Activity.RESULT_OK, new Intent().setData(redPhoto(activity)));
        StickyImageElement sticker = (StickyImageElement) activity.getStage().findElementByType(16);
        assertEquals(Color.RED, sticker.bitmap.getPixel(5, 5));

        // The sticker is tapped twice, and only after the second tap is StickyEditionMenu expected
        // as the current action.
        editor.onElementTapped(sticker);
        editor.onElementTapped(sticker);
        assertTrue(editor.currentAction instanceof StickyEditionMenu);
        ((SeekBar) activity.getMenuContainer().findViewById(R.id.opacity_seeker)).setProgress(40);
        // Opacity seeker progress 40 is stored unchanged as opacity 40.
        assertEquals(40, sticker.getOpacity());
    }
}
