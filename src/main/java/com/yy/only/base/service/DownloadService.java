package com.yy.only.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.yy.only.base.ad.model.AppModel;

import java.util.HashSet;

import app.install.AppInstallManager;

/**
 * Keeps an app's download going after the screen that asked for it has closed. The APK is fetched
 * through AppInstallManager, which installs it once it is complete; the service stops when no
 * download it started is left.
 */
public class DownloadService extends Service implements AppInstallManager.DownloadListener {
    public HashSet<String> pending = new HashSet<>();

    public static void startDownload(Context context, AppModel app) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("EXTRA_APP_MODEL", app);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppModel app = intent == null ? null : (AppModel) intent.getSerializableExtra("EXTRA_APP_MODEL");
        if (app != null) {
            AppInstallManager.getInstance().addDownloadListener(this);
            pending.add(app.getPackageName());
            AppInstallManager.getInstance().startDownload(app);
        } else if (pending.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDownloadSuccess(AppModel model) {
        finished(model);
    }

    @Override
    public void onDownloadProgress(AppModel model, int progress) {
    }

    @Override
    public void onDownloadError(AppModel model) {
        finished(model);
    }

    public final void finished(AppModel model) {
        pending.remove(model.getPackageName());
        if (pending.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        AppInstallManager.getInstance().removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
