package app.remote.api;

import com.duowan.mobile.netroid.Listener;

import java.util.Collections;

/**
 * POSTs one file as the multipart field "file"; the response text (the stored file's URL) goes
 * to the listener.
 */
public class FileUploadRequest extends MultipartRequest {

    public FileUploadRequest(String url, String filePath, Listener<String> listener) {
        super(url, null, Collections.singletonMap("file", filePath), listener);
    }
}
