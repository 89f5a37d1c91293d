/*
 * Builds and drives a centred share dialog for one wallpaper. The dialog state it uses (context,
 * dialog, wallpaperModel, wallpaperId, callback) is inherited from ShareDialogBase. The
 * constructor inflates the layout and binds views, then attaches one shared click listener. That
 * listener routes each button to a WeChat, Facebook, Twitter or generic share, to saving the
 * wallpaper, or to sending its image file through a system chooser. Actions that need the
 * wallpaper on disk first check the session's wallpaper collection; if it is not there, they
 * download it and continue from the download's Runnable.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.remote.api.ApiRequests;
import app.report.EventReporter;
import app.session.manager.SessionManager;
import app.util.FilePaths;
import app.util.FileUtils;
import app.util.LanguageUtil;
import app.util.ProviderAuthority;
import app.util.ScreenUtils;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.WallpaperModel;

import java.io.File;

public class ShareDialog2 extends ShareDialogBase {
    public View mainLayout;
    public View snapshotBtn;
    public View uploadBtn;
    public View uploadLayout;
    public View uploadProgressingLayout;
    public View uploadCompleteLayout;
    public View shareView;
    public View wechatTimelineBtn;
    public View wechatBtn;
    public View qzoneBtn;
    public View wechat2Btn;
    public View facebookBtn;
    public View twitterBtn;
    public View sendThemeBtn;
    public View closeBtn;
    public View phoneCaseBtn;
    public TextView shareTextView;

    /**
     * initViews must run before setClickListeners because the latter dereferences the button
     * fields the former fills; swapping them would throw a NullPointerException. clickListener is
     * already assigned at this point because field initializers run before the constructor body,
     * whatever their textual position.
     */
    public ShareDialog2(Context context) {
        this.context = context;

        initViews();
        setClickListeners();
    }

    /**
     * Dispatches by identity against the bound button fields. wechatBtn and wechat2Btn both share
     * to the session scene. The phone case path dismisses the dialog before notifying the
     * callback, then reports the click.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == wechatTimelineBtn) {
                shareWallpaperToWeChat(WeChatShareHelper.SCENE_TIMELINE);
            } else if (v == wechatBtn) {
                shareWallpaperToWeChat(WeChatShareHelper.SCENE_SESSION);
            } else if (v == qzoneBtn) {
                shareWallpaper();
            } else if (v == wechat2Btn) {
                shareWallpaperToWeChat(WeChatShareHelper.SCENE_SESSION);
            } else if (v == facebookBtn) {
                shareToFacebook();
            } else if (v == twitterBtn) {
                shareToTwitter();
            } else if (v == snapshotBtn) {
                // When the wallpaper is not stored locally, saveWallpaper is reached only through
                // the Runnable passed to the download request; otherwise it runs at once.
                if (!isThemeSavedLocally()) {
                    downloadThemeInBackground();
                } else {
                    saveWallpaper();
                }
            } else if (v == sendThemeBtn) {
                if (!isThemeSavedLocally()) {
                    shareImageInBackground();
                } else {
                    shareThemeImageFile();
                }
            } else if (v == closeBtn) {
                dismiss();
            } else if (v == phoneCaseBtn) {
                dismiss();
                notifyListener();
                EventReporter.reportDiyShareDialogClick();
            }
        }
    };

    /**
     * Only delegates to the base class and adds no behaviour of its own.
     */
    @Override
    public void setWallpaperModel(WallpaperModel model) {
        super.setWallpaperModel(model);
    }

    /**
     * Gates every action that needs the wallpaper file, by asking the session's wallpaper
     * collection whether wallpaperId is a local wallpaper.
     */
    public final boolean isThemeSavedLocally() {
        return SessionManager.getInstance().getWallpaperCollection().isLocalWallpaper(wallpaperId);
    }

    /**
     * Saving is deferred to the Runnable handed to ApiRequests.downloadWallpaper, so it happens
     * only when that request runs it.
     */
    public final void downloadThemeInBackground() {
        ApiRequests.downloadWallpaper(context, wallpaperModel, new Runnable() {
            @Override
            public void run() {
                saveWallpaper();
            }
        });
    }

    public final void shareImageInBackground() {
        ApiRequests.downloadWallpaper(context, wallpaperModel, new Runnable() {
            @Override
            public void run() {
                shareThemeImageFile();
            }
        });
    }

    /**
     * Copies the file at the wallpaper's path into the image cache under the name wallpaperId plus
     * extension, gets a FileProvider content URI for that copy and offers it to any app through a
     * chooser. It returns silently when the large URL is empty or when the copy or URI lookup
     * throws.
     */
    public final void shareThemeImageFile() {
        String themeJsonPath = FilePaths.getWallpaperPath(wallpaperId);

        // The large URL is used only to derive the file extension of the cached copy.
        String largePath = wallpaperModel.getLargeUrl();

        if (TextUtils.isEmpty(largePath)) {
            return;
        }

        // The text after the last dot is the extension: ".../b.jpg" gives "jpg". A path with no
        // dot in its last segment falls back to "png".
        String extension;
        if (largePath.lastIndexOf(".") > largePath.lastIndexOf("/")) {
            extension = largePath.substring(largePath.lastIndexOf(".") + 1, largePath.length());
        } else {
            extension = "png";
        }

        // For example, wallpaperId "42" with extension "jpg" produces the cache directory string
        // followed by "42.jpg".
        String themePng = FilePaths.getImageCacheDir() + wallpaperId + "." + extension;

        Uri fileUri;
        try {
            File sendFile = new File(themePng);

            // An existing cached copy is reused as is, so the copy happens only on the first send
            // for that id.
            if (!sendFile.exists()) {
                FileUtils.copyFile(themeJsonPath, themePng);
            }
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths; the catch below turns that into a silent
            // return.
            fileUri = FileProvider.getUriForFile(context, ProviderAuthority.getProviderAuthority(context), sendFile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        Log.i("ShareDialog", "send theme uri: " + fileUri.getPath());
        emailIntent.setData(fileUri);
        emailIntent.setType("image/*");
        // Receivers read the file from EXTRA_STREAM, because setType on the line above clears the
        // data URI that setData set.
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share_send_wallpaper_content)));
    }

    public final void initViews() {
        createDialog();
        bindMainViews();
        bindShareButtons();
    }

    /**
     * Touches outside the window do not close the dialog, so it closes through the close button,
     * the phone case button or a back press. The -1 and -2 layout params are MATCH_PARENT and
     * WRAP_CONTENT.
     */
    public final void createDialog() {
        shareView = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        shareView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        dialog = new Dialog(context, R.style.appDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(shareView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The window is the screen width minus 50 pixels; for example, a 1080-pixel-wide screen
        // gives a 1030-pixel window.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void bindMainViews() {
        mainLayout = shareView.findViewById(R.id.main_layout);
        uploadLayout = shareView.findViewById(R.id.upload_layout);
        uploadProgressingLayout = shareView.findViewById(R.id.upload_progressing_layout);
        uploadCompleteLayout = shareView.findViewById(R.id.upload_complete_layout);
        // The snapshot button is looked up inside mainLayout; every other view is looked up in the
        // whole inflated tree.
        snapshotBtn = mainLayout.findViewById(R.id.sp_snapshot_btn);
        uploadBtn = shareView.findViewById(R.id.sp_upload_btn);
        sendThemeBtn = shareView.findViewById(R.id.sp_send_theme_btn);
        closeBtn = shareView.findViewById(R.id.close);
        shareTextView = (TextView) shareView.findViewById(R.id.tv_share_text);
        phoneCaseBtn = shareView.findViewById(R.id.sp_phone_case);

        // A remote config switch decides whether the phone case button shows. It gets a listener
        // either way.
        boolean isPhoneCaseSwitchOpen = ConfigManager.getInstance().isPhoneCaseShareDialogSwitch();
        phoneCaseBtn.setVisibility(isPhoneCaseSwitchOpen ? View.VISIBLE : View.GONE);

        // All upload-related views start hidden.
        uploadLayout.setVisibility(View.GONE);
        uploadProgressingLayout.setVisibility(View.GONE);
        uploadCompleteLayout.setVisibility(View.GONE);
        uploadBtn.setVisibility(View.GONE);

        shareTextView.setText(R.string.share_send_wallpaper_content);
    }

    public final void bindShareButtons() {
        // All six share buttons are bound before either language layout is toggled, and
        // findViewById also finds views inside a GONE parent. This lets setClickListeners attach
        // to both layouts' buttons whichever one is visible.
        wechatTimelineBtn = shareView.findViewById(R.id.sp_wechat_timeline_btn);
        wechatBtn = shareView.findViewById(R.id.sp_wechat_btn);
        qzoneBtn = shareView.findViewById(R.id.sp_qzone_btn);
        wechat2Btn = shareView.findViewById(R.id.sp_wechat2_btn);
        facebookBtn = shareView.findViewById(R.id.sp_facebook_btn);
        twitterBtn = shareView.findViewById(R.id.sp_twitter_btn);

        if (!LanguageUtil.isChineseChannel()) {
            // 非中文渠道：隐藏中文分享布局，显示英文分享布局
            shareView.findViewById(R.id.share_layout_zh).setVisibility(View.GONE);
            shareView.findViewById(R.id.share_layout_en).setVisibility(View.VISIBLE);
        } else {
            shareView.findViewById(R.id.share_layout_zh).setVisibility(View.VISIBLE);
            shareView.findViewById(R.id.share_layout_en).setVisibility(View.GONE);
        }
    }

    /**
     * All ten buttons share one listener. Each id must exist in share_dialog, otherwise
     * setOnClickListener throws a NullPointerException during construction.
     */
    public final void setClickListeners() {
        wechatTimelineBtn.setOnClickListener(clickListener);
        wechatBtn.setOnClickListener(clickListener);
        qzoneBtn.setOnClickListener(clickListener);
        wechat2Btn.setOnClickListener(clickListener);
        facebookBtn.setOnClickListener(clickListener);
        twitterBtn.setOnClickListener(clickListener);
        snapshotBtn.setOnClickListener(clickListener);
        sendThemeBtn.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        phoneCaseBtn.setOnClickListener(clickListener);
    }

    /**
     * Hands wallpaperId to callback.shareImage only once the wallpaper is local, downloading it
     * first if needed. The callback is null-checked at the moment it runs, including inside the
     * deferred Runnable.
     */
    public final void notifyListener() {
        if (!isThemeSavedLocally()) {
            ApiRequests.downloadWallpaper(context, wallpaperModel, new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.shareImage(wallpaperId);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.shareImage(wallpaperId);
            }
        }
    }
}
