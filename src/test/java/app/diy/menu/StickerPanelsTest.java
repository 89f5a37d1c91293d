/*
 * Robolectric tests that drive the theme editor's sticker panels against the stub content server,
 * which is started once for the class. Each test opens a fresh editor through
 * ToolbarControllerTest.startNewTheme, opens a panel from a toolbar item, and then reaches into
 * the panel's views to build or click list items by hand. Steps that wait on server data go
 * through await, which runs the main looper's queued tasks while it polls. The first two tests
 * clear a sticker manager's static instance field first, so they do not start from an instance
 * left by an earlier test.
 */
package app.diy.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.ShapePhotoActivity;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.StickyImageHListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.diy.element.StickyImageElement;
import app.diy.element.lock.DragLockElement;
import app.diy.menu2.ToolbarController;
import app.diy.menu2.ToolbarControllerTest;
import app.util.StickyManager;
import app.util.StickyManager2;
import stub.server.ContentServer;
import wallpaper.support.WallpaperColors;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelsTest {

    /**
     * Runs once before any test in the class, because the sticker models and sticker images these
     * tests wait for come from the content server.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        ContentServer.start();
    }

    /**
     * Polls done for up to 20 seconds, running queued main-looper tasks and sleeping 10 ms between
     * checks, so results posted to the main thread get a chance to run. The final assertTrue reads
     * the condition once more, so a timeout fails the test, but a result that lands right at the
     * deadline still passes.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The editor's sticker item shows a tab per server sticker type; a sticker downloads and a
     * tap puts it on the stage.
     */
    @Test
    public void stickerItemListsServerStickersAndATapAddsOne() throws Exception {
        // Clears the shared instance so that getInstance below does not hand back one built by an
        // earlier test in the same run.
        StickyManager2.instance = null;
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        final StickyManager2 stickers = StickyManager2.getInstance();
        // Waits until type 1 has models before the panel opens; type 1 is the same tab that is
        // picked below by the tag "1".
        await(() -> !stickers.getModels(1).isEmpty());

        editor.stickyMenuItem.performClick();
        TabHost tabs = (TabHost) activity.getMenuContainer().getChildAt(0);
        tabs.setCurrentTabByTag("1");
        ViewPager pager = (ViewPager) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
        // The shadow TabHost leaves the tab unattached, so the pager's page is made by hand.
        GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        // The view of the first cell is built before the test waits for the image file of sticker
        // 0 in type 1, which is the item clicked below.
        grid.getAdapter().getView(0, null, grid);
        final File image = new File(stickers.getImagePath(1, 0));
        await(image::isFile);

        // Clicking position 0 is expected to put that sticker on the stage and select it, which
        // the assertion checks through the selected element.
        grid.performItemClick(null, 0, 0);
        assertTrue(editor.getSelectedElement() instanceof StickyImageElement);
    }

    /**
     * The drag lock's sticker tab pages the fixed categories from the server; a tapped
     * recolourable sticker becomes the lock's mono image.
     */
    @Test
    public void dragLockStickerTabDownloadsAMonoStickerForTheLock() throws Exception {
        // This panel reads StickyManager, not StickyManager2, so it is this singleton field that
        // gets cleared here.
        StickyManager.sStickyManager = null;
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // Adds a drag lock through the lock menu, then selects the lock and opens its editor, so
        // that the lock's tabs become the current menu.
        editor.lockMenuItem.performClick();
        activity.getMenuContainer().findViewById(R.id.drag_lock).performClick();
        DragLockElement lock = (DragLockElement) activity.getStage().findPluginElement();
        editor.selectElement(lock);
        editor.openEditor(lock, false);

        TabHost stickyTabs = (TabHost) ToolbarControllerTest.currentTab(activity);
        // Tab index 2 holds sticky_list_container, and the first child of that container is the
        // horizontal sticker list.
        stickyTabs.setCurrentTab(2);
        ViewGroup container = (ViewGroup) stickyTabs.getCurrentView().findViewById(R.id.sticky_list_container);
        StickyImageHListView list = (StickyImageHListView) container.getChildAt(0);
        // Category 0 needs models before its adapter can give item 0; after that, the test waits
        // for that model's image file as well.
        await(() -> !StickyManager.getInstance().getModels(0).isEmpty());
        View item = list.getAdapter().getView(0, null, list);
        final File image = new File(StickyManager.getInstance().getModelImagePath(0, 0));
        await(image::isFile);

        list.performItemClick(item, 0, 0);
        // The tap is expected to set the lock's source image flag to 1 and to load a source bitmap
        // 8 pixels wide.
        assertEquals(1, lock.getSourceImageFlag());
        assertEquals(8, lock.sourceBitmap.getWidth());
    }

    /**
     * The lock picture item: a shape, then a gallery photo cut to it on the shape page, becomes a
     * masked sticker whose panel opens; the panel's colour bar colours its border.
     */
    @Test
    public void lockPictureCutsAPhotoToTheChosenShapeAndItsPanelColoursTheBorder() throws Exception {
        DiyActivity activity = ToolbarControllerTest.startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        // The first page of the shape pager has the shape to pick as its second child, and
        // clicking it starts a photo pick under request code 3.
        editor.lockPictureItem.performClick();
        ViewPager shapes = (ViewPager) ((ViewGroup) activity.getMenuContainer()
                .findViewById(R.id.fl_container)).getChildAt(0);
        ((ViewGroup) shapes.getAdapter().instantiateItem(shapes, 0)).getChildAt(1).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A red photo is handed back as the pick result, after which the editor starts the cut
        // page under request code 5.
        editor.handleActivityResult(3, Activity.RESULT_OK,
                new Intent().setData(ToolbarControllerTest.redPhoto(activity)));

        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, cut.requestCode);
        // The cut page is run for real from the launched intent, and idling lets its posted setup
        // work finish before apply sets its result.
        ShapePhotoActivity page = Robolectric.buildActivity(ShapePhotoActivity.class, cut.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.apply).performClick();
        // When the page's result goes back under request 5, the new sticker must be selected,
        // masked and open in StickyEditionMenu.
        editor.handleActivityResult(5, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StickyImageElement sticker = (StickyImageElement) editor.getSelectedElement();
        assertTrue(sticker.isMasked());
        assertTrue(editor.currentAction instanceof StickyEditionMenu);
        ((ColorSelectorBar) activity.getMenuContainer().findViewById(R.id.color_selector_bar))
                .performItemClick(null, 3, 0);
        // Colour bar position 3 sets the border colour to primaryColors[3].
        assertEquals(WallpaperColors.primaryColors[3], sticker.getBorderColor());
    }
}
