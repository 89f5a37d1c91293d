package com.only.main;

import com.yy.only.base.utils.WeatherUtil;

import app.install.ListenerHolder;

/**
 * Hands the live weather at the current place to the weather element of the lock screen: each
 * setListener asks for it once and calls the listener back with the answer.
 */
public class WeatherListenerHolder implements ListenerHolder {

    @Override
    public void setListener(final Listener listener) {
        WeatherUtil.loadCurrentWeatherForLocation(new WeatherUtil.WeatherCallback() {
            @Override
            public void onSuccess(WeatherUtil.ForecastResult result) {
                if (result == null || result.mCurrentResult == null || result.mCurrentResult.main == null) {
                    return;
                }
                WeatherUtil.Result current = result.mCurrentResult;
                String icon = current.weather != null && current.weather.length > 0 ? current.weather[0].icon : null;
                listener.onWeatherLiveUpdated(String.valueOf(Math.round(current.main.temp)), typeOfIcon(icon));
            }

            @Override
            public void onError(int error) {
            }
        });
    }

    /**
     * OpenWeatherMap icon codes ("01d", "10n"...) by their two digits.
     */
    static int typeOfIcon(String icon) {
        if (icon == null || icon.length() < 2) {
            return 1;
        }
        switch (icon.substring(0, 2)) {
            case "01":
                return 0;
            case "02":
                return 1;
            case "03":
            case "04":
                return 2;
            case "09":
            case "10":
            case "11":
                return 3;
            case "13":
                return 4;
            case "50":
                return 5;
            default:
                return 1;
        }
    }
}
