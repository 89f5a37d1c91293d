/*
 * Builds GET and multipart requests for the app's content server, queues each one on the shared
 * request queue from AppDownloader, and turns JSON replies into model objects. The request methods
 * format a URL with Locale.US, usually add the tag from currentLanguage, mark it cacheable
 * (requestAppConfig excepted) and often return the request so a caller can cancel it. Replies
 * reach the caller's Listener, and the parse methods take such JSONObjects. Each parser catches
 * its own exceptions and returns what it built so far, so bad input gives a shorter list, a partly
 * filled model or, for ads, null. The download helpers hand a target path to AppDownloader, and
 * downloadWallpaper ties one download to a loading dialog.
 */
package app.remote.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.ActivityAdModel;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.ad.model.AppAdModel;
import com.yy.only.base.ad.model.AppModel;
import com.yy.only.base.ad.model.CourseModel;
import com.yy.only.base.ad.model.MiniProgramAdModel;
import com.yy.only.base.ad.model.MiniProgramModel;
import com.yy.only.base.ad.model.ThemeTopicAdModel;
import com.yy.only.base.ad.model.WallpaperAdModel;
import com.yy.only.base.config.Config;
import com.yy.only.diy.ThemeExtraInfo;
import com.yy.only.diy.model.FontModel;
import com.yy.only.diy.model.SentenceModel;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.StickyModel;
import com.yy.only.diy.model.StickyTypeModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.ThemeTagModel;
import com.yy.only.diy.model.ThemeTypeModel;
import com.yy.only.diy.model.WallpaperModel;
import com.yy.only.diy.model.WallpaperTagModel;
import com.yy.only.diy.model.WallpaperTypeModel;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import app.install.ToastHelper;
import app.net.http.upload.UploadProgressListener;
import app.util.AppDownloader;
import app.util.AppNavigator;
import app.util.DeviceIdentity;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.LanguageUtil;
import app.util.Logger;
import app.util.ValueHolder;
import app.ui.settings.LoadingDialog2;
import app.session.manager.SessionManager;
import wallpaper.support.NoSpaceErrorHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method is static and the class has no fields, so calls share only the request queue held
 * by AppDownloader and whatever the device and language helpers read. The format calls pass
 * Locale.US, so numbers such as page ids always print with ASCII digits.
 */
@SuppressLint("DefaultLocale")
public class ApiRequests {

    /**
     * Builds the URL by concatenation, with the language tag and a fixed version parameter.
     * Nothing is returned, so the caller cannot cancel this request once it is queued.
     */
    public static void requestThemeTypes(Listener<JSONObject> callback) {
        String url = "http://api.lock.example/resourcePackageType/getThemeTypeList.do?lang=" + currentLanguage()
                + "&version=2";
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Paging: currentPage and pageCount fill pageId and pageSize. For example, catalog 12, page 2
     * and size 30 give catalogId=12&pageId=2&pageSize=30 plus the language tag. catalogId goes
     * into the query as given.
     */
    public static JsonObjectRequest requestWallpapersByCatalog(String catalogId, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?catalogId=%s&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/listByCatalog.do", catalogId, currentPage, pageCount,
                currentLanguage());
        // The full URL is logged before queuing, so each reply can be matched to the query that
        // produced it.
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Uses the same paging scheme as the catalog listing, keyed by package name instead of catalog
     * id.
     */
    public static JsonObjectRequest requestPackageWallpapers(String packageName, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pkgName=%s&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/getPackageWallpaperList.do", packageName, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * type is an integer filter that goes into the query as type=%d beside the paging values.
     */
    public static JsonObjectRequest requestRecommendedWallpapers(int type, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?type=%d&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/getRecommentWallpaperList.do", type, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Takes no paging values: one cacheable request per call, with only the language tag.
     */
    public static void requestWallpaperCatalogs(Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?lang=%s", "http://api.lock.example/wallpaper/listCatalogs.do",
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Any failure reading activityUrl is swallowed. A missing key still yields a non-null model
     * with no URL, and parseAd then adds the shared banner fields to it.
     */
    public static ActivityAdModel parseActivityAd(JSONObject jsonObject) {
        ActivityAdModel model = new ActivityAdModel();
        try {
            model.setActivityUrl(jsonObject.getString("activityUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Walks response.data in order and keeps only the entries that parseAd returns non-null. If
     * data is missing or an entry is not an object, the loop stops and the ads collected so far
     * are returned, so the result is never null.
     */
    public static ArrayList<AdModel> parseAdList(JSONObject response) {
        ArrayList<AdModel> models = new ArrayList<AdModel>();
        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.getJSONObject(i);
                AdModel model = parseAd(jo);
                if (model != null)
                    models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Dispatches on bannerType: codes 1 to 6 pick the sub-parser for bannerInfo. Any other code
     * leaves adModel null, so the method returns null without reading the shared fields.
     */
    public static AdModel parseAd(JSONObject response) {
        AdModel adModel = null;
        try {
            // 1=>专题广告 2=>应用广告 // 3=>活动链接 // 4 = >壁纸广告 5=>OS课广告 6 => 小程序广告
            int adType = response.getInt("bannerType");
            // bannerInfo is read before the switch, so a reply with no bannerInfo object ends in
            // the catch even when its type code is unknown.
            JSONObject bannerInfo = response.getJSONObject("bannerInfo");
            switch (adType) {
                case 1: {
                    adModel = parseThemeTopicAd(bannerInfo);
                    break;
                }
                case 2: {
                    adModel = parseAppAd(bannerInfo);
                    break;
                }
                case 3: {
                    adModel = parseActivityAd(bannerInfo);
                    break;
                }
                case 4: {
                    adModel = parseWallpaperAd(bannerInfo);
                    break;
                }
                case 5: {
                    adModel = parseCourseAd(bannerInfo);
                    break;
                }
                case 6: {
                    adModel = parseMiniProgramAd(bannerInfo);
                    break;
                }
            }
            // Type, image URL, name and id come from the outer object, not from bannerInfo. If any
            // of these is missing, the catch discards the typed model that was already built.
            if (adModel != null) {
                adModel.setAdType(adType);
                adModel.setAdImageUrl(response.getString("bannerImageUrl"));
                adModel.setAdName(response.getString("bannerName"));
                adModel.setAdId(response.getInt("bannerId"));
                // Both flags start true, so a banner with no channel or version restriction is
                // kept.
                boolean channelMatch = true;
                boolean versionMatch = true;
                // When channelList yields a non-empty array, the ad survives only if the build's
                // package channel equals one entry exactly. With entries a and b and a local
                // channel of b, the second pass sets channelMatch back to true; with a local
                // channel of c it stays false.
                if (response.has("channelList")) {
                    adModel.setChannelList(response.optString("channelList", ""));
                    String[] channelList = adModel.getChannelList();
                    if (channelList != null && channelList.length > 0) {
                        channelMatch = false;
                        String myChannel = DeviceUtils.getPackageChannel();
                        for (String channel : channelList) {
                            if (myChannel.equals(channel)) {
                                channelMatch = true;
                                break;
                            }
                        }
                    }
                }
                // Works like the channel filter, but it is also skipped when the app's version
                // name is empty, so a build that reports no version still sees version-restricted
                // ads.
                if (response.has("versionList")) {
                    adModel.setVersionList(response.optString("versionList", ""));
                    String[] versionList = adModel.getVersionList();
                    String myVersion = DeviceUtils.getVersionName();
                    if (versionList != null && versionList.length > 0 && !TextUtils.isEmpty(myVersion)) {
                        versionMatch = false;
                        for (String version : versionList) {
                            if (myVersion.equals(version)) {
                                versionMatch = true;
                                break;
                            }
                        }
                    }
                }
                // Either mismatch discards the whole ad, and parseAdList then leaves it out.
                if (!channelMatch || !versionMatch) {
                    adModel = null;
                }
            }
        } catch (Exception e) {
            // Any exception resets the result to null, including one thrown after the sub-parser
            // has succeeded.
            e.printStackTrace();
            adModel = null;
        }
        return adModel;
    }

    /**
     * A missing appInfo object returns the AppAdModel without an AppModel instead of failing.
     * parseAppModel also swallows its own errors.
     */
    public static AppAdModel parseAppAd(JSONObject jsonObject) {
        AppAdModel model = new AppAdModel();
        try {
            JSONObject appInfo = jsonObject.getJSONObject("appInfo");
            model.setAppModel(parseAppModel(appInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads the data object. examine, adswitch and debug are required: if one is missing, the
     * catch returns the config with only the earlier fields set and every later section skipped.
     */
    public static Config.AppCfg parseAppConfig(JSONObject response) {
        Config.AppCfg config = new Config.AppCfg();
        try {

            JSONObject jsonObject = response.getJSONObject("data");

            config.examine = jsonObject.getString("examine");
            config.adswitch = jsonObject.getString("adswitch");
            config.debug = jsonObject.getString("debug");

            // isNull is true both for an absent key and for a JSON null, so each optional part
            // stays at its default when the server leaves it out.
            if (!jsonObject.isNull("ringswitch")) {
                config.ringswitch = jsonObject.getBoolean("ringswitch");
            }

            // Every key inside adcfg is read with getString, so one missing key stops parsing
            // here. config.adcfg is already assigned by then, so it stays partly filled and news
            // and phone_case go unread.
            if (!jsonObject.isNull("adcfg")) {
                config.adcfg = new Config.AdCfg();
                JSONObject adcfg = jsonObject.getJSONObject("adcfg");
                config.adcfg.appid = adcfg.getString("appid");
                config.adcfg.ad_splash = adcfg.getString("ad_splash");
                config.adcfg.ad_exit = adcfg.getString("ad_exit");
                config.adcfg.ad_list = adcfg.getString("ad_list");
                config.adcfg.ad_applyafter = adcfg.getString("ad_applyafter");
                config.adcfg.ad_secondscreen = adcfg.getString("ad_secondscreen");
                config.adcfg.ad_applyafter_native = adcfg.getString("ad_applyafter_native");
                config.adcfg.ad_exit_native = adcfg.getString("ad_exit_native");
                config.adcfg.ad_shortcut_native = adcfg.getString("ad_shortcut_native");
                config.adcfg.ad_banner_native = adcfg.getString("ad_banner_native");
                config.adcfg.ad_viewpager_native = adcfg.getString("ad_viewpager_native");
                config.adcfg.ad_splash_native = adcfg.getString("ad_splash_native");
                config.adcfg.ad_lockscreen_notice_native = adcfg.getString("ad_lockscreen_notice_native");

                config.adcfg.tt_ad_appid = adcfg.getString("tt_ad_appid");

                config.adcfg.cm_game_appid = adcfg.getString("cm_game_appid");
                config.adcfg.cm_game_host = adcfg.getString("cm_game_host");

                config.adcfg.ad_native_reward_video = adcfg.getString("ad_native_reward_video");
                config.adcfg.ad_native_full_screen_video = adcfg.getString("ad_native_full_screen_video");
                config.adcfg.ad_game_reward_video = adcfg.getString("ad_game_reward_video");
                config.adcfg.ad_game_full_screen_video = adcfg.getString("ad_game_full_screen_video");
                config.adcfg.ad_game_banner = adcfg.getString("ad_game_banner");
                config.adcfg.ad_game_interaction = adcfg.getString("ad_game_interaction");
            }

            // Same pattern as adcfg: the section object is created first and then filled key by
            // key, so a missing key leaves it partly set.
            if (!jsonObject.isNull("news")) {
                config.news = new Config.News();
                JSONObject news = jsonObject.getJSONObject("news");
                config.news.block = news.getString("block");
                config.news.column = news.getString("column");
                config.news.choujiang = news.getString("choujiang");
                config.news.push_interval = news.getString("push_interval");
                config.news.appid = news.getString("appid");
                config.news.secret = news.getString("secret");
                config.news.notice_news_poptime = news.getString("notice_news_poptime");

            }

            // getBoolean accepts a JSON boolean or the strings true and false. Any other value
            // throws, and parsing ends with the earlier sections intact.
            if (!jsonObject.isNull("phone_case")) {
                config.phone_case = new Config.PhoneCase();
                JSONObject pc = jsonObject.getJSONObject("phone_case");
                config.phone_case.after_apply_switch = pc.getBoolean("after_apply_switch");
                config.phone_case.apply_menu_switch = pc.getBoolean("apply_menu_switch");
                config.phone_case.share_dialog_switch = pc.getBoolean("share_dialog_switch");
                config.phone_case.weapp_origin_id = pc.getString("weapp_origin_id");
                config.phone_case.appid = pc.getString("appid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Builds the list from data and skips the entry whose package name equals this app's own
     * package name. An error stops the loop and returns the apps collected so far.
     */
    public static ArrayList<AppModel> parseOtherApps(JSONObject jsonObject) {
        ArrayList<AppModel> models = new ArrayList<AppModel>();
        try {
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                AppModel model = parseAppModel(data.getJSONObject(i));
                if (model.getPackageName().equals(BaseApplication.getInstance().getPackageName())) {
                } else {
                    models.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Fields are read in order, and the catch returns the model with only the earlier ones set.
     * For example, a missing appSize keeps name, package, icon and download URL, but leaves the
     * descriptions, type and snapshots unset.
     */
    public static AppModel parseAppModel(JSONObject jsonObject) {
        AppModel model = new AppModel();
        try {
            model.setAppName(jsonObject.getString("appName"));
            model.setPackageName(jsonObject.getString("packageName"));
            model.setAppIconUrl(jsonObject.getString("appIconUrl"));
            model.setAppDownloadUrl(jsonObject.getString("appDownloadUrl"));
            model.setAppSize(jsonObject.getInt("appSize"));
            model.setAppSimpleDesp(jsonObject.getString("appSimpleDesp"));
            model.setAppDesp(jsonObject.getString("appDesp"));
            model.setAppTypeCode(jsonObject.getInt("appType"));
            // The background image is optional: it is set only when the key exists and is not JSON
            // null, so its absence is not an error.
            if (jsonObject.has("appBgImgUrl") && !jsonObject.isNull("appBgImgUrl")) {
                model.setAppBgImage(jsonObject.getString("appBgImgUrl"));
            }
            // Snapshot URLs are copied in server order, and the list is set on the model only
            // after the whole array reads cleanly.
            ArrayList<String> snapShots = new ArrayList<String>();
            JSONArray appSnapShot = jsonObject.getJSONArray("appSnapShot");
            for (int j = 0; j < appSnapShot.length(); j++) {
                snapShots.add(appSnapShot.getString(j));
            }
            model.setAppSnapshots(snapShots);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * createTime is read as a long after the URL, so a reply without createTime still returns a
     * model with its URL set.
     */
    public static CourseModel parseCourseAd(JSONObject jsonObject) {
        CourseModel model = new CourseModel();
        try {
            model.setUrl(jsonObject.getString("url"));
            model.setDate(jsonObject.getLong("createTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads operationTime and the data array in two separate try blocks, so a missing timestamp
     * does not stop the font list and a broken list still lets the timestamp through. A null
     * response returns an empty list and leaves timeVh untouched.
     */
    public static ArrayList<FontModel> parseFontList(JSONObject response, ValueHolder<Long> timeVh) {
        ArrayList<FontModel> models = new ArrayList<>();

        if (response == null) {
            return models;
        }

        try {
            long operationTime = response.getLong("operationTime");
            // timeVh is an out-parameter that is written only when operationTime parses and the
            // holder is non-null. A caller that needs a fallback value must preset it.
            if (timeVh != null) {
                timeVh.value = operationTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                FontModel model = new FontModel();
                // The cast throws for a non-object entry, and the catch turns that into an early
                // end of the list with the earlier fonts kept.
                JSONObject jo = (JSONObject) data.get(i);
                model.setId(jo.getInt("id"));
                model.setName(jo.getString("name"));
                model.setThumbUrl(jo.getString("thumbUrl"));
                model.setDownloadUrl(jo.getString("downloadUrl"));
                model.setSize(jo.getInt("size"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }


    /**
     * Unlike the other ad sub-parsers, this one returns null when any field is missing, so parseAd
     * skips the shared fields and drops the ad.
     */
    public static MiniProgramAdModel parseMiniProgramAd(JSONObject jsonObject) {
        MiniProgramAdModel model = null;
        try {
            // The mini program model is attached to the ad only after all three of its fields have
            // been read.
            model = new MiniProgramAdModel();
            MiniProgramModel miniProgram = new MiniProgramModel();
            miniProgram.setAppId(jsonObject.getString("appId"));
            miniProgram.setMiniProgramOriginId(jsonObject.getString("miniProgramOriginId"));
            miniProgram.setPath(jsonObject.getString("miniProgramPath"));
            model.setMiniProgramModel(miniProgram);
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * Reads data.list. Each sentence needs id, content, tags and catalogId, and the first entry
     * lacking one ends the list there.
     */
    public static ArrayList<SentenceModel> parseSentences(JSONObject response) {
        ArrayList<SentenceModel> models = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SentenceModel model = new SentenceModel();
                model.setId(jsonObject.getString("id"));
                model.setContent(jsonObject.getString("content"));
                model.setTag(jsonObject.getString("tags"));
                model.setCatalogId(jsonObject.getString("catalogId"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Uses optInt and optString, so an entry missing stickerId or imageUrl becomes id 0 or an
     * empty URL instead of ending the list.
     */
    public static ArrayList<StickyModel> parseStickyList(JSONObject response) {
        ArrayList<StickyModel> models = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StickyModel model = new StickyModel();
                model.setId(jsonObject.optInt("stickerId"));
                model.setImageUrl(jsonObject.optString("imageUrl"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Reads a top-level data array with getInt and getString, unlike parseStickyList, so a missing
     * id or imageUrl cuts the list short. totalCount defaults to 0 through optInt.
     */
    public static ArrayList<StickyModel> parseStickyPage(JSONObject response, ValueHolder<Long> timeVh,
            ValueHolder<Integer> countVh) {
        ArrayList<StickyModel> models = new ArrayList<>();

        if (response == null) {
            return models;
        }

        // operationTime is read first, so if it is missing neither holder is written, even when
        // totalCount is present.
        try {
            long operationTime = response.getLong("operationTime");
            int totalCount = response.optInt("totalCount");
            if (timeVh != null) {
                timeVh.value = operationTime;
            }
            if (countVh != null) {
                countVh.value = totalCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                StickyModel model = new StickyModel();
                JSONObject jo = (JSONObject) data.get(i);
                model.setId(jo.getInt("id"));
                model.setImageUrl(jo.getString("imageUrl"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Every field is required, including changeColor as a boolean. getString turns a numeric sort
     * value into its text, so sort is kept as a string either way.
     */
    public static ArrayList<StickyTypeModel> parseStickyTypes(JSONObject response) {
        ArrayList<StickyTypeModel> models = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StickyTypeModel model = new StickyTypeModel();
                model.setType(jsonObject.getInt("type"));
                model.setDescription(jsonObject.getString("description"));
                model.setTitle(jsonObject.getString("title"));
                model.setIconUrl(jsonObject.getString("iconUrl"));
                model.setVisiable(jsonObject.getInt("visiable"));
                model.setSort(jsonObject.getString("sort"));
                model.setCanChangeColor(jsonObject.getBoolean("changeColor"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Reads data.themeList and data.operationTime. Because optLong is used, the holder is set to 0
     * when the key is absent, whereas the font and sticker parsers leave their holder alone.
     */
    public static ArrayList<ThemePackageModel> parseThemePackages(JSONObject response,
            ValueHolder<Long> operationTimeVh) {
        ArrayList<ThemePackageModel> models = new ArrayList<ThemePackageModel>();

        if (response == null) {
            return models;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray themeList = data.getJSONArray("themeList");
            long operationTime = data.optLong("operationTime");
            if (operationTimeVh != null) {
                operationTimeVh.value = operationTime;
            }

            // One Gson instance decodes the extra field of every entry in this call.
            Gson gson = new Gson();

            for (int i = 0; i < themeList.length(); i++) {
                ThemePackageModel model = new ThemePackageModel();
                JSONObject jo = (JSONObject) themeList.get(i);
                String themeId = jo.getString("themeId");
                // An id that is not a single file name is logged and skipped. Only that entry is
                // dropped, and the loop goes on with the next.
                if (!isSingleFileName(themeId)) {
                    Logger.warn("theme id rejected:" + themeId);
                    continue;
                }
                model.setServerID(jo.getLong("id"));
                model.setThemeID(themeId);
                model.setThumbUrl(jo.getString("thumbUrl"));
                model.setSmallThumbUrl(jo.getString("smallThumbUrl"));
                model.setDownloadUrl(jo.getString("downloadUrl"));
                model.setSize(jo.getInt("size"));
                // vip and lol default to false when the key is absent.
                model.setIsVip(jo.has("vip") ? jo.getBoolean("vip") : false);
                model.setIsLol(jo.has("lol") ? jo.getBoolean("lol") : false);
                if (jo.has("extra")) {
                    String extraStr = jo.getString("extra");
                    if (!TextUtils.isEmpty(extraStr)) {
                        // The extra field is decoded in its own try, so malformed extra JSON keeps
                        // the theme without extra info instead of ending the list.
                        try {
                            ThemeExtraInfo info = gson.fromJson(extraStr, ThemeExtraInfo.class);
                            model.setExtraInfo(info);
                        } catch (Exception ex) {
                            Logger.warn("theme extra parse fail:" + extraStr);
                        }
                    }
                }
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * tagId and tagName are required. The first bad entry ends the list, and the tags before it
     * are kept.
     */
    public static ArrayList<ThemeTagModel> parseThemeTags(JSONObject response) {
        ArrayList<ThemeTagModel> models = new ArrayList<ThemeTagModel>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ThemeTagModel model = new ThemeTagModel();
                model.setTagId(jsonObject.getInt("tagId"));
                model.setTagName(jsonObject.getString("tagName"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * topicType and topicName come from bannerInfo. If they are missing, the model comes back
     * non-null but with neither set.
     */
    public static ThemeTopicAdModel parseThemeTopicAd(JSONObject jsonObject) {
        ThemeTopicAdModel model = new ThemeTopicAdModel();
        try {
            model.setThemeTopicType(jsonObject.getInt("topicType"));
            model.setThemeTopicName(jsonObject.getString("topicName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads a top-level data array, not the data.list used by the other catalog parsers.
     */
    public static ArrayList<ThemeTypeModel> parseThemeTypes(JSONObject jsonObject) {
        ArrayList<ThemeTypeModel> models = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                ThemeTypeModel tm = new ThemeTypeModel();
                tm.setTypeCode(jo.getInt("type"));
                tm.setTypeIconUrl(jo.getString("iconUrl"));
                // name holds two labels split by a bar: the part before it for Chinese, the part
                // after it otherwise. For "A|B", k is 1, giving A and B. For "A|", k + 1 equals
                // the length, so the second label stays empty. With no bar, the whole name becomes
                // the first label.
                String name = jo.getString("name");
                String strCn = "";
                String strEn = "";
                int k = name.indexOf("|");
                if (k != -1) {
                    strCn = name.substring(0, k);
                    if (k + 1 < name.length()) {
                        strEn = name.substring(k + 1);
                    }
                } else {
                    strCn = name;
                    strEn = "";
                }
                // Picks one label with LanguageUtil.isChinese, so a name without a bar shows as an
                // empty string when that check is false.
                strCn = LanguageUtil.isChinese() ? strCn : strEn;
                tm.setTypeName(strCn);
                models.add(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Follows parseThemePackages: it reads data.list and data.operationTime (0 when absent) and
     * skips ids that are not single file names. size goes through optInt, so a missing size
     * becomes 0.
     */
    public static ArrayList<WallpaperModel> parseWallpapers(JSONObject response, ValueHolder<Long> operationTimeVh) {
        ArrayList<WallpaperModel> models = new ArrayList<WallpaperModel>();

        if (response == null) {
            return models;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            long operationTime = data.optLong("operationTime");
            if (operationTimeVh != null) {
                operationTimeVh.value = operationTime;
            }

            Gson gson = new Gson();

            for (int i = 0; i < list.length(); i++) {
                WallpaperModel model = new WallpaperModel();
                JSONObject jo = (JSONObject) list.get(i);
                String wallpaperId = jo.getString("wallpaperId");
                if (!isSingleFileName(wallpaperId)) {
                    Logger.warn("wallpaper id rejected:" + wallpaperId);
                    continue;
                }
                model.setWallpaperId(wallpaperId);
                model.setSize(jo.optInt("size"));
                model.setSmallUrl(jo.getString("smallUrl"));
                model.setMiddleUrl(jo.getString("middleUrl"));
                model.setLargeUrl(jo.getString("largeUrl"));
                if (jo.has("wallpaperTagMappings")) {
                    String tagStr = jo.getString("wallpaperTagMappings");
                    if (!TextUtils.isEmpty(tagStr)) {
                        // tag mappings are read but not parsed
                    }
                }
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Returns true only for a non-null name that is neither "." nor ".." and contains no slash,
     * backslash or NUL. Such a name is one path component, like the ids that downloadThemeZip and
     * downloadImageFile pass to FilePaths. For example, "abc123" passes, while "a/b" and ".."
     * fail.
     */
    private static boolean isSingleFileName(String name) {
        return name != null && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Same shape as parseCourseAd: the URL is set first, then createTime as a long, and a failure
     * keeps whatever was already set.
     */
    public static WallpaperAdModel parseWallpaperAd(JSONObject jsonObject) {
        WallpaperAdModel model = new WallpaperAdModel();
        try {
            model.setUrl(jsonObject.getString("url"));
            model.setDate(jsonObject.getLong("createTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads data.list with tagId and tagName required. The first bad entry ends the list, and the
     * earlier tags are kept.
     */
    public static ArrayList<WallpaperTagModel> parseWallpaperTags(JSONObject response) {
        ArrayList<WallpaperTagModel> models = new ArrayList<WallpaperTagModel>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WallpaperTagModel model = new WallpaperTagModel();
                model.setTagId(jsonObject.getInt("tagId"));
                model.setTagName(jsonObject.getString("tagName"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * dirName goes to AppDownloader unchanged as the target path. The returned controller lets the
     * caller cancel the transfer.
     */
    public static FileDownloader.DownloadController downloadFile(String dirName, String imageUrl, Listener<Void> callback) {
        return AppDownloader.download(dirName, imageUrl, callback);
    }

    /**
     * All six fields are read as strings, so create and update times are kept in their text form.
     */
    public static ArrayList<WallpaperTypeModel> parseWallpaperTypes(JSONObject response) {
        ArrayList<WallpaperTypeModel> models = new ArrayList<WallpaperTypeModel>();
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WallpaperTypeModel model = new WallpaperTypeModel();
                model.setCatalogId(jsonObject.getString("catalogId"));
                model.setCatalogName(jsonObject.getString("catalogName"));
                model.setCreateTime(jsonObject.getString("createTime"));
                model.setUpdateTime(jsonObject.getString("updateTime"));
                model.setImgUrl(jsonObject.getString("imgUrl"));
                model.setTags(jsonObject.getString("tags"));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * The target is the theme package path for themeId. uploadTheme later sends the file at this
     * same path as zipFile.
     */
    public static FileDownloader.DownloadController downloadThemeZip(String themeId, String url, Listener<Void> callback) {
        return AppDownloader.download(FilePaths.getThemePackagePath(themeId), url, callback);
    }

    /**
     * mid goes into the query as given. The request also carries a User-Agent header built by
     * DeviceUtils.
     */
    public static void incrementShareCount(String mid, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?mid=%s", "http://api.lock.example/user/incrShareCount.do", mid);
        Logger.debug("request:" + url);
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        request.addHeader("User-Agent", DeviceUtils.getUserAgent(true));
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Saves to the wallpaper path for wallpaperId. downloadWallpaper calls this with the large
     * image URL.
     */
    public static FileDownloader.DownloadController downloadImageFile(String wallpaperId, String url, Listener<Void> callback) {
        return AppDownloader.download(FilePaths.getWallpaperPath(wallpaperId), url, callback);
    }

    /**
     * An id of -1 sends nothing and never calls the callback. Any other id is queued with the same
     * User-Agent header as the share count request.
     */
    public static void incrementThemeUseCount(long id, Listener<JSONObject> callback) {
        if (id == -1) {
            return;
        }
        String url = "http://api.lock.example/resourcePackage/incrUseCount2.do?id=" + id;
        Logger.debug("request:" + url);
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        request.addHeader("User-Agent", DeviceUtils.getUserAgent(true));
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Shows a loading dialog, downloads the large image, and on success stores the wallpaper in
     * the session's collection, closes the dialog and runs onFinished. On failure it shows a toast
     * and closes the dialog, and onFinished is not run. It creates and shows a dialog, so it
     * belongs on the UI thread.
     */
    public static void downloadWallpaper(final Context context, final WallpaperModel wallpaper, final Runnable onFinished) {
        final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // The callbacks extend NoSpaceErrorHandler, built with the same context, and override
        // onSuccess and onError.
        final FileDownloader.DownloadController request = downloadImageFile(
                wallpaper.getWallpaperId(), wallpaper.getLargeUrl(), new NoSpaceErrorHandler<Void>(context) {

                    @Override
                    public void onSuccess(Void response) {
                        // The wallpaper is added before the dialog closes and before onFinished
                        // runs, so that callback sees it already stored.
                        SessionManager.getInstance().getWallpaperCollection().addWallpaper(wallpaper);
                        // The isShowing check skips dismissing a dialog that is already closed,
                        // for example after the user cancelled it.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            AppNavigator.dismissSafely(loadingDialog);
                        }
                        if (onFinished != null) {
                            onFinished.run();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        ToastHelper.getInstance().showResToast(context, R.string.wallpaper_download_fail_tips, 1);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            AppNavigator.dismissSafely(loadingDialog);
                        }
                    }
                });

        // The cancel listener is attached after the download starts because it needs the returned
        // controller. Cancelling the dialog, for example with the back key, cancels the transfer.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
    }

    /**
     * The listener ignores the reply. The request is returned only so the caller can cancel it.
     */
    public static JsonObjectRequest incrementWallpaperUseCount(String wallpaperId) {
        String url = String.format(Locale.US, "%s?wallpaperId=%s&lang=%s",
                "http://api.lock.example/wallpaper/incrUseCount.do", wallpaperId, currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
            }

        });
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Sends the fields as a multipart form with a null file map. The device id goes as mid, beside
     * contact, content and the language tag.
     */
    public static void submitFeedback(String feedback, String contact, Listener<String> callback) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("contact", contact);
        requestMap.put("content", feedback);
        requestMap.put("mid", DeviceIdentity.getDeviceId());
        requestMap.put("lang", currentLanguage());
        MultipartRequest request = new MultipartRequest("http://api.lock.example/feedback/add.do", requestMap, null,
                callback);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Uses the caller's URL unchanged, with no language tag appended, and caches it like the other
     * GETs.
     */
    public static void fetchUrl(String url, Listener<JSONObject> callback) {

        Logger.debug("request:" + url);
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * type fills adPosition, and start and size become index and count.
     */
    public static Request requestBannerAds(int type, int start, int size, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?adPosition=%d&lang=%s&index=%d&count=%d",
                "http://api.lock.example/banner/getBannerAdList.do", type, currentLanguage(), start, size);
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);

        return request;
    }

    /**
     * The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query; "blue
     * sky", for example, becomes blue+sky. Java always supports UTF-8, so the catch does not run
     * in practice.
     */
    public static JsonObjectRequest searchThemes(String keyword, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(Locale.US, "%s?keyword=%s&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/resourcePackage/search.do", keyword, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Same endpoint as requestBannerAds, but with no index or count parameters.
     */
    public static Request requestBannerAdsByPosition(int adPosition, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?adPosition=%d&lang=%s",
                "http://api.lock.example/banner/getBannerAdList.do", adPosition, currentLanguage());
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);

        return request;
    }

    /**
     * shareCode goes into the query as given, and no language tag is added.
     */
    public static JsonObjectRequest searchThemeByShareCode(String shareCode, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?shareCode=%s",
                "http://api.lock.example/userTheme/searchByShareCode.do", shareCode);
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * The only request here with caching off, so each call skips the response cache. It sends a
     * fixed language tag instead of currentLanguage, and parseAppConfig reads the reply.
     */
    public static void requestAppConfig(String versionName, String channel, String pkgName, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?ver=%s&channel=%s&pkgName=%s&lang=%s",
                "http://api.lock.example/conf/getAppConfig.do", versionName, channel, pkgName,
                "zh-cn-v3");
        Logger.debug("request:" + url);

        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(false);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Encodes the keyword as searchThemes does, then uses the same paging scheme against the
     * wallpaper search endpoint.
     */
    public static JsonObjectRequest searchWallpapers(String keyword, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(Locale.US, "%s?keyword=%s&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/wallpaperSearch.do", keyword, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * type, start and size map to type, index and count. Nothing is returned, so the caller cannot
     * cancel it.
     */
    public static void requestAppList(int type, int start, int size, Listener<JSONObject> callback) {

        String url = String.format(Locale.US, "%s?type=%d&index=%d&count=%d&lang=%s",
                "http://api.lock.example/app/getAppList.do", type, start, size, currentLanguage());
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Uploads the file at filePath to a separate HTTPS endpoint. The reply arrives as a String,
     * and the returned request can be cancelled.
     */
    public static Request saveDiaryFile(String filePath, Listener<String> callback) {
        FileUploadRequest request = new FileUploadRequest("https://api.diary.example/lock/saveFile.api", filePath,
                callback);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * all becomes 1 or 0 in the query, and a fixed version string is sent with every call.
     */
    public static JsonObjectRequest requestFontList(int start, int size, boolean all, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?index=%d&count=%d&all=%d&lang=%s&version=%s",
                "http://api.lock.example/font/getFontList.do", start, size, all ? 1 : 0, currentLanguage(), "1.4.3");
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Returns null without queuing anything when the theme or its stage is missing. Otherwise it
     * sends the theme's metadata as fields, plus two files from FilePaths for the theme's id: the
     * theme package and its snapshot.
     */
    public static Request<?> uploadTheme(String author, String title, String authorContact, ThemeModel theme, ArrayList<Integer> tagIds,
            Listener<String> callback, UploadProgressListener progressListener) {
        if (theme == null) {
            return null;
        }
        StageModel stage = theme.getStageModel();
        if (stage == null) {
            return null;
        }

        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("themeID", theme.themeID);
        requestMap.put("deviceId", DeviceIdentity.getDeviceId());
        requestMap.put("lang", currentLanguage());
        // Joins the tag ids with commas and no trailing separator: [3, 7, 9] gives "3,7,9". A null
        // or empty list sends an empty tags field.
        StringBuffer tags = new StringBuffer();
        if (tagIds != null) {
            for (int i = 0; i < tagIds.size(); i++) {
                tags.append(tagIds.get(i).intValue());
                if (i != (tagIds.size() - 1)) {
                    tags.append(",");
                }
            }
        }
        requestMap.put("tags", tags.toString());
        ThemeExtraInfo extraInfo = new ThemeExtraInfo();
        extraInfo.author = author;
        extraInfo.title = title;
        extraInfo.authorContact = authorContact;
        extraInfo.clientVersion = DeviceUtils.getVersionName();
        // Copies the stage's typeface ids into an int array in the set's iteration order. A null
        // or empty set leaves typefaceIds unset.
        Set<Integer> typefaceIdsSet = stage.getTypefaceIdsSet();
        if (typefaceIdsSet != null && !typefaceIdsSet.isEmpty()) {
            int[] typefaceIds = new int[typefaceIdsSet.size()];
            int i = 0;
            for (int id : typefaceIdsSet) {
                typefaceIds[i] = id;
                i++;
            }
            extraInfo.typefaceIds = typefaceIds;
        }

        extraInfo.minVersion = stage.getMinVersion();
        extraInfo.hasLolPlugin = stage.hasType(134);

        // The extra info travels as one JSON string field, the same form that parseThemePackages
        // decodes with Gson into ThemeExtraInfo.
        Gson gson = new Gson();
        String extraStr = gson.toJson(extraInfo);
        requestMap.put("extra", extraStr);
        // Appending to an empty string turns the version number into its decimal text.
        requestMap.put("themeVersion", stage.getVersion() + "");

        HashMap<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("zipFile", FilePaths.getThemePackagePath(theme.themeID));
        fileMap.put("image", FilePaths.getSnapshotPath(theme.themeID));

        MultipartRequest request = new MultipartRequest("http://api.lock.example/resourcePackage/uploadTheme.do",
                requestMap,
                fileMap,
                callback);

        // Upload progress is reported only when a listener is supplied.
        if (progressListener != null) {
            request.setProgressListener(progressListener);
        }

        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Uses pageId and pageSize paging with the language tag, and returns the request so the caller
     * can cancel it.
     */
    public static JsonObjectRequest requestHotThemes(int currentPage, int pageCount, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/resourcePackage/getHotThemeList.do", currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Uses the same paging as the hot theme list. Nothing is returned, so this request cannot be
     * cancelled by the caller.
     */
    public static void requestHotThemeTags(int currentPage, int pageCount, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/themeTag/listHotTags.do", currentPage, pageCount, currentLanguage());
        Logger.debug("request:" + url);

        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Same paging and caching as requestHotThemes, against the wallpaper endpoint.
     */
    public static JsonObjectRequest requestHotWallpapers(int currentPage, int pageCount, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/getHotWallpaperList.do", currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Uses the same paging as the other hot tag request and returns nothing.
     */
    public static void requestHotWallpaperTags(int currentPage, int pageCount, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/wallpaper/listHotTags.do", currentPage, pageCount, currentLanguage());
        Logger.debug("request:" + url);

        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * Takes no paging values: one cacheable request with only the language tag.
     */
    public static JsonObjectRequest requestInterestThemes(Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?lang=%s", "http://api.lock.example/resourcePackage/interest.do",
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Takes no paging values, like requestInterestThemes, and returns the request so the caller
     * can cancel it.
     */
    public static JsonObjectRequest requestInterestWallpapers(Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?lang=%s", "http://api.lock.example/wallpaper/interestWallpaper.do",
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * The tag depends on the channel check, not on the device locale. Every method here that sends
     * a lang value uses it, except requestAppConfig.
     */
    public static String currentLanguage() {
        if (LanguageUtil.isChineseChannel()) {
            return "zh-cn-v2";
        }
        return "en-v2";
    }

    /**
     * Uses the same paging as requestHotThemes, against a separate recent list.
     */
    public static JsonObjectRequest requestRecentlyHotThemes(int currentPage, int pageCount, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/resourcePackage/getRecentlyHotThemeList.do", currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * catalogId is sent as catalogCode, as given, together with the language tag.
     */
    public static JsonObjectRequest requestImageTexts(String catalogId, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?catalogCode=%s&lang=%s",
                "http://api.lock.example/imgtext/list.do", catalogId, currentLanguage());
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * The int argument goes out as stickerType with the language tag, and the request is returned
     * so the caller can cancel it.
     */
    public static JsonObjectRequest requestStickers(int sickerType, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?stickerType=%d&lang=%s",
                "http://api.lock.example/sticker2/getSticker2.do", sickerType, currentLanguage());
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Uses pageId and pageSize paging like the theme lists.
     */
    public static JsonObjectRequest requestStickerTypes(int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/sticker2/getStickerTypeList.do", currentPage, pageCount, currentLanguage());
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * isHome becomes all=1 or 0, and start and size become index and count.
     */
    public static void requestStickerList(int type, int start, int size, boolean isHome, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?type=%d&index=%d&count=%d&all=%d&lang=%s",
                "http://api.lock.example/sticker/getStickerList.do", type, start, size, isHome ? 1 : 0,
                currentLanguage());
        Request<JSONObject> request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
    }

    /**
     * type, start and size map to type, index and count, and the URL is logged before queuing.
     */
    public static JsonObjectRequest requestThemeList(int type, int start, int size, Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?type=%d&index=%d&count=%d&lang=%s",
                "http://api.lock.example/resourcePackage/getThemeList.do", type, start, size, currentLanguage());
        Logger.debug("request:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Sends no language tag. The banner id and paging values are the only parameters.
     */
    public static JsonObjectRequest requestThemesByBanner(int bannerId, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?bannerId=%d&pageId=%d&pageSize=%d",
                "http://api.lock.example/resourcePackage/listByBanner.do", bannerId, currentPage, pageCount);
        Logger.debug("request:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * Here the page values go into index and count, not pageId and pageSize. pkgName goes into the
     * query as given.
     */
    public static JsonObjectRequest requestPackageThemes(String pkgName, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?pkgName=%s&index=%d&count=%d&lang=%s",
                "http://api.lock.example/resourcePackage/getPackageThemeList.do", pkgName, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

    /**
     * tagId joins the pageId and pageSize paging and the language tag.
     */
    public static JsonObjectRequest requestThemesByTag(int tagId, int currentPage, int pageCount,
            Listener<JSONObject> callback) {
        String url = String.format(Locale.US, "%s?tagId=%d&pageId=%d&pageSize=%d&lang=%s",
                "http://api.lock.example/resourcePackage/listByTag.do", tagId, currentPage, pageCount,
                currentLanguage());
        Logger.debug("request:" + url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, callback);
        request.setShouldCache(true);
        AppDownloader.getRequestQueue().add(request);
        return request;
    }

}
