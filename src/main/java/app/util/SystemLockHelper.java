package app.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.yy.only.base.R;
import com.yy.only.base.activity.MaskActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemLockHelper {
    /**
     * A null activity does nothing. The settings open with the hint on how to turn the system lock
     * off. Any failure, such as no activity handling the intent, is logged and swallowed.
     */
    public static void openDevSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            List<String> opened = new ArrayList<String>();
            opened.add(activity.getString(R.string.miui_close_systemlock_title));
            opened.add(activity.getString(R.string.miui_close_systemlock_summary));
            MaskActivity.launchMask(activity, opened.get(0), opened.get(1), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
