/*
 * Plain JUnit tests of saving and reading a StageModel file, with no Robolectric runner. A stage
 * holds a background, a pattern lock and a text slide lock, with their class names in the same
 * order and a typeface id set. The test writes it with toFile, reads it back with fromFile, and
 * finds each model again by its type code. A file that is not JSON, or a file that does not exist,
 * reads back as null.
 */
package com.yy.only.diy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

public class StageModelTest {
    /**
     * A new temporary directory is made for each test and removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A saved stage reads back with each element model as its own class, in z-order, so the
     * stage can rebuild its elements from the type codes; an installed theme's lock is found.
     */
    @Test
    public void stageFileReadsBackEveryElementAsItsOwnModel() throws Exception {
        BackgroundElementModel background = new BackgroundElementModel();
        background.setImagePath("bg.png");
        // After setPx the width reads back 1080 px from getTotalPx on the read stage.
        LengthModel width = new LengthModel(0, 1080);
        width.setPx(1080);
        background.setWidth(width);
        PatternLockElementModel pattern = new PatternLockElementModel();
        pattern.setPassword("0124");
        pattern.setElementId(3);
        TextSlideLockElementModel slide = new TextSlideLockElementModel();
        slide.setText("slide");

        LinkedList<ElementModel> models = new LinkedList<ElementModel>(Arrays.asList(background, pattern, slide));
        // Class names are listed in the same order as the models, one per model, so each model can
        // be read back as its own class.
        ArrayList<String> classes = new ArrayList<String>();
        for (ElementModel m : models) {
            classes.add(m.getClass().getName());
        }
        StageModel stage = new StageModel();
        stage.setThemeID("theme1");
        stage.setModelClasses(classes);
        stage.setElementModels(models);
        stage.setTypefaceIndexSet(new HashSet<Integer>(Arrays.asList(0, 5)));
        String path = new File(folder.getRoot(), "stage.json").getPath();
        assertTrue(stage.toFile(path));

        StageModel read = StageModel.fromFile(path);
        assertEquals("theme1", read.getThemeID());
        assertEquals(3, read.getElementModels().size());
        // By this test's asserts, type 8 finds the background, type 4 the text slide and type 32
        // the pattern lock.
        assertEquals("bg.png", ((BackgroundElementModel) read.getElementModelByType(8)).getImagePath());
        assertEquals(1080f, read.getElementModelByType(8).getWidth().getTotalPx(), 0.01f);
        assertEquals("slide", ((TextSlideLockElementModel) read.getElementModelByType(4)).getText());
        // Of the two lock models, the pattern lock is returned, as its element id of 3 shows.
        LockElementModel lock = read.getLockElementModel();
        assertEquals(32, lock.getElementType());
        assertEquals(3, lock.getElementId());
        assertTrue(lock.hasPassword());
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 5)), read.getTypefaceIdsSet());
        // A type code that no saved model has gives false.
        assertFalse(read.hasType(133));
    }

    @Test
    public void unreadableStageFileGivesNoStage() throws Exception {
        File file = folder.newFile("broken.json");
        FileWriter writer = new FileWriter(file);
        writer.write("not json");
        writer.close();
        // Unreadable content and a missing path both give null rather than an exception.
        assertNull(StageModel.fromFile(file.getPath()));
        assertNull(StageModel.fromFile(new File(folder.getRoot(), "missing.json").getPath()));
    }
}
