package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.ad.model.AppModel;

import app.install.AppInstallManager;
import app.util.FilePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /** The server's app list is empty, so the app to install comes with the intent. */
    @Test
    public void theAppToInstallIsDownloadedFromTheServer() throws Exception {
        ContentServer.start();
        AppModel app = new AppModel();
        app.setPackageName("com.example.fun");
        app.setAppName("Fun");
        app.setAppDownloadUrl(ContentServer.LOCK_HOST + "/files/themes/ink.zip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class)
                .putExtra("KEY_INSTALL_APPMODEL", app);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();

        for (int i = 0; i < 300 && AppInstallManager.getInstance().getStatus(app) != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, AppInstallManager.getInstance().getStatus(app));
        assertEquals(new File("stubs/data/themes/ink.zip").length(),
                new File(FilePaths.getAppApkPath("com.example.fun")).length());
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
