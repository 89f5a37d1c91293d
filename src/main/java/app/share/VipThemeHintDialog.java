/*
 * Shows a dialog for a theme package with two share actions: share_to_wechat_timeline shares the
 * theme to the WeChat timeline, and share_to_qzone shares it through QqShare. Both paths first
 * make sure the theme's snapshot file exists, downloading it from the package's thumbnail URL
 * behind a lazily created loading dialog when it is missing. Both mark the theme as a pending
 * share in ThemeShareHistory before sharing. A download error only shows a toast, and nothing is
 * shared.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.R;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ToastHelper;
import app.report.ThemeEventReporter;
import app.ui.settings.LoadingDialog2;
import app.util.AppDownloader;
import app.util.FilePaths;
import app.util.ThemeShareHistory;

import app.net.http.client.JsonCallback;

import java.io.File;

public class VipThemeHintDialog {
  public Context context;
  public Dialog dialog;
  public LoadingDialog2 loadingDialog;
  public ThemePackageModel themePackage;

  public VipThemeHintDialog(Context context, ThemePackageModel themePackage) {
    this.context = context;
    this.themePackage = themePackage;

    dialog = new Dialog(context, R.style.appDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Touching outside, like the cancel button, cancels the dialog rather than just dismissing it,
    // so a cancel listener set on it would run.
    dialog.setCanceledOnTouchOutside(true);

    View view = LayoutInflater.from(context).inflate(R.layout.vip_theme_hint_dialog, null);
    dialog.setContentView(view);

    view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    view.findViewById(R.id.share_to_wechat_timeline).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        downloadAndShareTimeline();
      }
    });
    view.findViewById(R.id.share_to_qzone).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed right after starting, so when a download is needed only the
        // loading dialog stays visible; the timeline button instead leaves this dialog open until
        // onFinish.
        downloadAndUnlock();
        dialog.dismiss();
      }
    });
  }

  /**
   * Created on first need and reused for later downloads; setCancelable lets the back key close
   * it.
   */
  public void ensureLoadingDialog() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog2(context);
      loadingDialog.setCancelable(true);
    }
  }

  public void unlockTheme() {
    // The pending share is recorded before the QQ share is launched.
    ThemeShareHistory.getInstance().setPendingShare(themePackage.getThemeID());
    QqShare.shareThemeToQq(context, themePackage.getThemeID(), null);
  }

  public void downloadAndUnlock() {
    String path = FilePaths.getSnapshotPath(themePackage.getThemeID());
    // A snapshot already on disk skips the download and shares at once; otherwise sharing happens
    // only from onSuccess.
    if (!new File(path).exists()) {
      ensureLoadingDialog();
      loadingDialog.show();
      AppDownloader.download(path, themePackage.getThumbUrl(), new JsonCallback<Void>() {
        @Override
        public void onSuccess(Void response) {
          unlockTheme();
        }

        @Override
        public void onError(NetroidError error) {
          ToastHelper.getInstance().showResToast(context, R.string.network_error_and_retry_later,
              Toast.LENGTH_SHORT);
        }

        @Override
        public void onFinish() {
          // Closes both the loading dialog and this dialog once the download attempt ends.
          loadingDialog.dismiss();
          dialog.dismiss();
        }
      });
    } else {
      unlockTheme();
      dialog.dismiss();
    }
  }

  public void downloadAndShareTimeline() {
    String path = FilePaths.getSnapshotPath(themePackage.getThemeID());
    // Same flow as downloadAndUnlock, but sharing to the WeChat timeline, and this dialog stays
    // open during the download.
    if (!new File(path).exists()) {
      ensureLoadingDialog();
      loadingDialog.show();
      AppDownloader.download(path, themePackage.getThumbUrl(), new JsonCallback<Void>() {
        @Override
        public void onSuccess(Void response) {
          shareToWechatTimeline();
        }

        @Override
        public void onError(NetroidError error) {
          ToastHelper.getInstance().showResToast(context, R.string.network_error_and_retry_later,
              Toast.LENGTH_SHORT);
        }

        @Override
        public void onFinish() {
          loadingDialog.dismiss();
          dialog.dismiss();
        }
      });
    } else {
      shareToWechatTimeline();
      dialog.dismiss();
    }
  }

  public void shareToWechatTimeline() {
    // Records the pending share, shares the theme by id, then reports the share with the localized
    // share_wechat_timeline label.
    ThemeShareHistory.getInstance().setPendingShare(themePackage.getThemeID());
    WeChatShareHelper.shareThemeById(context, WeChatShareHelper.SCENE_TIMELINE, themePackage.getThemeID(), null);
    String shareText = context.getString(R.string.share_wechat_timeline);
    ThemeEventReporter.getInstance().reportShare(context, themePackage.getThemeID(), shareText);
  }

  public void show() {
    dialog.show();
  }
}
