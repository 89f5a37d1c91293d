/*
 * Shares a theme or a wallpaper by uploading an image and then opening a WeChat mini program whose
 * path carries the uploaded image URL. For a theme, the image comes from a cached file, or else
 * the theme stage is rendered and saved on an IO thread, and the result is delivered back on the
 * main thread. A ShareListener is told when a share starts, when the mini program is about to
 * launch, and about any error message. Uploads are kept in a list so that cancelRequests can stop
 * them. Both share entry points do nothing unless the mini program id and the WeChat app id are
 * configured.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.only.main.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.MiniProgramModel;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

import app.net.http.client.JsonCallback;
import app.diy.element.Stage;
import app.install.ThemeManager;
import app.remote.api.ApiRequests;
import app.util.BitmapUtils;
import app.util.BitmapLoader;
import app.util.FilePaths;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import rx.schedulers.Schedulers;

public class WeChatShare implements IWXAPIEventHandler {

    public ShareListener listener;
    public List<Request> pendingRequests = new ArrayList<>();

    public Context context;

    public String miniProgramOriginId;
    public String wechatAppId;


    public WeChatShare(Context context) {
        this.context = context;

        miniProgramOriginId = ConfigManager.getInstance().getWeAppOriginId();
        wechatAppId = ConfigManager.getInstance().getWechatAppId();
    }

    public final void showMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Both ids come from ConfigManager at construction. If either one is empty, the share methods
     * return early without telling the listener anything.
     */
    public final boolean isConfigured() {
        if (TextUtils.isEmpty(miniProgramOriginId) || TextUtils.isEmpty(wechatAppId)) {
            return false;
        }
        return true;
    }

    public void shareTheme(final String themeId) {
        if (!isConfigured()) {
            return;
        }

        notifyBeforeShare();

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The cache is keyed by theme id, so once a render has been saved, later shares of
                // the same theme skip rendering and use the file directly.
                String cachePath = FilePaths.getCaseCachePath(themeId);
                File file = new File(cachePath);

                // 已有缓存图片时直接使用，否则渲染主题生成
                if (file.exists()) {
                    subscriber.onNext(cachePath);
                } else {
                    BitmapLoader loader = new BitmapLoader(FilePaths.getThemeDir(themeId));

                    ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(themeId);
                    if (themeModel == null) {
                        // A theme that cannot be loaded locally makes the share fail with a
                        // message asking the user to download the theme first.
                        subscriber.onError(new Throwable(context.getResources().getString(R.string.share_down_first)));
                    } else {
                        StageModel stageModel = themeModel.getStageModel();
                        Bitmap bitmap = Stage.renderElements(context, stageModel, loader, true);

                        boolean success = BitmapUtils.saveBitmap(bitmap, cachePath, true);
                        if (success) {
                            subscriber.onNext(cachePath);
                        } else {
                            subscriber.onError(new Throwable("图片生成失败"));
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(String s) {
                uploadImage(s);
            }
        });
    }

    public void shareImage(String wallpaperId) {
        if (!isConfigured()) {
            return;
        }
        notifyBeforeShare();

        // The wallpaper's file path is uploaded as it stands. If the file does not exist,
        // uploadImage reports the error.
        String fileName = FilePaths.getWallpaperPath(wallpaperId);
        uploadImage(fileName);
    }

    public void cancelRequests() {
        // Calls cancel() on every request added by uploadImage, then empties the list.
        for (Request request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public final void notifyBeforeShare() {
        if (listener != null) {
            listener.onBeforeShare();
        }
    }

    public final void uploadImage(String filePathName) {
        // A null, empty or missing path is reported through the listener, not thrown, so the
        // caller always hears back through onMessage.
        if (TextUtils.isEmpty(filePathName)) {
            showMessage("错误: 文件不存在");
            return;
        }

        File file = new File(filePathName);
        if (!file.exists()) {
            showMessage("错误: 文件不存在");
            return;
        }

        Request request = ApiRequests.saveDiaryFile(filePathName, new JsonCallback<String>() {

            @Override
            public void onSuccess(String imageUrl) {
                // The server reply on success is taken to be the image URL, and it is passed
                // directly into the mini program path.
                openMiniProgram(imageUrl);
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                showMessage(error.getMessage());
            }
        });

        // Requests are added but never removed when they finish, so the list keeps growing until
        // cancelRequests empties it.
        pendingRequests.add(request);
    }

    public final void openMiniProgram(String imageUrl) {
        // The WeChat app must be installed. If it is not, the listener gets a message and onLaunch
        // is never called.
        IWXAPI api = WXAPIFactory.createWXAPI(context, wechatAppId);
        if (!api.isWXAppInstalled()) {
            showMessage("未安装微信，无法启动小程序");
            return;
        }

        notifyLaunch();

        String deviceModel = Build.MODEL;
        try {
            // The URL and the device model are encoded so that characters such as & or spaces
            // cannot break the query string. If encoding throws, the raw values are used.
            imageUrl = URLEncoder.encode(imageUrl, "utf-8");
            deviceModel = URLEncoder.encode(deviceModel, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = String.format("pages/index/index?pid=13579&pic_url=%s&device=%s", imageUrl, deviceModel);

        MiniProgramModel model = new MiniProgramModel();
        model.setAppId(wechatAppId);
        model.setMiniProgramOriginId(miniProgramOriginId);
        model.setPath(path);

        // The mini program details are passed through an extra to WXEntryActivity, which carries
        // out the launch.
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("MINI_PROGRAM_MODEL", model);
        context.startActivity(intent);
    }

    public final void notifyLaunch() {
        if (listener != null) {
            listener.onLaunch();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // WeChat request and response callbacks are only logged here, and they change no state.
        Log.d("PhoneCaseApi", "onReq: ");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("PhoneCaseApi", "onResp: ");
    }

    public interface ShareListener {
        /**
         * 开始分享前回调
         */
        void onBeforeShare();

        /**
         * 图片上传成功，启动小程序前回调
         */
        void onLaunch();

        /**
         * 显示提示信息
         */
        void onMessage(String message);
    }
}
