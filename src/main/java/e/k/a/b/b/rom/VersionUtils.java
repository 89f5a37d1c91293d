package e.k.a.b.b.rom;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the task configuration files shipped in the app's assets.
 */
public class VersionUtils {

    /**
     * Returns the asset's text as UTF-8, or "" when the asset is missing or unreadable.
     */
    public static String readAssetText(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
