package com.yy.only.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.AdActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.diy.model.ThemePackageModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.ContentServer;

/**
 * The start, as the host runs it: the manifest's MAIN/LAUNCHER activity is launched, the
 * activities it starts are followed (results handed back, requested permissions granted as the
 * system's dialog does when the user allows them, the user agreement accepted, an app ad
 * closed), and the screen it reaches is reported: its class, the texts it shows, and a picture in target/start-screen.png.
 * The README's start command runs this class against the stub content server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void launcherReachesTheMainScreenWithItsTabsAndTheServersThemes() throws Exception {
        // Native graphics look up their java.nio classes once, on first buffer use: done here on the
        // main thread, not on an image thread that a cancelled load may interrupt (the host aborts).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Activity screen = launch();
        report(screen);

        assertTrue(screen instanceof MyActivity);
        MyActivity main = (MyActivity) screen;
        assertEquals("TAB_THEME", main.tabHost.getCurrentTabTag());
        assertEquals(5, main.tabIndexMap.size());
        BaseThemeListFragment themeList = main.getThemeListFragment();
        assertFalse(themeList.themes.isEmpty());
        String served = new String(Files.readAllBytes(Paths.get("stubs/data/themes.json")), StandardCharsets.UTF_8);
        for (ThemePackageModel theme : themeList.themes) {
            assertTrue(served.contains("\"themeId\": \"" + theme.getThemeID() + "\""));
        }
    }

    /** One started activity with the request it was started for (-1 for none). */
    static class Started {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Launches the launcher activity and follows it until the app settles; returns the top screen. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<Started> stack = new ArrayList<>();
        stack.add(new Started(start(intent), -1));
        Object answered = null;
        for (int step = 0; step < 150; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Activity top = stack.get(stack.size() - 1).controller.get();
            ShadowActivity shadow = shadowOf(top);

            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_user_agreement_ok) != null) {
                System.out.println("The user accepts: " + texts(dialog.getWindow().getDecorView()));
                dialog.findViewById(R.id.btn_user_agreement_ok).performClick();
            }
            // The user closes the app ad once its picture has come.
            if (top instanceof AdActivity && !top.isFinishing()
                    && ((AdActivity) top).loadingView.getVisibility() == View.GONE) {
                System.out.println("The user closes the app ad");
                ((CheckBox) top.findViewById(R.id.checkbox_download_main_package)).setChecked(false);
                top.findViewById(R.id.btn_download_app).performClick();
            }

            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null) {
                ActivityController<? extends Activity> controller = start(next.intent);
                if (controller != null) {
                    stack.add(new Started(controller, next.requestCode));
                }
            }
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                Started started = stack.get(i);
                Activity activity = started.controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                stack.remove(i);
                if (started.requestCode >= 0 && i > 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(stack.get(i - 1).controller.get()).callOnActivityResult(started.requestCode,
                            finished.getResultCode(), finished.getResultIntent());
                }
                started.controller.pause().stop().destroy();
            }
        }
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Starts the app's activity an intent names or resolves to, as the host does; null for another app's. */
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo.packageName.equals(app.getPackageName())) {
                    name = info.activityInfo.name;
                }
            }
            if (name == null) {
                System.out.println("Not in this app: " + intent);
                return null;
            }
        }
        System.out.println("Starts " + name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Prints the screen's class and texts and writes its picture to target/start-screen.png. */
    static void report(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
