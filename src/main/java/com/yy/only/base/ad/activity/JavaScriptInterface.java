/*
 * Exposes methods to JavaScript running in a WebViewActivity's page. Through them the page can
 * close itself, read the device's line number, report analytics events, open other screens or the
 * browser, and show a share dialog. Every method works through the activity given to the
 * constructor, except openDefaultBrowser, which starts its intent from the application object.
 * Pages can read the interface version through getJsApiVersion.
 */
package com.yy.only.base.ad.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.only.main.wxapi.WXEntryActivity;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.activity.FeedbackActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.activity.WebViewActivity;
import com.yy.only.base.ad.model.MiniProgramModel;

import app.install.ThemeManager;
import app.report.EventReporter;
import app.share.SimpleShareDialog;
import app.theme.PreferenceHelper;
import app.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JavaScriptInterface {
    /**
     * JS接口的版本
     */
    private static final int JS_API_VERSION = 4;

    /**
     * Most methods call this without a null check, so it must be non-null.
     */
    private WebViewActivity mActivity = null;

    /**
     * Created on the first share and then reused for later shares.
     */
    private SimpleShareDialog mSimpleShareDialog;

    public JavaScriptInterface(WebViewActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Turns a flat JSON object into a string map for event reporting. optString turns non-string
     * values into text, and empty values are dropped, so {"a":"x","b":"","c":3} gives {a=x, c=3}.
     * Empty input, unparsable input or a result with no entries returns null, which callers treat
     * as no parameters.
     */
    private HashMap<String, String> parseJsonParams(String jsonParams) {
        if (TextUtils.isEmpty(jsonParams)) {
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (params.isEmpty()) {
            return null;
        }
        return params;
    }

    @JavascriptInterface
    public void closeCurrentPage() {
        mActivity.finish();
    }

    /**
     * Returns null if reading the number throws and an empty string when no number is available.
     * Otherwise it keeps at most the last 11 characters, so a 14-character number keeps characters
     * 3 through 13.
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        String phoneNumber = null;
        TelephonyManager phoneMgr = null;
        try {
            phoneMgr = (TelephonyManager) mActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = phoneMgr.getLine1Number();
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = "";
            }
            if (phoneNumber.length() > 11) {
                phoneNumber = phoneNumber.substring(
                        phoneNumber.length() - 11, phoneNumber.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    @JavascriptInterface
    public void goToSetLockScreen() {
        // Brings an existing MyActivity to the front if there is one, hands it action code 4, then
        // closes the web page.
        Intent intent = new Intent(mActivity, MyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("KEY_ACTION_CODE", 4);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @JavascriptInterface
    public boolean isLockScreenApplySuccess() {
        // No applied theme, or either placeholder id, counts as not applied. Otherwise the result
        // is the stored lock-enable flag, which is false when unset.
        String themeId = ThemeManager.getAppliedThemeId();
        if (TextUtils.isEmpty(themeId)
                || themeId.equals("NO_THEME_ID")
                || "NEW_THEME_ID".equals(themeId)) {
            return false;
        }
        return PreferenceHelper.getBoolean2(BaseApplication.getInstance().getString(R.string.enable_lock_fun), false);
    }

    @JavascriptInterface
    public void onEvent(String eventId, String params) {
        // Empty, unparsable or all-empty params fall back to reporting the event without
        // parameters.
        HashMap<String, String> map = parseJsonParams(params);
        if (map != null) {
            EventReporter.reportEvent(eventId, map);
        } else {
            EventReporter.reportEvent(eventId);
        }
    }

    @JavascriptInterface
    public void onEventValue(String eventId, String params, int val) {
        // Same fallback as onEvent; val is passed along either way.
        HashMap<String, String> map = parseJsonParams(params);
        if (map != null) {
            EventReporter.reportEventValue(eventId, val, map);
        } else {
            EventReporter.reportEventValue(eventId, val);
        }
    }

    @JavascriptInterface
    public void openDefaultBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // The intent is started from the application object rather than an activity, so NEW_TASK
        // is required; MULTIPLE_TASK makes it open in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }

    @JavascriptInterface
    public void openFeedback() {
        Intent intent = new Intent(mActivity, FeedbackActivity.class);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void openMiniProgram(String appId, String miniProgramOriginId, String path) {
        // The three values travel to WXEntryActivity inside one model under the MINI_PROGRAM_MODEL
        // extra key.
        MiniProgramModel miniProgramModel = new MiniProgramModel();
        miniProgramModel.setAppId(appId);
        miniProgramModel.setMiniProgramOriginId(miniProgramOriginId);
        miniProgramModel.setPath(path);
        Intent intent = new Intent(mActivity, WXEntryActivity.class);
        intent.putExtra("MINI_PROGRAM_MODEL", miniProgramModel);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void share(final String title, final String desp, final String url, final String imageUrl) {
        Logger.log("share from webview:\ntitle:" + title + "\ndesp:" + desp + "\nurl:" + url + "\nimageUrl:" + imageUrl);
        // JavaScript calls arrive on the WebView's bridge thread; the dialog lives on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSimpleShareDialog == null) {
                    mSimpleShareDialog = new SimpleShareDialog(mActivity);
                }
                mSimpleShareDialog.showForTheme(title, desp, url, imageUrl);
            }
        });
    }

    @JavascriptInterface
    public int getJsApiVersion() {
        return JS_API_VERSION;
    }

    /**
     * openWechat 用来检测是否打开了 openWechat 接口
     */
    @JavascriptInterface
    public boolean openWechat() {
        return true;
    }
}
