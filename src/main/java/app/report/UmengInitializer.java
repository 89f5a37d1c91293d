package app.report;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.yy.only.base.BaseApplication;

/**
 * Starts Umeng analytics in two steps: preInit at application start (no data is sent yet), init
 * once the user has passed the splash screen. The app key is read by the SDK from the
 * manifest's UMENG_APPKEY meta-data; the channel is the app's.
 */
public class UmengInitializer {

    public static void preInit(Context context) {
        UMConfigure.preInit(context, null, BaseApplication.getInstance().getAppChannel());
    }

    public static void init(Context context) {
        UMConfigure.init(context, null, BaseApplication.getInstance().getAppChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
