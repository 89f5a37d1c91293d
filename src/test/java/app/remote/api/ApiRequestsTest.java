/*
 * Two download tests run downloadFile against slowServer, whose first response stops after 64 KB
 * and waits on the release latch. That pause gives each test the chance to pause or cancel
 * mid-transfer, and each test creates a new latch before it starts. Callbacks are collected by
 * Recorder, and await runs the main looper while polling its flags. rangeAsked is static and
 * shared across tests, and the first request whose Range starts past zero sets it to true.
 */
package app.remote.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.net.http.client.JsonCallback;
import stub.server.ContentServer;

/**
 * ApiRequests over real HTTP on loopback: the content server, and a server of its own that can
 * hold a download half way.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * Filled with i * 31 truncated to a byte, so the final array comparison checks content and not
     * just length.
     */
    private static final byte[] BODY = new byte[256 * 1024];
    private static HttpServer slowServer;
    /**
     * The handler blocks on this latch after its first 64 KB, and counting it down lets a held
     * response finish.
     */
    private static CountDownLatch release;
    /**
     * Because of compareAndSet(false, from > 0), the flag can only go from false to true, never
     * back.
     */
    private static final AtomicBoolean rangeAsked = new AtomicBoolean();

    /** Serves BODY: a first answer stops after 64 KB until released; a Range request gets the rest at once. */
    @BeforeClass
    public static void startServers() throws IOException {
        ContentServer.start();
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
        // Port 0 picks a free loopback port. The cached thread pool lets a ranged request be
        // served while an earlier request is still blocked on the latch.
        slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowServer.setExecutor(Executors.newCachedThreadPool());
        slowServer.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the digits between '=' and '-'. For example, "bytes=65536-" gives from 65536,
            // and the reply is then a 206 with length 262144 - 65536 = 196608.
            int from = range == null ? 0 : Integer.parseInt(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
            rangeAsked.compareAndSet(false, from > 0);
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A request from byte 0 writes bytes 0 to 65535 and waits for release. A ranged
                // request sets part to the full length, so it writes from its start to the end
                // without waiting.
                int part = from == 0 ? 64 * 1024 : BODY.length;
                out.write(BODY, from, part - from);
                out.flush();
                if (part < BODY.length) {
                    release.await();
                    out.write(BODY, part, BODY.length - part);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        slowServer.start();
    }

    @AfterClass
    public static void stopServer() {
        slowServer.stop(0);
    }

    /**
     * Same polling as in the other test classes: 20 seconds at most, idling the main looper every
     * 10 ms, and failing if done is still false.
     */
    private static void await(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    @Test
    public void themeTypesArriveFromTheServerOnTheMainThread() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // One-element arrays let the anonymous callback pass its results out to the test method.
        final List<?>[] types = new List<?>[1];
        final Thread[] thread = new Thread[1];
        ApiRequests.requestThemeTypes(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                types[0] = ApiRequests.parseThemeTypes(response);
                thread[0] = Thread.currentThread();
            }

            @Override
            public void onFinish() {
                done.set(true);
            }
        });
        await(done);
        // onSuccess must have run on the main looper's thread, and the content server's theme
        // types must parse into 3 entries.
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals(3, types[0].size());
    }

    /**
     * onProgressChange asserts that the reported file size is always the whole body and that the
     * downloaded count never goes down, even across a pause and resume.
     */
    private static class Recorder extends JsonCallback<Void> {
        final AtomicBoolean progressed = new AtomicBoolean();
        final AtomicBoolean finished = new AtomicBoolean();
        final AtomicLong lastDownloaded = new AtomicLong();
        boolean succeeded;
        boolean failed;

        @Override
        public void onProgressChange(long fileSize, long downloadedSize) {
            assertEquals(BODY.length, fileSize);
            assertTrue(downloadedSize >= lastDownloaded.get());
            lastDownloaded.set(downloadedSize);
            progressed.set(true);
        }

        @Override
        public void onSuccess(Void response) {
            succeeded = true;
        }

        @Override
        public void onError(NetroidError error) {
            failed = true;
        }

        @Override
        public void onFinish() {
            finished.set(true);
        }
    }

    @Test
    public void aPausedDownloadResumesWhereItStoppedAndCompletesTheFile() throws Exception {
        release = new CountDownLatch(1);
        File file = new File(Files.createTempDirectory("dl").toFile(), "a.bin");
        Recorder recorder = new Recorder();
        FileDownloader.DownloadController controller = ApiRequests.downloadFile(file.getPath(),
                "http://127.0.0.1:" + slowServer.getAddress().getPort() + "/file", recorder);
        // Progress shows the first bytes arrived while the server holds the rest. The test then
        // pauses, releases the held response and resumes, and the resume must issue a Range
        // request.
        await(recorder.progressed);
        controller.pause();
        release.countDown();
        controller.resume();
        await(recorder.finished);
        assertTrue(recorder.succeeded && rangeAsked.get());
        // The last progress count equals the body length, and the file on disk must match BODY
        // byte for byte.
        assertEquals(BODY.length, recorder.lastDownloaded.get());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCancelledDownloadStopsAndLeavesNoFile() throws Exception {
        release = new CountDownLatch(1);
        File file = new File(Files.createTempDirectory("dl").toFile(), "b.bin");
        Recorder recorder = new Recorder();
        FileDownloader.DownloadController controller = ApiRequests.downloadFile(file.getPath(),
                "http://127.0.0.1:" + slowServer.getAddress().getPort() + "/file", recorder);
        await(recorder.progressed);
        // The cancel comes while the server is still blocked, and releasing the latch afterwards
        // lets the server's handler thread finish.
        controller.cancel();
        release.countDown();
        await(recorder.finished);
        // A cancel must end with onFinish but neither onSuccess nor onError, leave the controller
        // not running, and remove both the target file and its .tmp sibling.
        assertFalse(recorder.succeeded || recorder.failed);
        assertFalse(controller.isRunning());
        assertFalse(file.exists() || new File(file.getPath() + ".tmp").exists());
    }
}
