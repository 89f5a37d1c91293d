/*
 * Checks the feedback screen against ContentServer. An empty submission is refused with a toast
 * and keeps the screen open. A filled one finishes the screen and must appear in the server's
 * stored feedback. storedFeedbackContains polls the server's storage directory on disk for a post
 * whose fields file holds the submitted text.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.yy.only.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void refusesAnEmptyFeedbackAndSendsAFilledOneToTheServer() throws Exception {
        ContentServer.start();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The title bar is checked first to confirm that the feedback layout was inflated.
        assertEquals(activity.getString(R.string.feed_back),
                ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());

        activity.findViewById(R.id.submit).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.input_your_add_content), ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes the text unique per run, so a post left in the store by an
        // earlier run cannot satisfy the check.
        String problem = "The lock screen stays dark " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.problem_edittext)).setText(problem);
        ((EditText) activity.findViewById(R.id.qq_edittext)).setText("12345");
        activity.findViewById(R.id.submit).performClick();
        // The screen finishes on the click itself. The upload may still be in flight, which is why
        // the store is polled.
        assertTrue(activity.isFinishing());
        assertTrue(storedFeedbackContains(problem));
    }

    static boolean storedFeedbackContains(String text) throws Exception {
        // Tries 100 times with 50 ms sleeps, about 5 seconds. listFiles returns null while the
        // directory does not exist yet, and that case just waits. Each post is a directory whose
        // fields.json is read as UTF-8 and searched for the text.
        for (int i = 0; i < 100; i++) {
            File[] posts = new File("target/stub-store/feedback").listFiles();
            if (posts != null) {
                for (File post : posts) {
                    File fields = new File(post, "fields.json");
                    if (fields.exists() && new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8).contains(text)) {
                        return true;
                    }
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
