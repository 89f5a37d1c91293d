/*
 * Builds its views in code: a clickable top row of icon, temperature, description and a hidden
 * gift image, then an hourly strip and a daily strip that starts hidden. refreshIfNeeded fills the
 * top row and daily strip from a cached or freshly loaded ForecastResult through showForecast, and
 * separately reloads the hourly strip with an RxJava request. The listener's loadFinished fires
 * when the forecast path ends, from cache, success or error; the hourly load never fires it.
 * Tapping the top row toggles the daily strip through setExpanded.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yy.only.base.model.AddressModel;
import com.yy.only.base.utils.WeatherUtil;

import app.theme.PreferenceHelper;
import app.install.LocationManager2;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The weather block of the lock screen's weather-and-news page: the current weather with the
 * city, the next hours below it, and, when expanded, the next days. A gift image (a campaign)
 * sits at the right once showGift has an image for it. Data comes from WeatherUtil, cached while
 * fresh.
 */
public class WeatherView extends LinearLayout {
    public interface WeatherListener {
        void loadFinished();
    }

    public ImageView iconView;
    public TextView tempView;
    public TextView descView;
    public ImageView giftImage;
    public DailyOrHourRecyclerView hourView;
    public DailyOrHourRecyclerView dailyView;
    public WeatherListener weatherListener;
    public boolean expanded = false;

    public WeatherView(Context context) {
        super(context);
        initView();
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        setOrientation(VERTICAL);
        // Every size derives from this 12dp padding: the icon is 48dp square, the gift 60dp
        // square, and each strip 96dp high.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout current = new LinearLayout(getContext());
        current.setGravity(Gravity.CENTER_VERTICAL);
        current.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(getContext());
        current.addView(iconView, new LayoutParams(padding * 4, padding * 4));
        tempView = new TextView(getContext());
        tempView.setTextColor(Color.WHITE);
        tempView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        current.addView(tempView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        descView = new TextView(getContext());
        descView.setTextColor(Color.WHITE);
        descView.setPadding(padding, 0, 0, 0);
        // Zero width with weight 1 gives the description all the width the icon, temperature and
        // gift leave over.
        current.addView(descView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        giftImage = new ImageView(getContext());
        // Stays hidden until showGift gets a non-empty URL.
        giftImage.setVisibility(GONE);
        current.addView(giftImage, new LayoutParams(padding * 5, padding * 5));
        current.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        addView(current, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hourView = new DailyOrHourRecyclerView(getContext());
        hourView.setMode(1);
        addView(hourView, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 8));
        dailyView = new DailyOrHourRecyclerView(getContext());
        dailyView.setVisibility(GONE);
        addView(dailyView, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 8));
    }

    public void setWeatherListener(WeatherListener listener) {
        weatherListener = listener;
    }

    public void setGiftClickListener(OnClickListener listener) {
        giftImage.setOnClickListener(listener);
    }

    public ImageView getGiftImage() {
        return giftImage;
    }

    public void showGift(String url) {
        // A null or empty URL leaves the gift as it was, hidden or showing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        giftImage.setVisibility(VISIBLE);
        Picasso.with(getContext()).load(url).into(giftImage);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // This flag changes only the daily strip's visibility; the hourly strip is not touched.
        dailyView.setVisibility(expanded ? VISIBLE : GONE);
    }

    /**
     * Shows the cached forecast while it is fresh and force is off; otherwise loads it again. The
     * hours are loaded again when they are stale.
     */
    public void refreshIfNeeded(boolean force) {
        // force skips the cache read, so a forced refresh always goes to the loader.
        WeatherUtil.ForecastResult cached = force ? null : WeatherUtil.getCachedForecast();
        if (cached != null) {
            showForecast(cached);
            // On the cached path the listener is told synchronously, before this method returns.
            notifyLoadFinished();
        } else {
            WeatherUtil.loadForecastForLocation(new WeatherUtil.WeatherCallback() {
                @Override
                public void onSuccess(WeatherUtil.ForecastResult result) {
                    showForecast(result);
                    notifyLoadFinished();
                }

                @Override
                public void onError(int error) {
                    // An error still ends the load for the listener, leaving the views with their
                    // old content.
                    notifyLoadFinished();
                }
            });
        }
        AddressModel address = LocationManager2.getInstance().getCurrentAddress();
        // The hourly reload is independent of the forecast: it needs a known address and runs when
        // forced, when WeatherUtil reports the hours stale, or when the strip has no data yet.
        if (address != null && (force || WeatherUtil.isHourlyStale() || hourView.getHourResult() == null)) {
            // The request runs on the IO scheduler and results are delivered on the main thread,
            // where the strip can be updated.
            WeatherUtil.getHourlyForecast(address.latitude, address.longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<WeatherUtil.HourResult>() {
                        @Override
                        public void onNext(WeatherUtil.HourResult hourResult) {
                            if (hourResult != null) {
                                // The update time is stamped only for a non-null result, so a null
                                // result leaves the hours stale for the next call.
                                WeatherUtil.setLastHourUpdateTime(System.currentTimeMillis());
                                hourView.setHourResult(hourResult);
                            }
                        }

                        // Errors are dropped; the strip keeps its previous hours.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }
    }

    public final void notifyLoadFinished() {
        if (weatherListener != null) {
            weatherListener.loadFinished();
        }
    }

    public final void showForecast(WeatherUtil.ForecastResult forecast) {
        if (forecast == null) {
            return;
        }
        // Daily data is applied before the current-weather check, so it still shows when the
        // current part is missing.
        if (forecast.mDailyResult != null) {
            dailyView.setDailyResult(forecast.mDailyResult);
        }
        WeatherUtil.Result current = forecast.mCurrentResult;
        if (current == null || current.main == null) {
            return;
        }
        boolean fahrenheit = PreferenceHelper.getBoolean2("PREFS_KEY_TEMPERATURE_UNIT_IS_F", false);
        // The formula treats main.temp as Celsius: 20 gives 20*9/5+32 = 68, shown as 68°F.
        double temp = fahrenheit ? current.main.temp * 9 / 5 + 32 : current.main.temp;
        // Math.round rounds halves up, so 21.5 shows as 22.
        tempView.setText(Math.round(temp) + (fahrenheit ? "°F" : "°C"));
        StringBuilder desc = new StringBuilder();
        if (current.weather != null && current.weather.length > 0) {
            desc.append(current.weather[0].description);
            int resId = WeatherUtil.getWeatherIconResId(getContext(), current.weather[0].icon, false, false);
            // A zero id means no icon was found; the previous icon then stays.
            if (resId != 0) {
                iconView.setImageResource(resId);
            }
        }
        String city = LocationManager2.getInstance().getAddressDesc();
        if (!TextUtils.isEmpty(city)) {
            // The city goes on its own line; with no weather entry the text starts with that
            // newline.
            desc.append('\n').append(city);
        }
        descView.setText(desc);
    }
}
