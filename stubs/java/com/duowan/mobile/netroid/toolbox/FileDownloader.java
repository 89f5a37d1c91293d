package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

/**
 * Stands in for Netroid's FileDownloader (com.duowan.mobile.netroid.toolbox, not served):
 * downloads a URL into a file through a RequestQueue, at most parallelTaskCount at a time, the
 * others waiting in turn. The bytes go to "file.tmp", which becomes the file when complete; a
 * paused download goes on from there with a Range request. Each download's DownloadController
 * pauses, resumes or cancels it.
 */
public class FileDownloader {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final RequestQueue queue;
    private final int parallelTaskCount;
    private final LinkedList<DownloadController> tasks = new LinkedList<DownloadController>();

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.parallelTaskCount = parallelTaskCount;
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        synchronized (this) {
            tasks.add(controller);
            schedule();
        }
        return controller;
    }

    private void schedule() {
        int active = 0;
        for (DownloadController c : tasks) {
            if (c.request != null) {
                active++;
            }
        }
        for (DownloadController c : tasks) {
            if (active >= parallelTaskCount) {
                break;
            }
            if (c.status == DownloadController.WAITING && c.request == null) {
                c.status = DownloadController.RUNNING;
                c.request = new DownloadRequest(c);
                queue.add(c.request);
                active++;
            }
        }
    }

    public class DownloadController {
        static final int WAITING = 0;
        static final int RUNNING = 1;
        static final int PAUSED = 2;
        static final int DONE = 3;

        private final String storeFilePath;
        private final String url;
        private final Listener<Void> listener;
        private int status = WAITING;
        private DownloadRequest request;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            this.storeFilePath = storeFilePath;
            this.url = url;
            this.listener = listener;
        }

        /** Waiting for its turn or downloading. */
        public boolean isRunning() {
            synchronized (FileDownloader.this) {
                return status == WAITING || status == RUNNING;
            }
        }

        public void pause() {
            synchronized (FileDownloader.this) {
                if (status == WAITING || status == RUNNING) {
                    status = PAUSED;
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        }

        public void resume() {
            synchronized (FileDownloader.this) {
                if (status == PAUSED) {
                    status = WAITING;
                    schedule();
                }
            }
        }

        /** Stops the download for good and deletes what it wrote; the listener hears onFinish. */
        public void cancel() {
            synchronized (FileDownloader.this) {
                if (status == DONE) {
                    return;
                }
                status = DONE;
                tasks.remove(this);
                if (request != null) {
                    request.cancel();
                    return;
                }
                new File(storeFilePath + ".tmp").delete();
                schedule();
            }
            Request.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }

    private class DownloadRequest extends Request<Void> {
        private final DownloadController controller;

        DownloadRequest(DownloadController controller) {
            super(controller.url, controller.listener);
            this.controller = controller;
        }

        @Override
        protected Void execute() throws IOException, NetroidError {
            File target = new File(controller.storeFilePath);
            File temp = new File(controller.storeFilePath + ".tmp");
            long done = temp.length();
            // Not kept alive, so a cancelled transfer's connection closes without reading the rest.
            addHeader("Connection", "close");
            if (done > 0) {
                addHeader("Range", "bytes=" + done + "-");
            }
            HttpURLConnection conn = openConnection();
            try {
                checkStatus(conn);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                final long total = length < 0 ? -1 : done + length;
                File dir = target.getAbsoluteFile().getParentFile();
                dir.mkdirs();
                if (length > 0 && dir.getUsableSpace() < length) {
                    throw new NoSpaceLeftError(new IOException("No space left on device: " + dir));
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(temp, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1 && !isCanceled()) {
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            String message = String.valueOf(e.getMessage());
                            if (message.contains("ENOSPC") || message.contains("No space")) {
                                throw new NoSpaceLeftError(e);
                            }
                            throw e;
                        }
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= PROGRESS_INTERVAL_MS || done == total) {
                            lastPost = now;
                            postProgress(total, done);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (isCanceled()) {
                    return null;
                }
                if (total >= 0 && done < total) {
                    throw new NetroidError("download ended at " + done + " of " + total + " bytes: " + getUrl());
                }
                if (!temp.renameTo(target)) {
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("can't move " + temp + " to " + target);
                    }
                }
                return null;
            } finally {
                conn.disconnect();
            }
        }

        private void postProgress(final long total, final long done) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled()) {
                        listener.onProgressChange(total, done);
                    }
                }
            });
        }

        @Override
        protected Void parseResponse(HttpURLConnection connection) {
            return null;
        }

        @Override
        protected void finish() {
            boolean ended;
            synchronized (FileDownloader.this) {
                if (controller.request == this) {
                    controller.request = null;
                }
                ended = !isCanceled() || controller.status == DownloadController.DONE;
                if (!isCanceled()) {
                    controller.status = DownloadController.DONE;
                    tasks.remove(controller);
                } else if (ended) {
                    new File(controller.storeFilePath + ".tmp").delete();
                }
                schedule();
            }
            if (ended) {
                listener.onFinish();
            }
        }
    }
}
