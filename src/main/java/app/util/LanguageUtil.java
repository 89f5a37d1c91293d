/*
 * Reads the app's current locale language and distribution channel from the application instance
 * and reduces them to simple checks for Chinese.
 */
package app.util;

import android.content.Context;

import com.yy.only.base.BaseApplication;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Returns only "zh" or "en": any other language, or an exception while reading the
     * configuration, falls back to "en"; e.g. "ZH" lowercases to "zh", while "fr" gives "en".
     */
    public static String getLanguage() {

        final Context context = BaseApplication.getInstance();

        try {
            Locale myLocale = context.getResources().getConfiguration().locale;
            String language = myLocale.getLanguage();

            String languageLowerCase = language.toLowerCase();

            if (languageLowerCase.equals("zh")) {
                return languageLowerCase;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "en";
    }

    public static String getAppChannel() {
		
		return BaseApplication.getInstance().getAppChannel();
    }

    /**
     * Unlike getLanguage, passes through any lowercased code, so "fr" stays "fr"; "en" is returned
     * only on an exception.
     */
    public static String getLocaleLanguage() {

        final Context context = BaseApplication.getInstance();

        try {
            Locale myLocale = context.getResources().getConfiguration().locale;
            String language = myLocale.getLanguage();

            String languageLowerCase = language.toLowerCase();

            return languageLowerCase;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "en";
    }

    public static boolean isChinese() {
        return "zh".equals(getLanguage());
    }

    /**
     * Compares the channel string itself, not the locale, with "zh"; a null channel gives false.
     */
    public static boolean isChineseChannel() {
        return "zh".equals(getAppChannel());
    }
}
