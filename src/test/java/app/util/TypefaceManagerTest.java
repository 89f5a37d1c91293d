/*
 * Checks, against the stub content server, that a font the device lacks is fetched on request: the
 * manager's list is refreshed, font 1 is requested, and the test then finds the font file on disk
 * and a loaded typeface. Both steps report through callbacks, so each one is awaited by polling a
 * flag while the main looper is drained.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TypefaceManagerTest {

    /**
     * The server is started once for the whole class, before the manager sends any request to it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        ContentServer.start();
    }

    /**
     * Polls done until it turns true or 20 seconds of wall time pass; the final assert makes a
     * timeout fail the test instead of hanging it.
     */
    public static void await(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.get() && System.currentTimeMillis() < end) {
            // Idling the main looper each round runs the callbacks posted to it, and the short
            // sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    /**
     * A font a theme needs: the list comes from the server, the font's zip is downloaded and
     * unpacked to its own path, and the font then loads.
     */
    @Test
    public void missingFontIsListedDownloadedUnpackedAndLoaded() throws Exception {
        // Clearing the singleton makes getInstance build a new manager for this test's application
        // instead of reusing one from an earlier test.
        TypefaceManager.instance = null;
        TypefaceManager manager = TypefaceManager.getInstance(RuntimeEnvironment.getApplication());
        final AtomicBoolean listed = new AtomicBoolean();
        manager.updateList(new TypefaceManager.UpdateListener() {
            @Override
            public void onUpdated() {
                listed.set(true);
            }
        });
        await(listed);
        // Once the list has arrived, font 1 is known but not yet on disk, so it must not count as
        // available.
        assertFalse(manager.isAvailable(1));

        final AtomicBoolean loaded = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();
        manager.requestFont(1, new TypefaceManager.TypefaceCallback() {
            @Override
            public void onLoaded(int typefaceId) {
                loaded.set(true);
            }

            @Override
            public void onProgress(int typefaceId, int progress) {
            }

            @Override
            public void onFailed(int typefaceId) {
                // Setting loaded as well lets await return at once, so the check on failed reports
                // the failure instead of a 20-second timeout.
                failed.set(true);
                loaded.set(true);
            }
        });
        await(loaded);
        assertFalse(failed.get());
        assertTrue(new File(TypefaceManager.getFontPath(1)).isFile());
        assertTrue(manager.isAvailable(1));
        assertNotNull(manager.getTypeface(1));
    }
}
