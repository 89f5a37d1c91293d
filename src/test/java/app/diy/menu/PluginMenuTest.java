/*
 * Starts a new theme in the editor, opens its plugin menu and taps one plugin in the plugin bar.
 * Each test then checks which panel opened and what the matching element on the stage shows. Text
 * editing goes through DiyTextActivity: the editor starts it, typeTexts builds it from the started
 * intent, fills it in and taps apply, and the test passes the result back through
 * handleActivityResult. The stub content server, started once for the class, backs the tests that
 * wait on fonts, sentences or a forecast.
 */
package app.diy.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.DiyTextActivity;
import com.yy.only.base.activity.editionflow.GeneralPluginPatternItemHListView;
import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.diy.element.plugin.HollowTextElement;
import com.yy.only.base.model.AddressModel;
import com.yy.only.base.utils.WeatherUtil;
import com.yy.only.base.view.ClearEditTextLayout;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListItemView;
import com.yy.only.base.view.TypefaceListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.diy.element.lock.TextSlideElement;
import app.diy.menu2.LockDiyEditorTest;
import app.diy.menu2.ToolbarController;
import app.diy.menu2.ToolbarControllerTest;
import app.install.LocationManager2;
import app.util.TypefaceManager;
import stub.server.ContentServer;
import wallpaper.support.WallpaperColors;

/** The editor's plugin item: each plugin goes on the stage and its panel edits it. */
@RunWith(RobolectricTestRunner.class)
public class PluginMenuTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Tapping the plugin menu item makes currentAction a PluginMenu, and the cast depends on that
     * order. The item index picks the plugin: 0 is the slide text, 1 the time plugin and 2 the
     * hollow text in these tests.
     */
    private static ToolbarController openPlugin(DiyActivity activity, int item) {
        ToolbarController editor = (ToolbarController) activity.editor;
        editor.pluginMenuItem.performClick();
        ((PluginMenu) editor.currentAction).pluginBar.getChildAt(item).performClick();
        return editor;
    }

    /** Types the given texts into the text page the editor started and returns its result. */
    private static ShadowActivity typeTexts(DiyActivity activity, String above, String below) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each editor start
        // can be consumed only once.
        DiyTextActivity page = Robolectric.buildActivity(DiyTextActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ClearEditTextLayout) page.findViewById(R.id.et_above_font)).getEditText().setText(above);
        // A null second text leaves the lower field untouched, for plugins that take a single
        // text.
        if (below != null) {
            ((ClearEditTextLayout) page.findViewById(R.id.et_below_font)).getEditText().setText(below);
        }
        page.findViewById(R.id.apply).performClick();
        // The shadow exposes the result code and intent that apply set, which the caller then
        // passes to the editor.
        return shadowOf(page);
    }

    private static void pickColor(DiyActivity activity, int index) {
        View tab = ToolbarControllerTest.currentTab(activity);
        ((ColorSelectorBar) tab.findViewById(R.id.color_selector_bar)).performItemClick(null, index, 0);
    }

    /** A new theme has the slide text already: the plugin opens its panel, its button its text. */
    @Test
    public void slideUnlockOpensItsPanelAndItsEditButtonTakesATypedText() {
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = openPlugin(activity, 0);
        TextSlideElement element = (TextSlideElement) activity.getStage().findElementByType(4);
        assertTrue(editor.currentAction instanceof ColorFontLockMenu);
        pickColor(activity, 5);
        assertEquals(WallpaperColors.primaryColors[5], element.getColor());

        ViewGroup view = element.getElementView();
        // The element view's last child is its edit button, and clicking it makes the editor start
        // the text page.
        view.getChildAt(view.getChildCount() - 1).performClick();
        ShadowActivity result = typeTexts(activity, "Swipe me", null);
        // 257 is the request code used here for the slide text's page; the hollow text test uses
        // 258.
        editor.handleActivityResult(257, result.getResultCode(), result.getResultIntent());
        assertEquals("Swipe me", element.getText());
    }

    /** Each pattern lays out on the stage; those with the weather show the cached forecast's. */
    @Test
    public void timePluginOpensItsPanelWhosePatternsChangeItsLayout() throws Exception {
        AddressModel beijing = new AddressModel();
        beijing.addressDesc = "Beijing";
        beijing.latitude = 39.9;
        beijing.longitude = 116.4;
        // Sets a fixed location and waits until the forecast is cached, so the weather patterns
        // have a temperature to show.
        LocationManager2.getInstance().setAddress(beijing);
        WeatherUtil.loadForecastForLocation(null);
        StickerPanelsTest.await(() -> WeatherUtil.getCachedForecast() != null);
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = openPlugin(activity, 1);
        GeneralPluginElement element = (GeneralPluginElement) activity.getStage().findElementByType(133);
        assertTrue(editor.currentAction instanceof GeneralPluginPanel);

        GeneralPluginPatternItemHListView patterns =
                (GeneralPluginPatternItemHListView) ToolbarControllerTest.currentTab(activity);
        // Going from the last pattern to the first means each click picks a different pattern from
        // the one just applied.
        for (int i = patterns.getAdapter().getCount() - 1; i >= 0; i--) {
            patterns.getAdapter().getView(i, null, patterns).performClick();
            // Idling the main looper runs the pending layout, so the new pattern has a size before
            // it is measured.
            shadowOf(Looper.getMainLooper()).idle();
            View view = element.getElementView();
            assertEquals(i, element.getPatternLayoutIdIndex());
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
            TextView time = (TextView) view.findViewById(R.id.time);
            // The time must read as two digits, a colon and two digits, such as "09:41".
            assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
            // Only patterns other than 0 and 4 are checked for the temperature, and they must show
            // the cached forecast's "8°C".
            if (i != 0 && i != 4) {
                assertEquals("8°C", ((TextView) view.findViewById(R.id.temperature)).getText().toString());
            }
        }
    }

    @Test
    public void hollowTextTakesBothTypedTextsAndItsPanelRecoloursThem() {
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = openPlugin(activity, 2);
        ShadowActivity result = typeTexts(activity, "Up", "Down");
        // The typed texts reach the element only through this call; until then the stage still has
        // the old texts.
        editor.handleActivityResult(258, result.getResultCode(), result.getResultIntent());

        HollowTextElement element = (HollowTextElement) activity.getStage().findElementByType(131);
        assertEquals("Up", element.getTextAbove());
        assertEquals("Down", element.getTextBelow());
        assertTrue(editor.currentAction instanceof HollowTextPanel);
        pickColor(activity, 4);
        // Colour position 4 sets the upper text's colour to primaryColors[4].
        assertEquals(WallpaperColors.primaryColors[4], element.getColorAbove());
    }

    /**
     * The time plugin's font tab lists the server's fonts; a tapped one downloads, and a second
     * tap sets it on the plugin.
     */
    @Test
    public void timePluginFontTabDownloadsATappedFontAndSetsIt() throws Exception {
        // Clearing the shared manager makes getInstance build a new one for this activity instead
        // of reusing one left by an earlier test.
        TypefaceManager.instance = null;
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        openPlugin(activity, 1);
        GeneralPluginElement element = (GeneralPluginElement) activity.getStage().findElementByType(133);
        TabHost tabs = (TabHost) activity.getMenuContainer().getChildAt(0);
        // The menu container's first child is the panel's TabHost, and tab 2 holds the font list.
        tabs.setCurrentTab(2);
        final TypefaceListView fonts = (TypefaceListView) tabs.getCurrentView().findViewById(R.id.typeface_list_view);
        final TypefaceManager manager = TypefaceManager.getInstance(activity);
        // Waits until the font list from the server has at least one entry.
        StickerPanelsTest.await(() -> fonts.getAdapter().getCount() > 0);
        // The shadow TabHost leaves the tab unattached, so the cells are bound by hand.
        fonts.getAdapter().getView(0, null, fonts).performClick();
        // The first tap only starts the download, so the test waits until the font is available
        // before the second tap applies it.
        StickerPanelsTest.await(() -> manager.isAvailable(manager.getIdAt(0)));
        fonts.getAdapter().getView(0, null, fonts).performClick();
        assertEquals(manager.getIdAt(0), element.getTypefaceId());
    }

    /**
     * The hollow text page's sentence tab lists the server's sentences; a tapped one fills both
     * texts, its content above and its tag below.
     */
    @Test
    public void hollowTextPageTakesATappedServerSentence() throws Exception {
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        openPlugin(activity, 2);
        // Opening the hollow text plugin starts the text page, which is built here from that
        // intent.
        DiyTextActivity page = Robolectric.buildActivity(DiyTextActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.tv_sentence).performClick();
        final RecyclerView sentences = (RecyclerView) page.findViewById(R.id.rcv_sentence);
        // The sentence list fills from the server asynchronously, so the tap waits for its first
        // row.
        LockDiyEditorTest.waitFor(() -> sentences.getChildCount() > 0);
        sentences.getChildAt(0).findViewById(R.id.ll_item_container).performClick();
        page.findViewById(R.id.apply).performClick();
        Intent result = shadowOf(page).getResultIntent();
        // The first server sentence fills the upper text with its content and the lower text with
        // its tag.
        assertEquals("Stay curious", result.getStringExtra("KEY_HOLLOW_ABOVE_TEXT"));
        assertEquals("life", result.getStringExtra("KEY_HOLLOW_BELOW_TEXT"));
    }
}
