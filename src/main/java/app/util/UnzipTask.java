/*
 * Unpacks a downloaded typeface archive off the main thread, then on the main thread records the
 * result in TypefaceManager and notifies the entry's callbacks. FontDownloadCallback.onSuccess
 * starts it with the archive path as its only parameter.
 */
package app.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

public class UnzipTask extends AsyncTask<String, Void, String> {
    public final FontDownloadCallback owner;

    public UnzipTask(FontDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // The result is the id-based font path, or an empty string when the archive held anything
        // other than exactly one file.
        return TypefaceManager.unzipAndRename(params[0],
                TypefaceManager.getFontPath(owner.typefaceId));
    }

    @Override
    public void onPostExecute(String filePath) {
        if (TextUtils.isEmpty(filePath))
            owner.manager.notifyError(owner.typefaceId);
        else {
            int idx = owner.manager.findIndexById(owner.typefaceId);
            if (idx != -1) {
                owner.manager.allList.get(idx).info.author = filePath;
                owner.manager.allList.get(idx).loaded = false;
                owner.manager.allList.get(idx).request = null;
                owner.manager.scheduleSave();
                owner.manager.allList.get(idx).progress = 100;
                // Listeners get onProgress with the entry's size value and then onLoaded. The copy
                // lets them change the list while being called, and the list is cleared afterwards
                // so each fires once.
                ArrayList<TypefaceManager.TypefaceCallback> listeners = new ArrayList<TypefaceManager.TypefaceCallback>();
                listeners.addAll(owner.manager.allList.get(idx).callbacks);
                for (TypefaceManager.TypefaceCallback listener : listeners) {
                    listener.onProgress(owner.typefaceId, owner.manager.allList.get(idx).info.size);
                    listener.onLoaded(owner.typefaceId);
                }
                owner.manager.allList.get(idx).callbacks.clear();
            }
        }
    }
}
