/*
 * Receives download events for one typeface archive and relays them to TypefaceManager: progress
 * is written into the matching entry and pushed to its callbacks, a failure goes to notifyError,
 * and success hands the archive path to UnzipTask, which finishes the job.
 */
package app.util;

import com.duowan.mobile.netroid.NetroidError;

import java.util.ArrayList;

import app.net.http.client.JsonCallback;

public class FontDownloadCallback extends JsonCallback<Void> {
    public final TypefaceManager manager;
    public final int typefaceId;
    public final String localPath;

    public FontDownloadCallback(TypefaceManager manager, int typefaceId, String localPath) {
        this.manager = manager;
        this.typefaceId = typefaceId;
        this.localPath = localPath;
    }

    @Override
    public void onSuccess(Void response) {
        UnzipTask task = new UnzipTask(FontDownloadCallback.this);
        task.execute(localPath);
    }

    @Override
    public void onError(NetroidError error) {
        manager.notifyError(typefaceId);
    }

    @Override
    public void onProgressChange(long fileSize, long downloadedSize) {
        int idx = manager.findIndexById(typefaceId);
        if (idx != -1) {
            // Float division avoids integer truncation to 0, so 512 of 1024 bytes gives 50. A zero
            // fileSize gives Infinity, which is clamped to 95, or NaN when nothing is downloaded,
            // which casts to 0.
            int progress = (int) ((float) downloadedSize / fileSize * 100f);
            // The last 5% are left for unpacking
            if (progress >= 95) {
                progress = 95;
            }
            manager.allList.get(idx).progress = progress;
            // The callback list is copied so a listener may register or unregister while being
            // notified.
            ArrayList<TypefaceManager.TypefaceCallback> listeners = new ArrayList<TypefaceManager.TypefaceCallback>();
            listeners.addAll(manager.allList.get(idx).callbacks);
            for (TypefaceManager.TypefaceCallback listener : listeners) {
                listener.onProgress(typefaceId, progress);
            }
        }
    }
}
