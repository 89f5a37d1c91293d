/*
 * Holds the app's remote configuration and answers feature and ad switches from it. init first
 * loads the last saved JSON from preferences so that flags are available at once, notifies the
 * application, then requests fresh config from the server. A successful reply replaces the
 * in-memory config, is saved for the next start and triggers the same notifications again. Every
 * getter reads the shared appCfg and falls back to a default (null, empty string, false or 6)
 * while it is unset, and most ad checks are gated through isAdEnable.
 */
package com.yy.only.base.config;

import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.BaseApplication;

import app.net.http.client.JsonCallback;
import app.theme.PreferenceHelper;
import app.util.DeviceUtils;
import app.remote.api.ApiRequests;

import android.text.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    public static final boolean debug = false;

    /**
     * Created by the first getInstance call and returned to every later caller.
     */
    private static ConfigManager instance;

    /**
     * Stays null until a cached or fetched config parses to a non-null value; a later null parse
     * keeps the previous config.
     */
    private Config.AppCfg appCfg;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    /**
     * Checks only adswitch, so it can return settings even while the examine switch or the ad
     * manager would make isAdEnable false.
     */
    public Config.AdCfg getAdCfg() {
        if (appCfg != null && "true".equals(appCfg.adswitch)) {
            return appCfg.adcfg;
        }

        return null;
    }

    public String getChouJiangUrl() {
        if (appCfg != null && appCfg.news != null && appCfg.news.choujiang != null) {
            return appCfg.news.choujiang;
        }

        return "";
    }

    /**
     * Compared exactly against "true", so values such as "TRUE" or "1" count as off.
     */
    public boolean getExamineSwitch() {
        if (appCfg != null && appCfg.examine != null) {
            return appCfg.examine.equals("true");
        }

        return false;
    }

    /**
     * Falls back to 6 when there is no config or no push_interval; otherwise the string is parsed
     * as a decimal integer.
     */
    public int getLockScreenInterval() {
        if (appCfg != null && appCfg.news != null && appCfg.news.push_interval != null) {
            return Integer.valueOf(appCfg.news.push_interval);
        }

        return 6;
    }

    public String getNewsBlockUrl() {
        if (appCfg != null && appCfg.news != null && appCfg.news.block != null) {
            return appCfg.news.block;
        }

        return "";
    }

    public Config.News getNewsCfg() {
        if (appCfg != null) {
            return appCfg.news;
        }

        return null;
    }

    public String getNewsColumnUrl() {
        if (appCfg != null && appCfg.news != null && appCfg.news.column != null) {
            return appCfg.news.column;
        }

        return "";
    }

    public String getWeAppOriginId() {
        if (appCfg != null && appCfg.phone_case != null) {
            return appCfg.phone_case.weapp_origin_id;
        }

        return null;
    }

    public String getWechatAppId() {
        if (appCfg != null && appCfg.phone_case != null) {
            return appCfg.phone_case.appid;
        }

        return null;
    }

    /**
     * If getPackageInfo throws, it does so before any config is loaded, so no callbacks run and no
     * request is sent.
     */
    public void init() throws PackageManager.NameNotFoundException {
        String channel = DeviceUtils.getPackageChannel();
        String packageName = BaseApplication.getInstance().getPackageName();
        String versionCode = String.valueOf(BaseApplication.getInstance().getPackageManager()
                .getPackageInfo(packageName, 0).versionCode);
        String configJson = PreferenceHelper.getString2("PREFERENCE_KEY_APP_CONFIG", "");

        // An empty string means nothing was saved yet; appCfg then stays null until the network
        // reply arrives.
        if (!configJson.isEmpty()) {
            try {
                Config.AppCfg cfg = ApiRequests.parseAppConfig(new JSONObject(configJson));

                if (cfg != null) {
                    appCfg = cfg;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On a successful fetch onPostInit and onAppReady run a second time, so both must cope
        // with being called twice.
        BaseApplication.getInstance().onPostInit();
        // At here, the cached config file is ready
        BaseApplication.getInstance().onAppReady();

        ApiRequests.requestAppConfig(versionCode, channel, packageName, new JsonCallback<JSONObject>() {

            @Override
            public void onError(NetroidError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(JSONObject response) {
                Config.AppCfg cfg = ApiRequests.parseAppConfig(response);

                if (cfg != null) {
                    appCfg = cfg;
                }

                // Saved under the same key that init reads, even when parsing returned null, so
                // the next launch starts from this reply.
                PreferenceHelper.putString("PREFERENCE_KEY_APP_CONFIG", response.toString());
                BaseApplication.getInstance().onPostInit();
                BaseApplication.getInstance().onAppReady();
            }
        });
    }

    /**
     * isAdEnable returns false whenever appCfg is null, which lets these checks dereference appCfg
     * without their own null test.
     */
    public boolean isAdAppListEnable() {
        return isAdEnable() && appCfg.adcfg != null
                && appCfg.adcfg.ad_list != null && !appCfg.adcfg.ad_list.isEmpty();
    }

    public boolean isAdApplyAfterEnable() {
        return isAdEnable() && appCfg.adcfg != null
                && appCfg.adcfg.ad_applyafter_native != null
                && !appCfg.adcfg.ad_applyafter_native.isEmpty();
    }

    public boolean isAdBannerEnable() {
        return isAdEnable() && appCfg.adcfg != null &&
                appCfg.adcfg.ad_banner_native != null && !appCfg.adcfg.ad_banner_native.isEmpty();
    }

    /**
     * Ads are off when no config is loaded or the examine switch is on; otherwise adswitch must
     * equal "true" and the ad manager created by the application must report itself enabled.
     */
    public boolean isAdEnable() {
        if (appCfg == null) {
            return false;
        }

        if (getExamineSwitch()) {
            return false;
        }

        return appCfg.adswitch != null && appCfg.adswitch.equals("true")
                && BaseApplication.getInstance().createAdManager().isEnabled();
    }

    public boolean isAdExitEnable() {
        return isAdEnable() && appCfg.adcfg != null &&
                appCfg.adcfg.ad_exit_native != null && !appCfg.adcfg.ad_exit_native.isEmpty();
    }

    /**
     * Video ads also need a non-empty tt_ad_appid besides their slot id; TextUtils.isEmpty treats
     * null and "" alike.
     */
    public boolean isAdFullScreenVideoEnable() {
        return isAdEnable() && appCfg.adcfg != null && !TextUtils.isEmpty(appCfg.adcfg.tt_ad_appid)
                && !TextUtils.isEmpty(appCfg.adcfg.ad_native_full_screen_video);
    }

    public boolean isAdRewardVideoEnable() {
        return isAdEnable() && appCfg.adcfg != null && !TextUtils.isEmpty(appCfg.adcfg.tt_ad_appid)
                && !TextUtils.isEmpty(appCfg.adcfg.ad_native_reward_video);
    }

    public boolean isAdSecondScreenEnable() {
        return isAdEnable() && appCfg.adcfg != null
                && appCfg.adcfg.ad_secondscreen != null && !appCfg.adcfg.ad_secondscreen.isEmpty();
    }

    public boolean isAdShortcutEnable() {
        return isAdEnable() && appCfg.adcfg != null && appCfg.adcfg.ad_shortcut_native != null
                && !appCfg.adcfg.ad_shortcut_native.isEmpty();
    }

    public boolean isAdSplashEnable() {
        return isAdEnable() && appCfg.adcfg != null
                && appCfg.adcfg.ad_splash != null && !appCfg.adcfg.ad_splash.isEmpty();
    }

    public boolean isDebugMode() {
        return appCfg != null && appCfg.debug != null && appCfg.debug.equals("true");
    }

    /**
     * Requires API level 21 (Lollipop) or newer in addition to enabled ads and a game app id.
     */
    public boolean isGameEnable() {
        return isAdEnable() && appCfg.adcfg != null && !TextUtils.isEmpty(appCfg.adcfg.cm_game_appid)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Each phone-case switch needs both WeChat ids non-empty before its boolean flag is consulted.
     */
    public boolean isPhoneCaseAfterApplySwitch() {
        return isWechatIdValid() && appCfg != null
                && appCfg.phone_case != null && appCfg.phone_case.after_apply_switch;
    }

    public boolean isPhoneCaseApplyMenuSwitch() {
        return isWechatIdValid() && appCfg != null
                && appCfg.phone_case != null && appCfg.phone_case.apply_menu_switch;
    }

    public boolean isPhoneCaseShareDialogSwitch() {
        return isWechatIdValid() && appCfg != null
                && appCfg.phone_case != null && appCfg.phone_case.share_dialog_switch;
    }

    public boolean isRingSwitch() {
        return appCfg != null && appCfg.ringswitch;
    }

    /**
     * False when there is no config or no phone_case, since both getters then return null.
     */
    public boolean isWechatIdValid() {
        return !TextUtils.isEmpty(getWechatAppId()) && !TextUtils.isEmpty(getWeAppOriginId());
    }
}
