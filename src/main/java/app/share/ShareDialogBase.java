/*
 * Holds the state of one share dialog for a theme or a wallpaper and turns each user choice into a
 * share or save action. Callers set context, dialog and the theme or wallpaper id through the
 * setters before calling show or any action. The send-to-app actions end in dismiss, which reports
 * a view event, closes a showing loading dialog and then the dialog itself. Text shares aim an
 * ACTION_SEND intent at one installed app. Theme shares pack the user's theme directory into an
 * archive under the cache dir and send it through a FileProvider URI, and the save methods copy an
 * image into the gallery.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.diy.ThemeExtraInfo;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.WallpaperModel;

import app.diy.element.Stage;
import app.install.ThemeManager;
import app.install.ToastHelper;
import app.report.ThemeEventReporter;
import app.theme.PreferenceHelper;
import app.ui.settings.LoadingDialog2;
import app.util.AlertDialogBuilder;
import app.util.BitmapUtils;
import app.util.BitmapLoader;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.ProviderAuthority;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * Share actions behind one dialog. context must be an Activity, since show casts it, and dialog
 * must be set before show or dismiss run. Every share action dismisses the dialog.
 */
public abstract class ShareDialogBase {
    /**
     * Must be an Activity, because show casts it; it also supplies resources, package queries and
     * startActivity for every action.
     */
    public Context context;
    /**
     * Shown by show and closed by dismiss, which also reports its view event against this dialog's
     * own context.
     */
    public Dialog dialog;
    /**
     * Optional; dismiss closes it only when it is non-null and currently showing.
     */
    public LoadingDialog2 loadingDialog;
    /**
     * Filled by setWallpaperModel and read by the wallpaper share and save actions.
     */
    public String wallpaperId;
    /**
     * Filled by setThemePackage; read by the theme shares, every event report and saveImage.
     */
    public String themeId;
    public DialogInterface.OnDismissListener dismissListener;
    public WallpaperModel wallpaperModel;
    public WeChatShare callback;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCallback(WeChatShare cb) {
        this.callback = cb;
    }

    /**
     * Only the theme ID is kept; the package model passed in is not stored.
     */
    public void setThemePackage(ThemePackageModel themeModel) {
        this.themeId = themeModel.getThemeID();
    }

    /**
     * Stores both the model and its id; the wallpaper actions read only wallpaperId.
     */
    public void setWallpaperModel(WallpaperModel model) {
        this.wallpaperModel = model;
        this.wallpaperId = model.getWallpaperId();
    }

    /**
     * A finishing Activity is skipped, so no dialog is attached to a window that is going away.
     */
    public void show() {
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sends the share text as plain text to the first resolved activity whose package starts with
     * the given prefix. If none matches, a toast says the app is not installed and nothing is
     * started or reported; dismiss runs either way.
     */
    public void shareToFacebook() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        String shareText = getShareText();
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        // MATCH_DEFAULT_ONLY keeps to activities in the default category, the ones an implicit
        // startActivity could launch.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean found = false;
        for (ResolveInfo info : resInfo) {
            // Prefix match, so any package name beginning with this string qualifies; setClassName
            // makes the intent explicit, so no chooser appears.
            if (info.activityInfo.packageName.startsWith("com.facebook.katana")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        if (found) {
            context.startActivity(intent);
            ThemeEventReporter.getInstance().reportShare(context, themeId,
                    context.getString(R.string.facebook));
        } else {
            ToastHelper.getInstance().showToast(context,
                    context.getString(R.string.app_not_install), 1);

        }

        dismiss();
    }

    /**
     * Same flow as shareToFacebook, differing only in the package prefix it looks for.
     */
    public void shareToTwitter() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        String shareText = getShareText();
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean found = false;
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        if (found) {
            context.startActivity(intent);
            ThemeEventReporter.getInstance().reportShare(context, themeId,
                    context.getString(R.string.facebook));
        } else {
            ToastHelper.getInstance().showToast(context,
                    context.getString(R.string.app_not_install), 1);

        }

        dismiss();

    }

    /**
     * Joins the promo text, one space, the store link prefix and this app's package name. For
     * example, text T, prefix L and package p.q give "T Lp.q", so the link ends in the package id.
     */
    public String getShareText() {
        return context.getString(R.string.share_text_for_international) + " "
                + context.getString(R.string.app_link_in_play)
                + BaseApplication.getInstance().getPackageName();
    }

    /**
     * Reports the view first, then closes the loading dialog, then the share dialog; dialog must
     * already be set or this throws.
     */
    public void dismiss() {
        ThemeEventReporter.getInstance().reportView(this.dialog.getContext(), themeId);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        dialog.dismiss();
    }

    public void shareToWeChatScene(int scene) {
        WeChatShareHelper.shareThemeById(context, scene, themeId, null);
        dismiss();
        // Only SCENE_SESSION maps to the friend label; every other scene value is reported as
        // timeline.
        String channel = scene == WeChatShareHelper.SCENE_SESSION ? context
                .getString(R.string.share_wechat_friend) : context
                .getString(R.string.share_wechat_timeline);
        ThemeEventReporter.getInstance().reportShare(context, themeId, channel);
    }

    public void shareToWeChat(int scene) {
        shareToWeChatScene(scene);
    }

    /**
     * Unlike the theme variant, this sends no share event before dismissing.
     */
    public void shareWallpaperToWeChat(int scene) {
        WeChatShareHelper.shareWallpaperId(context, scene, wallpaperId);
        dismiss();
    }

    /**
     * Shares the theme id and dismisses without reporting a share event.
     */
    public void shareToSocial() {
        QqShare.shareThemeToQq(context, themeId, null);

        dismiss();
    }

    public void shareToOther() {
        shareToSocial();
    }

    public void shareWallpaper() {
        QqShare.shareWallpaperToQq(context, wallpaperId);
        dismiss();
    }

    /**
     * Builds a shareable archive for themeId and opens the system chooser. It returns silently
     * when the theme or its stage model can't be loaded, and unlike the send-to-app actions it
     * leaves the dialog open.
     */
    public void shareTheme() {

        final String zippedFilePath;
        final String imagePath;
        final String destThemeDir;

        final String id = themeId;
        ThemeManager localThemeManager;
        ThemeModel themeModel;
        StageModel stageModel;

        localThemeManager = ThemeManager.getInstance();
        themeModel = localThemeManager.loadThemeById(themeId);

        if (themeModel == null) {
            return;
        }

        stageModel = themeModel.getStageModel();

        if (stageModel == null) {
            return;
        }

        ThemeExtraInfo extraInfo = new ThemeExtraInfo();
        // Copies the typeface id set into an int array in the set's iteration order; a null or
        // empty set leaves typefaceIds unset.
        Set<Integer> typeFaceSet = stageModel.getTypefaceIdsSet();
        if (typeFaceSet != null && !typeFaceSet.isEmpty()) {
            int[] typefaceIds = new int[typeFaceSet.size()];
            int index = 0;
            for (int id2 : typeFaceSet) {
                typefaceIds[index++] = id2;
            }
            extraInfo.typefaceIds = typefaceIds;
        }

        extraInfo.minVersion = stageModel.getMinVersion();
        extraInfo.hasLolPlugin = stageModel.hasType(134);
        final ThemePackageModel themePkgModel = new ThemePackageModel();
        themePkgModel.setThemeID(id);
        themePkgModel.setExtraInfo(extraInfo);

        // The staging dir cacheDir/<id> gets three entries: <id>.zip of the user's theme dir,
        // snapshot.jpg and model.json. For id 42 that is cache/42/42.zip, cache/42/snapshot.jpg
        // and cache/42/model.json.
        destThemeDir = FilePaths.getCacheDir() + "/" + id;
        File destFile3 = new File(destThemeDir);
        destFile3.delete();
        destFile3.mkdirs();
        zippedFilePath = destThemeDir + "/" + id + ".zip";

        FileUtils2.zipFiles(FilePaths.getUserThemeDir(id), zippedFilePath, true);

        imagePath = destThemeDir + "/snapshot.jpg";
        FileUtils.copyFile(FilePaths.getSnapshotPath(id), imagePath);

        // A failure while writing the JSON is only logged, so the archive is still built and sent,
        // possibly without a complete model.json.
        try {
            Gson gson = new Gson();
            String path = destThemeDir + "/" + "model.json";
            Type MODEL_TYPE = ThemePackageModel.class;
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(path));
            // The inner finally closes the writer even when serialization throws.
            try {
                gson.toJson(themePkgModel, MODEL_TYPE, jsonWriter);
                jsonWriter.flush();
            } finally {
                jsonWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pack the whole theme directory into a single .only archive
        String filePath = destThemeDir + ".only";
        // The archive sits beside the staging dir, not inside it: for id 42 it zips cache/42 into
        // cache/42.only.
        FileUtils2.zipFiles(destThemeDir, filePath, true);


        Intent intent = new Intent(Intent.ACTION_SEND);
        File themeFile = new File(filePath);
        // Wraps the archive in a content URI under the app's provider authority instead of
        // exposing a file path.
        final Uri uri = FileProvider.getUriForFile(context,
                ProviderAuthority.getProviderAuthority(context), themeFile);
        Log.i("ShareDialog", "send theme uri: " + uri.getPath());
        intent.setData(uri);
        // setType clears the data set just above, so receivers get the archive through
        // EXTRA_STREAM under the custom application/only type.
        intent.setType("application/only");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_send_theme_content)));

        ThemeEventReporter.getInstance().reportShare(context, themeId,
                context.getString(R.string.share_send_theme_content));

    }

    /**
     * Requires the theme to load locally, otherwise it toasts to download first. The install-first
     * prompt appears until its single button is pressed once. That press stores the flag and then
     * shares, and because the dialog is not cancelable it is the only way to dismiss it.
     */
    public void shareThemeAfterPrompt() {
        final String id = themeId;
        ThemeManager themeManager = ThemeManager.getInstance();
        ThemeModel themeModel = themeManager.loadThemeById(id);
        if (themeModel == null) {
            ToastHelper.getInstance().showResToast(context, R.string.share_down_first, 0);
            return;
        }
        if (!PreferenceHelper.getBoolean2("PREFERENCE_PROMPT_NEED_INSTALL_FIRST", false)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setMessage(context.getString(R.string.prompt_need_installapp_first));
            builder.setPositiveButton(context.getString(R.string.get_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceHelper.putBoolean("PREFERENCE_PROMPT_NEED_INSTALL_FIRST", true);
                    dialog.dismiss();
                    shareTheme();
                }
            });
            builder.setButtonCount(1);
            builder.setCancelable(false);
            builder.create().show();
        } else {
            shareTheme();
        }
    }

    /**
     * Reuses the cached render at getImageCachePath when present. Otherwise it renders the stage
     * with bitmaps from the theme dir, writes that cache file and then saves it. A toast appears
     * only when the gallery save succeeds, and any exception is only logged.
     */
    public void saveImage() {
        try {
            Context context = this.context;
            final String themeID = themeId;
            String imagePath = FilePaths.getImageCachePath(themeID);
            if (new File(imagePath).exists()) {
                if (DeviceUtils.saveImageToGallery(imagePath, context)) {
                    ToastHelper.getInstance().showToast(context,
                            context.getString(R.string.saved_to_album), Toast.LENGTH_SHORT);
                }
            } else {

                String themeDir = FilePaths.getThemeDir(themeID);
                BitmapLoader bitmapLoader = new BitmapLoader(themeDir);
                ThemeManager localThemeManager = ThemeManager.getInstance();
                ThemeModel themeModel = localThemeManager.loadThemeById(themeID);
                // When the theme can't be loaded, stageModel stays null and is passed to
                // renderElements as is.
                StageModel stageModel = null;
                if (themeModel != null) {
                    stageModel = themeModel.getStageModel();
                }
                Bitmap bitmap = Stage.renderElements(this.context, stageModel, bitmapLoader,
                        false);
                if (BitmapUtils.saveBitmap(bitmap, imagePath, true)) {
                    if (DeviceUtils.saveImageToGallery(imagePath, context)) {
                        ToastHelper.getInstance().showToast(context,
                                context.getString(R.string.saved_to_album), Toast.LENGTH_SHORT);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the wallpaper file at getWallpaperPath into the gallery, toasting only on success and
     * logging any exception.
     */
    public void saveWallpaper() {
        try {
            final Context context = this.context;
            ContentResolver cr = context.getContentResolver();
            if (DeviceUtils.saveImageToGallery(FilePaths.getWallpaperPath(wallpaperId), context)) {
                ToastHelper.getInstance().showToast(context,
                        context.getString(R.string.saved_to_album), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
