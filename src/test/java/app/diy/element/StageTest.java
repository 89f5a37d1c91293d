package app.diy.element;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.yy.only.diy.model.BackgroundElementModel;
import com.yy.only.diy.model.StageModel;

import org.junit.Rule;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;

import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.DiskImageStorage;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A theme saved from the editor's stage (its images through the cache, the stage as JSON)
     * reopens with the same elements, texts, images and places.
     */
    @Test
    public void savedStageReopensWithItsElements() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = folder.getRoot().getPath();
        Stage stage = new Stage(context, 1080, 1920);
        BackgroundElement background = new BackgroundElement(context);
        background.setImage(Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888));
        stage.addElement(background);
        TextElement text = new TextElement(context);
        text.setText("hello");
        stage.addElement(text);
        text.getElementView().setOffsetX(100);
        StickyImageElement sticker = new StickyImageElement(context);
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        stage.addElement(sticker);
        sticker.setPlainImage(image, false);

        Stage reopened = saveAndReopen(stage, dir);
        assertEquals(4, reopened.getElements().size());
        TextElement reopenedText = (TextElement) reopened.findElementByType(2);
        assertEquals("hello", reopenedText.getText());
        assertEquals(100, reopenedText.getElementView().getOffsetX());
        StickyImageElement reopenedSticker = (StickyImageElement) reopened.findElementByType(16);
        assertEquals(Color.RED, reopenedSticker.bitmap.getPixel(20, 20));
    }

    /**
     * A photo background (type 2) keeps its type when the saved theme is reopened and saved
     * again, instead of being saved back as a plain background (type 0).
     */
    @Test
    public void reopenedThemeSavesItsBackgroundTypeAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = folder.getRoot().getPath();
        Stage stage = new Stage(context, 1080, 1920);
        BackgroundElement background = new BackgroundElement(context);
        background.setImage(Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888));
        background.backgroundType = 2;
        stage.addElement(background);

        Stage reopened = saveAndReopen(stage, dir);
        StageModel resaved = (StageModel) reopened.save(
                new BitmapCache2(new DiskImageStorage(dir)), new HashSet<Integer>());
        assertEquals(2, ((BackgroundElementModel) resaved.getElementModelByType(8)).getBackgroundType());
    }

    /**
     * A sticker saved while small and then enlarged saves its original 40x40 image again, not
     * the 20x20 copy made for the first save (which would reopen blurry).
     */
    @Test
    public void stickerEnlargedAfterSaveKeepsItsFullImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = folder.getRoot().getPath();
        Stage stage = new Stage(context, 1080, 1920);
        StickyImageElement sticker = new StickyImageElement(context);
        stage.addElement(sticker);
        sticker.setPlainImage(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), false);
        BitmapCache2 cache = new BitmapCache2(new DiskImageStorage(dir));
        sticker.setSize(20, 20);
        stage.save(cache, new HashSet<Integer>());
        sticker.setSize(200, 200);
        StageModel saved = (StageModel) stage.save(cache, new HashSet<Integer>());
        cache.saveAll();

        Stage reopened = new Stage(context, 1080, 1920);
        reopened.restoreFromModel(saved, new BitmapLoader(dir));
        StickyImageElement reopenedSticker = (StickyImageElement) reopened.findElementByType(16);
        assertEquals(40, reopenedSticker.bitmap.getWidth());
    }

    /** Saves the stage's images and stage.json into dir, then opens a new stage from that file. */
    private static Stage saveAndReopen(Stage stage, String dir) throws Exception {
        BitmapCache2 cache = new BitmapCache2(new DiskImageStorage(dir));
        StageModel saved = (StageModel) stage.save(cache, new HashSet<Integer>());
        cache.saveAll();
        String json = new File(dir, "stage.json").getPath();
        saved.toFile(json);

        Stage reopened = new Stage(RuntimeEnvironment.getApplication(), 1080, 1920);
        reopened.restoreFromModel(StageModel.fromFile(json), new BitmapLoader(dir));
        return reopened;
    }
}
