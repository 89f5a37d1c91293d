/*
 * Prepares a multipart/form-data body up front as byte arrays, so that file contents are never
 * held in memory: each file gets a head of text written before it, and one tail closes the body.
 * writeBody streams every file between its head and the next part, and getBodyLength sums the
 * arrays and the current file sizes. The files must therefore keep their size between construction
 * and sending, or the declared length will not match.
 */
package app.remote.api;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.http.upload.UploadProgressListener;

/**
 * POSTs form fields and files (field name to file path) as multipart/form-data; the response is
 * read as text. The progress listener hears the bytes sent, on the sending thread.
 */
public class MultipartRequest extends Request<String> {

    /**
     * One boundary per request, used both in the content type and in every part delimiter.
     */
    private final String boundary = "----Boundary" + Long.toHexString(System.nanoTime());
    /**
     * heads.get(i) is written right before files.get(i); both lists are filled together, so they
     * keep the same length and order.
     */
    private final List<byte[]> heads = new ArrayList<byte[]>();
    private final List<File> files = new ArrayList<File>();
    private final byte[] tail;
    private UploadProgressListener progressListener;

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> filePaths,
            Listener<String> listener) {
        super(url, listener);
        // Plain fields go into the builder first, so they end up at the start of the first file's
        // head or, with no files, in the tail.
        StringBuilder fields = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                fields.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                        .append(param.getValue()).append("\r\n");
            }
        }
        if (filePaths != null) {
            for (Map.Entry<String, String> path : filePaths.entrySet()) {
                File file = new File(path.getValue());
                fields.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(path.getKey())
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                heads.add(fields.toString().getBytes(StandardCharsets.UTF_8));
                files.add(file);
                // After a head is stored, the builder restarts with CRLF, which ends that file's
                // content in the next head or the tail; with files A and B, heads are fields plus
                // A's header, then CRLF plus B's header, and the tail is CRLF plus the closing
                // delimiter.
                fields.setLength(0);
                fields.append("\r\n");
            }
        }
        // With no files the builder still holds every field, so the tail alone is the whole body.
        fields.append("--").append(boundary).append("--\r\n");
        tail = fields.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void setProgressListener(UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    protected long getBodyLength() {
        // File.length() is 0 for a file that does not exist, so such a file adds only its head.
        long length = tail.length;
        for (int i = 0; i < files.size(); i++) {
            length += heads.get(i).length + files.get(i).length();
        }
        return length;
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        long length = getBodyLength();
        long position = 0;
        byte[] buffer = new byte[32 * 1024];
        for (int i = 0; i < files.size(); i++) {
            out.write(heads.get(i));
            position += heads.get(i).length;
            InputStream in = new FileInputStream(files.get(i));
            try {
                int n;
                // The cancel check comes before each read, so copying stops within one 32 KB
                // buffer of a cancel.
                while (!isCanceled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    position += n;
                    if (progressListener != null) {
                        // Head bytes count toward position; with a 100-byte head, a 64 KB file
                        // read in full buffers and a 40-byte tail, the reports are 32868, 65636
                        // and then 65676 after the tail.
                        progressListener.onProgress(position, length);
                    }
                }
            } finally {
                in.close();
            }
        }
        out.write(tail);
        // This final report comes after the tail, so a listener sees completion even when no file
        // bytes were written.
        if (progressListener != null) {
            progressListener.onProgress(length, length);
        }
    }

    @Override
    protected String parseResponse(HttpURLConnection connection) throws IOException, NetroidError {
        // The whole response is read into memory and decoded with the charset that charsetOf gives
        // for the connection.
        return new String(readAll(connection.getInputStream()), charsetOf(connection));
    }
}
