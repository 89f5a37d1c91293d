/*
 * Walks the app list from the main screen: its button opens the list, which loads one app from the
 * stub server, shows the app's image, and downloads its APK from the row's button before asking
 * the system to install it. MoreScreensTest's helpers are called to take the started activity and
 * to wait on each condition.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.ad.model.AppModel;

import app.install.AppInstallManager;
import app.util.FilePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /** The main screen fetches the server's app list, each row with its image; its download button fetches the APK. */
    @Test
    public void anAppOfTheServersListShowsItsImageAndIsDownloadedFromItsButton() throws Exception {
        // This class starts the stub server inside the test, before the main screen is built.
        ContentServer.start();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.app_list_btn).performClick();
        final AppListActivity list = MoreScreensTest.started(my, AppListActivity.class);
        // Both the data and the list view must hold one entry: the first shows the fetch arrived,
        // the second that the row was laid out.
        MoreScreensTest.waitUntil(() -> list.apps.size() == 1 && list.appListView.getChildCount() == 1);
        AppModel app = list.apps.get(0);
        assertEquals("com.example.fun", app.getPackageName());
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        assertEquals(list.getString(R.string.fun_app),
                ((TextView) list.findViewById(R.id.title_bar_title)).getText().toString());
        View row = list.appListView.getChildAt(0);
        // A positive name width and an action button ending inside the row check the row's layout,
        // not just its content.
        assertTrue(row.findViewById(R.id.app_name).getWidth() > 0);
        assertTrue(row.findViewById(R.id.app_action).getRight() <= row.getWidth());
        ImageView image = (ImageView) row.findViewById(R.id.app_image);
        // The image arrives after the row is shown, so the test waits until a bitmap drawable is
        // set.
        MoreScreensTest.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        row.findViewById(R.id.app_action).performClick();
        // The test waits for status 2, then the saved APK's length must equal the stub's file.
        MoreScreensTest.waitUntil(() -> AppInstallManager.getInstance().getStatus(app) == 2);
        assertEquals(new File("stubs/data/apps/com.example.fun.apk").length(),
                new File(FilePaths.getAppApkPath("com.example.fun")).length());
        // After the download, the list starts the system's install action.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(list).getNextStartedActivity().getAction());

        // The title bar's back button shows and closes the list.
        list.findViewById(R.id.back).performClick();
        // The back button must be shown and its click must leave the list finishing.
        assertTrue(list.findViewById(R.id.back).isShown() && list.isFinishing());
    }
}
