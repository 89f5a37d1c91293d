/*
 * Robolectric tests for the lock editor screen. Each test opens LockDiyActivity through open with
 * two intent extras and waits until the editor's current element exists. The tests then call
 * onAction, click the activity's buttons or views inside the element, and check the editor's
 * currentAction menu, the element's state, or the activities it starts. Background results are
 * awaited with waitFor, which both sleeps in real time and moves the main looper's clock forward.
 * The photo steps reuse ToolbarControllerTest.redPhoto and run ShapePhotoActivity from the intent
 * that the editor starts.
 */
package app.diy.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.ListView;

import com.yy.only.base.R;
import com.yy.only.base.activity.LockDiyActivity;
import com.yy.only.base.activity.SecureQuetionActivity;
import com.yy.only.base.activity.ShapePhotoActivity;
import com.yy.only.base.diy.element.lock.ImagePasswordLockView;
import com.yy.only.base.diy.element.lock.PatternLockView;
import com.yy.only.base.view.ShearImageViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.lock.LockElementsTest;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.menu.LockPasswordPanel;
import app.diy.menu.MaskEditMenu;
import app.diy.menu.TextPasswordLockMenu;
import app.install.ThemeManager;
import app.util.DiyLauncher;
import app.util.PasswordUtils;
import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LockDiyEditorTest {

    /**
     * Only the sentence-list test reads from the content server, but the server is started for the
     * whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    // The editor loads and saves on the io scheduler and answers on the main looper. The host's
    // SystemClock.sleep only moves its clock, so the io thread gets real time.
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs at most 500 rounds of a 10 ms real sleep plus 100 ms of looper time. It therefore
        // gives up silently after about 5 seconds of wall time, and callers that care assert on
        // the condition afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Opens the lock editor on a lock type and layout, once its element has loaded. */
    private static LockDiyActivity open(int type, int content) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", type);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", content);
        // setup() takes the activity through create, start and resume. The element shows up later,
        // so open waits on currentElement before it returns.
        final LockDiyActivity activity = Robolectric.buildActivity(LockDiyActivity.class, intent).setup().get();
        waitFor(() -> activity.diyManager.currentElement != null);
        return activity;
    }

    /** The view has a size and lies inside the editor's window. */
    private static void assertOnScreen(Activity activity, View view) {
        // The location is the view's top-left corner in the window. It is combined with the view's
        // size to require a positive width and height, a top edge at or below zero, and right and
        // bottom edges inside the decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[1] >= 0
                && at[1] + view.getHeight() <= window.getHeight() && at[0] + view.getWidth() <= window.getWidth());
    }

    @Test
    public void textLockEditorEditsATextPasswordAndSureSavesIt() throws Exception {
        // Type 36 with content 144 is expected to produce a TextPasswordElement, and action 1 is
        // expected to make TextPasswordLockMenu current.
        LockDiyActivity activity = open(36, 144);
        final LockDiyEditor editor = activity.diyManager;
        assertTrue(editor.currentElement instanceof TextPasswordElement);

        editor.onAction(1);
        assertTrue(editor.currentAction instanceof TextPasswordLockMenu);

        // "Sure" closes the menu; hiding it brings the element back and saves it.
        editor.onAction(3);
        assertNull(editor.currentAction);
        // elementData is filled only once the save finishes on the io thread, so the test waits
        // for it instead of reading it straight away.
        waitFor(() -> editor.elementData != null);
        assertNotNull(editor.elementData);
    }

    @Test
    public void pictureLockEditorEditsAPatternAndAsksForItsPicture() throws Exception {
        LockDiyActivity activity = open(32, 64);
        final LockDiyEditor editor = activity.diyManager;
        assertTrue(editor.currentElement instanceof PatternLockElement);

        editor.onAction(1);
        assertTrue(editor.currentAction instanceof MaskEditMenu);
        // The same action also starts an activity for a result under request code 3, the code that
        // the other tests answer with a gallery photo.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void thePictureLocksSizePanelResizesItsItems() throws Exception {
        LockDiyActivity activity = open(32, 512);
        final LockDiyEditor editor = activity.diyManager;

        editor.onAction(1);
        ((SeekBar) activity.findViewById(R.id.seeker)).setProgress(50);
        // Seeker progress 50 gives an item size ratio of 0.5, which fits progress divided by 100.
        assertEquals(0.5f, ((PatternLockElement) editor.currentElement).getItemSizeRatio(), 0.001f);
    }

    /**
     * "Use" on the lock editor asks for the pattern twice; the confirmed one becomes the lock's
     * password, and with a theme applied the security question page opens next.
     */
    @Test
    public void useTakesTheConfirmedPatternAsThePassword() throws Exception {
        // A theme has to be applied for this flow to end on SecureQuetionActivity, which is
        // asserted at the end.
        ThemeManager.applyTheme("applied-theme");
        LockDiyActivity activity = open(32, 64);
        final LockDiyEditor editor = activity.diyManager;
        activity.useBtn.performClick();
        // The test draws only after the stage reports state 2 following the use button.
        waitFor(() -> editor.getStage().getState() == 2);

        PatternLockView view = ((PatternLockElement) editor.currentElement).getPatternView();
        // The first drawing of dots 0, 1, 2, 5 stores nothing. The matching second drawing stores
        // the dot indices in order as "0125".
        LockElementsTest.draw(view, 0, 1, 2, 5);
        assertEquals("", PasswordUtils.getPassword());
        LockElementsTest.draw(view, 0, 1, 2, 5);
        assertEquals("0125", PasswordUtils.getPassword());
        // The lock type saved as current is the 32 the editor was opened with, and the activity
        // finishes after it starts the question page.
        assertEquals(32, DiyLauncher.getCurrentLockElementType());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureQuetionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The image lock editor: a tapped key asks for a picture, and a gallery photo cut on the shape
     * page becomes that key's picture; the lock is then saved.
     */
    @Test
    public void imageLockEditorPutsACutPhotoOnTheTappedKey() throws Exception {
        // Type 37 with content 74 gives an ImagePasswordLockElement, and action 1 is expected to
        // open LockPasswordPanel on it.
        LockDiyActivity activity = open(37, 74);
        final LockDiyEditor editor = activity.diyManager;
        editor.onAction(1);
        assertTrue(editor.currentAction instanceof LockPasswordPanel);
        ImagePasswordLockView keys = ((ImagePasswordLockElement) editor.currentElement).getLockLayout().getLockView();
        // Confirms that the key view is laid out inside the window before key index 3 is clicked.
        assertOnScreen(activity, keys);
        keys.items[3].imageView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = null;
        // Drains every started activity and keeps the last one as the picker; receiveResult then
        // routes the red photo to that request.
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            picker = next;
        }
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ToolbarControllerTest.redPhoto(activity)));

        // The photo result makes the editor start the shape cut page. That page is run and
        // applied, and its result goes back through the same shadow.
        Intent cut = shadow.getNextStartedActivity();
        ShapePhotoActivity page = Robolectric.buildActivity(ShapePhotoActivity.class, cut).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.apply).performClick();
        shadow.receiveResult(cut, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Bitmap key = keys.getItemBitmap(3);
        // A red centre pixel in key 3's bitmap shows that the cut photo became that key's picture.
        assertEquals(Color.RED, key.getPixel(key.getWidth() / 2, key.getHeight() / 2));
        waitFor(() -> editor.elementData != null);
        assertNotNull(editor.elementData);
    }

    /** The text lock's sentence tab lists the server's sentences; a tapped one labels the keys. */
    @Test
    public void textLockEditorLabelsTheKeysWithATappedServerSentence() throws Exception {
        LockDiyActivity activity = open(36, 144);
        final LockDiyEditor editor = activity.diyManager;
        // The text lock view must already be on screen before action 1 opens TextPasswordLockMenu.
        assertOnScreen(activity, ((TextPasswordElement) editor.currentElement).getLayout().getLockView());
        editor.onAction(1);
        final ListView sentences = ((TextPasswordLockMenu) editor.currentAction).sentenceList;
        // The sentence adapter fills from the content server, so its count is polled until it has
        // at least one row.
        waitFor(() -> sentences.getAdapter().getCount() > 0);
        sentences.getAdapter().getView(0, null, sentences).performClick();
        String[] keys = ((TextPasswordElement) editor.currentElement).getLayout().getLockView().getTexts();
        // Together the key texts carry the ten characters "Good morni" once the first sentence is
        // tapped.
        assertEquals("Good morni", String.join("", keys));
    }

    /** The pattern editor's property button opens its shape tab; a chosen shape masks every dot. */
    @Test
    public void patternPropertyMenuMasksTheDotsWithAChosenShape() throws Exception {
        LockDiyActivity activity = open(32, 64);
        final LockDiyEditor editor = activity.diyManager;
        // The property button opens MaskEditMenu, and its current tab holds the shape pager as the
        // first child of fl_container.
        activity.propertyBtn.performClick();
        assertTrue(editor.currentAction instanceof MaskEditMenu);
        View tab = ((TabHost) activity.getMenuContainer().getChildAt(0)).getCurrentView();
        ShearImageViewPager shapes = (ShearImageViewPager) ((ViewGroup) tab.findViewById(R.id.fl_container)).getChildAt(0);
        ((ViewGroup) shapes.getAdapter().instantiateItem(shapes, 0)).getChildAt(1).performClick();
        // Dot 8 is the sample checked: its mask path must equal the pager's SVG path at index 1,
        // the shape just clicked as child 1 of page 0.
        PatternLockView.PatternDot dot = ((PatternLockElement) editor.currentElement).getPatternView().dots[8];
        assertEquals(shapes.getSvgPath(1), dot.maskPath);
        assertNotNull(dot.maskShape);
    }
}
