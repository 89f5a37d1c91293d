/*
 * Drives the splash activity through several ways into the app: the user agreement's privacy link,
 * a new user's first start with the server's app ad, a shared theme file opened with the app, and
 * two editor intents from other apps. Each start-up test grants the storage and phone permissions
 * and sets the agreement-popup preference to false before it builds the splash. The host starts no
 * activity: each test takes the intent the previous screen started and builds the next activity
 * from it, while await moves the main looper's clock and waits.
 */
package com.yy.only.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.AdActivity;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.WebViewActivity;
import com.yy.only.base.fragment.ThemeViewPagerFragment;
import com.yy.only.base.config.ConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.install.AppInstallManager;
import app.session.manager.SessionManager;
import app.theme.PreferenceHelper;
import app.theme.install.ThemeInstallerTest;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.FileUtils2;
import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAppAdTest {

    /**
     * The stub server is started once for the class, before any splash asks it for its config or
     * ads.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        ContentServer.start();
    }

    /** Waits for done, moving the host's clock on by step ms each round. */
    public static void await(BooleanSupplier done, long step) throws InterruptedException {
        // idleFor moves the looper's clock forward by step, so delayed posts such as timers fire;
        // a step of 0 only runs what is already due. After 20 seconds of wall time the loop stops
        // and the assert fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theUserAgreementsPrivacyLinkOpensThePolicyPage() {
        // No preference is changed in this test, and it reads agreementDialog right after setup,
        // so the splash must have built that dialog by then.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = (TextView) splash.agreementDialog.findViewById(R.id.txt_user_agreement_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // Clicking the first clickable span in the agreement text must start the web view
        // activity, with the privacy policy URL from resources under KEY_URL.
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(splash.getString(R.string.privacy_policy_url), page.getStringExtra("KEY_URL"));
    }

    /**
     * With ads on in the server's config, the splash ad has none to give, so a new user gets the
     * server's app ad with its picture; closing it downloads the app and opens the main screen.
     */
    @Test
    public void newUserGetsTheServersAppAdThenTheMainScreen() throws Exception {
        // The permissions are granted before the splash is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Written before the splash is built.
        PreferenceHelper.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        // The ad path this test follows is the one for a new user.
        DeviceUtils.setNewUserFlag(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The config comes before the splash's second is up.
        await(() -> ConfigManager.getInstance().isAdSplashEnable(), 0);
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null, 100);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        // The ad activity is built from the intent the splash started, so any extras the splash
        // put on it reach the ad.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        // The package must match the app the stub server's ad names.
        assertEquals("com.example.fun", ad.adModel.getAppModel().getPackageName());
        // Picasso's background dispatcher waits on the host's clock too.
        await(() -> ad.loadingView.getVisibility() == View.GONE, 100);
        // The scale type is checked only once loading has ended and the picture is in place.
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) ad.findViewById(R.id.ad_image)).getScaleType());

        // Left checked, its box, which names the advertised app, downloads it.
        CheckBox box = (CheckBox) ad.findViewById(R.id.checkbox_download_main_package);
        // The box's label names the advertised app, Fun.
        assertEquals("Also download Fun", box.getText().toString());
        assertTrue(box.isChecked());
        // The click must open the main screen and, since the box is checked, start the app's
        // download; the test then waits for status 2 and compares the saved APK's length with the
        // stub's file.
        ad.findViewById(R.id.btn_download_app).performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        await(() -> AppInstallManager.getInstance().getStatus(ad.adModel.getAppModel()) == 2, 100);
        assertEquals(new File("stubs/data/apps/com.example.fun.apk").length(),
                new File(FilePaths.getAppApkPath("com.example.fun")).length());
    }

    /** A theme file shared from another phone and opened with the app is installed and shown among the own themes. */
    @Test
    public void aThemeFileOpenedWithTheAppIsInstalledAndShownInMyThemes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PreferenceHelper.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        // This time the user is not new, and the cleared SessionManager singleton is rebuilt for
        // this test.
        DeviceUtils.setNewUserFlag(false);
        SessionManager.instance = null;
        // The shared file: a folder with the theme's model, snapshot and package.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share/gift");
        // The folder holds gift.zip from ThemeInstallerTest.makePackage, a model.json naming theme
        // gift, and a 108 by 192 JPEG snapshot; it is then zipped into gift-theme.zip beside the
        // folder.
        folder.mkdirs();
        Files.copy(Paths.get(ThemeInstallerTest.makePackage("gift")), new File(folder, "gift.zip").toPath());
        Files.write(new File(folder, "model.json").toPath(), "{\"mThemeID\": \"gift\"}".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "snapshot.jpg"))) {
            Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File shared = new File(folder.getParentFile(), "gift-theme.zip");
        // zipFiles must report success, so a failed zip stops the test here rather than later at
        // the missing theme.
        assertTrue(FileUtils2.zipFiles(folder.getPath(), shared.getPath(), true));

        // The shared file reaches the splash as a VIEW intent with a zip MIME type, the way
        // another app would open it with this one.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/zip");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null, 100);
        MyActivity my = Robolectric.buildActivity(MyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The pager fragment is awaited by its tag; its current page must then be the gift theme.
        await(() -> my.getSupportFragmentManager().findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG") != null, 100);
        ThemeViewPagerFragment pager = (ThemeViewPagerFragment) my.getSupportFragmentManager()
                .findFragmentByTag("THEME_VIEW_PAGER_FRAGMENT_TAG");
        assertEquals("gift", pager.themePackages.get(pager.getCurrentPosition()).getThemeID());
    }

    /** Another app's "make a theme" intent skips the splash ad and opens the editor on a new theme. */
    @Test
    public void aDiyIntentFromAnotherAppOpensTheEditorOnANewTheme() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PreferenceHelper.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        // The DIY action carries no extras here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent("com.yy.only.action.DIY")).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null, 100);
        MyActivity my = Robolectric.buildActivity(MyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // One idle runs what the main screen posted during setup, after which it should have
        // started the editor.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(my).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), editor.getComponent().getClassName());
        // With no theme id in the intent, the editor is opened with NEW_THEME_ID.
        assertEquals("NEW_THEME_ID", editor.getStringExtra("KEY_THEME_ID"));
    }

    /** Another app's "edit this theme" intent that brings no thumbnail still opens the editor on that theme. */
    @Test
    public void aDiyIntentWithoutAThumbnailStillOpensTheEditorOnTheTheme() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PreferenceHelper.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        // The intent passes the theme id and its local folder, but no thumbnail extra.
        Intent diy = new Intent("com.yy.only.action.DIY").putExtra("EXTRA_THEME_ID", "mine")
                .putExtra("EXTRA_THEME_LOCAL_PATH", FilePaths.getThemeDir("mine"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, diy).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null, 100);
        MyActivity my = Robolectric.buildActivity(MyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(my).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("mine", editor.getStringExtra("KEY_THEME_ID"));
    }
}
