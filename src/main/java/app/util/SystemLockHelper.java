package app.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.yy.only.base.R;

import java.util.ArrayList;
import java.util.List;

public class SystemLockHelper {
    /**
     * A null activity does nothing. Any failure, such as no activity handling the intent, is
     * logged and swallowed.
     */
    public static void openDevSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            activity.startActivity(intent);
            List<String> opened = new ArrayList<String>();
            opened.add(activity.getString(R.string.miui_close_systemlock_title));
            opened.add(activity.getString(R.string.miui_close_systemlock_summary));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
