package com.yy.only.base.config;

/**
 * The app config sent by the server (conf/getAppConfig.do), as ApiRequests.parseAppConfig fills
 * it. Switches come as the strings "true"/"false".
 */
public class Config {

    public static class AppCfg {
        public String examine;
        public String adswitch;
        public String debug;
        public boolean ringswitch;
        public AdCfg adcfg;
        public News news;
        public PhoneCase phone_case;
    }

    /**
     * Ad app id and the ad slot ids; an empty slot turns that ad off.
     */
    public static class AdCfg {
        public String appid;
        public String ad_splash;
        public String ad_exit;
        public String ad_list;
        public String ad_applyafter;
        public String ad_secondscreen;
        public String ad_applyafter_native;
        public String ad_exit_native;
        public String ad_shortcut_native;
        public String ad_banner_native;
        public String ad_viewpager_native;
        public String ad_splash_native;
        public String ad_lockscreen_notice_native;
        public String tt_ad_appid;
        public String cm_game_appid;
        public String cm_game_host;
        public String ad_native_reward_video;
        public String ad_native_full_screen_video;
        public String ad_game_reward_video;
        public String ad_game_full_screen_video;
        public String ad_game_banner;
        public String ad_game_interaction;
    }

    public static class News {
        public String block;
        public String column;
        public String choujiang;
        public String push_interval;
        public String appid;
        public String secret;
        public String notice_news_poptime;
    }

    /**
     * The WeChat mini program that makes phone cases, and where the app offers it.
     */
    public static class PhoneCase {
        public boolean after_apply_switch;
        public boolean apply_menu_switch;
        public boolean share_dialog_switch;
        public String weapp_origin_id;
        public String appid;
    }
}
