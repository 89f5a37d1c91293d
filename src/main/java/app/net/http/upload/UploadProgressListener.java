package app.net.http.upload;

/**
 * Hears how far an upload's body has been sent: position bytes of length.
 */
public interface UploadProgressListener {

    void onProgress(long position, long length);
}
