/*
 * Hosts a WebView that loads the URL, title and back-button flag passed as intent extras, both at
 * creation and for each new intent. Pages get a JavaScript bridge named LockClient, cookies and
 * DOM storage, and no cache. A custom WebViewClient opens links with a custom scheme in an outside
 * app and hands .apk links to the system DownloadManager, and a long press on an image offers to
 * save it to the gallery. As a download listener registered with AppInstallManager, the activity
 * forwards progress and completion to an optional AppActionCallback.
 */
package com.yy.only.base.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.ad.activity.JavaScriptInterface;
import com.yy.only.base.ad.model.AppModel;
import com.yy.only.base.view.TitleBar;

import app.install.AppInstallManager;
import app.install.ToastHelper;
import app.lock.core.base.widget.ActionDialog;
import app.util.AppDownloader;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.Logger;

import app.net.http.client.JsonCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class WebViewActivity extends BasicActivity implements View.OnLongClickListener, AdapterView.OnItemClickListener,
        AppInstallManager.DownloadListener {
    public WebView webView;
    public JavaScriptInterface jsInterface;
    /**
     * URL of the image last long-pressed. It is read when the save item is chosen.
     */
    public String imageUrl;
    /**
     * Created on the first image long press and reused afterwards.
     */
    public ActionDialog saveImageDialog;

    /**
     * True from a back press that leaves the screen until the next onResume.
     */
    public boolean exiting;
    /**
     * Set once a custom-scheme link has opened an app. After that, .apk links are no longer
     * downloaded and fall through to normal WebView loading.
     */
    public boolean appLaunched;
    /**
     * Optional. When it is null, download progress is ignored and errors show a toast.
     */
    public AppActionCallback callback;
    /**
     * Null until the accessibility change is made. A boxed Boolean is used so that null means it
     * has not been applied yet.
     */
    public Boolean accessibilityWorkaroundApplied;

    @Override
    public void onBackPressed() {
        // Back steps through the page history while there is any and shouldGoBackInWebView allows
        // it. Otherwise the activity closes.
        if (webView != null && webView.canGoBack() && shouldGoBackInWebView(webView.getUrl())) {
            webView.goBack();
        } else {
            exiting = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        exiting = false;
        // The WebView is resumed and paused together with the activity, which resumes and pauses
        // its page timers and media.
        webView.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_activity);
        // Registered here and removed in onDestroy, so download events reach this screen only
        // while it exists.
        AppInstallManager.getInstance().addDownloadListener(this);
        Handler handler = new android.os.Handler();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.activity_webview);
        // Runs before any settings are changed or a page is loaded.
        applyAccessibilityWorkaround();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // compatibility mode: block active mixed content such as scripts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new UrlInterceptWebViewClient());
        jsInterface = new JavaScriptInterface(this);
        // Page scripts reach the bridge object under this name. onDestroy removes it again before
        // destroying the WebView.
        webView.addJavascriptInterface(jsInterface, "LockClient");
        webView.setOnLongClickListener(this);
        // Clears the cache, including its disk files, before the first load.
        clearWebCache();
        Intent intent = getIntent();
        // A missing KEY_URL leaves the WebView blank, and a missing title keeps the default title.
        if (intent != null) {
            boolean canBack = intent.getBooleanExtra("KEY_SHOW_BACK", false);
            if (canBack) {
                TitleBar.showBackButton(this);
            }
            String title = intent.getStringExtra("KEY_TITLE");
            if (!TextUtils.isEmpty(title)) {
                TitleBar.setTitle(this, title);
            }
            String url = intent.getStringExtra("KEY_URL");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The bridge is removed and the WebView destroyed before super.onDestroy. The download
        // listener is removed last.
        if (webView != null) {
            webView.removeJavascriptInterface("LockClient");
            webView.destroy();
        }
        super.onDestroy();
        AppInstallManager.getInstance().removeDownloadListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item 0 is the save entry. Any item, including cancel at 1, closes the dialog.
        if (position == 0) {
            saveImage(imageUrl);
        }
        if (saveImageDialog != null && saveImageDialog.isShowing()) {
            saveImageDialog.dismiss();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                // Only image hits are handled: plain images and images inside links, whose
                // getExtra is the image URL. Returning true consumes the long press. Other hits
                // return false and keep the default behaviour.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    imageUrl = result.getExtra();
                    if (saveImageDialog == null) {
                        saveImageDialog = new ActionDialog(this);
                        ArrayList<String> items = new ArrayList<String>();
                        items.add(getString(R.string.save_to_album));
                        items.add(getString(R.string.cancel));
                        saveImageDialog.setItems(items);
                        saveImageDialog.setOnItemClickListener(this);
                    }
                    // The dialog is not shown once the activity is finishing.
                    if (!isFinishing()) {
                        saveImageDialog.show();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same extras handling as onCreate, for when the running activity receives a new intent
        // instead of being recreated. Without KEY_URL, the current page stays.
        if (intent != null) {
            boolean canBack = intent.getBooleanExtra("KEY_SHOW_BACK", false);
            if (canBack) {
                TitleBar.showBackButton(this);
            }
            String title = intent.getStringExtra("KEY_TITLE");
            if (!TextUtils.isEmpty(title)) {
                TitleBar.setTitle(this, title);
            }
            String url = intent.getStringExtra("KEY_URL");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDownloadSuccess(AppModel app) {
        if (null != callback) {
            callback.onAction();
        }
    }

    @Override
    public void onDownloadProgress(AppModel app, int progress) {
        if (null != callback) {
            callback.onActionAt(progress);
        }
    }

    @Override
    public void onDownloadError(AppModel app) {
        // When a callback is set, an error ends the action the same way a success does.
        if (null != callback) {
            callback.onAction();
        } else {
            ToastHelper.getInstance().showToast(this, getString(R.string.apk_download_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * On API 17, turns accessibility off once if it is enabled.
     */
    public void applyAccessibilityWorkaround() {
        // The null check makes this run at most once per instance, and only when accessibility is
        // on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && accessibilityWorkaroundApplied == null && isAccessibilityEnabled()) {
            accessibilityWorkaroundApplied = true;
            setAccessibilityState(false);
        }
    }

    public final boolean isAccessibilityEnabled() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }

    public final void saveImage(String imageUrl) {
        // An empty or null URL does nothing.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final String path = FilePaths.newWebImagePath();
        // Downloads into a fresh path from FilePaths, then copies the file into the gallery. The
        // success toast depends on the gallery step, while a failed download shows the same
        // failure toast.
        AppDownloader.download(path, imageUrl, new JsonCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                Logger.log("onSuccess");
                if (DeviceUtils.saveImageToGallery(path, WebViewActivity.this)) {
                    ToastHelper.getInstance().showToast(WebViewActivity.this, getString(R.string.saved_to_album), Toast.LENGTH_LONG);
                } else {
                    ToastHelper.getInstance().showToast(WebViewActivity.this, getString(R.string.save_to_album_failure), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(NetroidError error) {
                Logger.log("onError");
                Logger.log(error.toString());
                ToastHelper.getInstance().showToast(WebViewActivity.this, getString(R.string.save_to_album_failure), Toast.LENGTH_LONG);
            }
        });
    }

    public final void setAccessibilityState(boolean enabled) {
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            Class<?> amClass = am.getClass();
            // Calls the hidden setAccessibilityState method by reflection. Any failure, such as
            // the method being absent, is only printed.
            Method method = amClass.getDeclaredMethod("setAccessibilityState", boolean.class);
            method.setAccessible(true);
            method.invoke(am, enabled);
            method.setAccessible(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    /**
     * 是否在当前webview界面返回
     *
     * @return 默认为true
     */
    public boolean shouldGoBackInWebView(String url) {
        // Subclasses can override this to close the screen instead of stepping back through the
        // history.
        return true;
    }

    /**
     * Does nothing by default. Subclasses override onAction and onActionAt to react to download
     * completion, failure and progress.
     */
    public class AppActionCallback {

        public void onAction() {
        }

        public void onActionAt(int progress) {
        }
    }

    public class UrlInterceptWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Custom-scheme links open in another app through the application context, which
            // requires FLAG_ACTIVITY_NEW_TASK. If no app handles them, returning false lets the
            // WebView try the URL itself.
            if (!url.isEmpty() && url.startsWith("androidchineseallh5://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    BaseApplication.getInstance().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                appLaunched = true;
                return true;
            } else if (!url.isEmpty() && url.contains(".apk") && !appLaunched) {
                DownloadManager downloadManager = (DownloadManager) WebViewActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String title = "AppName.apk";
                int excludeLength = 4;
                // The title is the text from just after the last "apk/" to the end of the last
                // ".apk". For example, ".../apk/game.apk" gives "game.apk". If either marker is
                // missing, the title stays AppName.apk.
                int _position = url.lastIndexOf(".apk");
                int _position_ = url.lastIndexOf("apk/");
                if (_position != -1 && _position_ != -1) {
                    title = url.substring(_position_ + excludeLength, _position + excludeLength);
                }
                String storageDirectory = "Only/AppApk/";
                // Since Android 10 the folder must sit under one of the standard public folders.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storageDirectory + title);
                request.setTitle(title);
                // Returning true keeps the WebView from loading the .apk itself.
                downloadManager.enqueue(request);
                ToastHelper.getInstance().showResToast(WebViewActivity.this, R.string.downloading, Toast.LENGTH_SHORT);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            // The first finished page hides the loading view and reveals the WebView. Later pages
            // skip this because the WebView is already visible.
            if (webView.getVisibility() != View.VISIBLE) {
                findViewById(R.id.loading_container).setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, s);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log("ssl error");
            // Calling super keeps the platform default, which cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }

}
