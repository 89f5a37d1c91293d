/*
 * Supplies BaseApplication with this app's ad manager, ad factory, news manager, address loader,
 * weather holder, initializer and channel. Each getter except getSkinManager creates its object on
 * first call and returns that same instance afterwards, so every caller shares one object.
 * getSkinManager builds a new initializer on each call, and that initializer goes through the
 * shared news manager.
 */
package com.only.main;

import android.content.Context;

import com.only.main.ad.AdSdkManager;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.manager.NewsManager;
import com.yy.only.news.YouliaoNewsManager;

import ads.adapter.AdFactory;
import ads.adapter.ListAdFactory;
import app.install.AddressLoader;
import app.install.ContextInitializer;
import app.install.ListenerHolder;
import app.util.DeviceUtils;

/**
 * The app's Application: BaseApplication with the hooks that hand out this app's parts.
 */
public class App extends BaseApplication {
    /**
     * Each field is null until its getter first runs.
     */
    private AdManager adManager;
    private AdFactory adFactory;
    private AddressLoader addressLoader;
    private ListenerHolder weatherHolder;
    private NewsManager newsManager;

    @Override
    public AdManager createAdManager() {
        if (adManager == null) {
            adManager = new AdSdkManager();
        }
        return adManager;
    }

    @Override
    public AdFactory getDataReporter() {
        if (adFactory == null) {
            adFactory = new ListAdFactory();
        }
        return adFactory;
    }

    @Override
    public NewsManager getNewsManager() {
        if (newsManager == null) {
            newsManager = new YouliaoNewsManager();
        }
        return newsManager;
    }

    @Override
    public AddressLoader getNetworkConfig() {
        if (addressLoader == null) {
            // The application itself is the Geocoder's context, so the loader does not hold on to
            // any activity.
            addressLoader = new GeocoderAddressLoader(this);
        }
        return addressLoader;
    }

    @Override
    public ListenerHolder getLockConfig() {
        if (weatherHolder == null) {
            weatherHolder = new WeatherListenerHolder();
        }
        return weatherHolder;
    }

    /**
     * The news alarm's work: a news card for the lock-screen notification area.
     */
    @Override
    public ContextInitializer getSkinManager() {
        // A new initializer is returned on every call, but each one uses the single cached news
        // manager.
        return new ContextInitializer() {
            @Override
            public void init(Context context) {
                // The notification news is created only when the news manager reports that init
                // succeeded.
                if (getNewsManager().init(context)) {
                    getNewsManager().createNotificationNews(context);
                }
            }
        };
    }

    /**
     * The channel is the manifest's PACKAGE_CHANNEL meta-data.
     */
    @Override
    public String getAppChannel() {
        return DeviceUtils.getPackageChannel();
    }
}
