package e.k.a.b.b.rom;

import android.os.Build;

import com.yy.only.base.BaseApplication;

import java.util.Locale;

/**
 * Holds the accessibility task configuration of this phone's ROM: the shared base file and the
 * file named after the manufacturer, both read from the assets. The splash screen loads them off
 * the main thread, feedback in debug mode attaches them, and the main screen drops them on exit.
 */
public class RomTaskConfigManager {
    private static RomTaskConfigManager instance;

    public String basicConfig = "";
    public String romConfig = "";

    public static synchronized RomTaskConfigManager getInstance() {
        if (instance == null) {
            instance = new RomTaskConfigManager();
        }
        return instance;
    }

    public void loadConfigs() {
        basicConfig = VersionUtils.readAssetText(BaseApplication.getInstance(), "task_conf/basic.json");
        romConfig = VersionUtils.readAssetText(BaseApplication.getInstance(),
                "task_conf/" + Build.MANUFACTURER.toLowerCase(Locale.US) + ".json");
    }

    public String getDebugLog() {
        return "rom:" + Build.MANUFACTURER + " basic:" + basicConfig.length() + " replace:" + romConfig.length();
    }

    public void resetInstance() {
        synchronized (RomTaskConfigManager.class) {
            instance = null;
        }
    }
}
