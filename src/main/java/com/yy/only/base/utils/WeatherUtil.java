/*
 * Loads weather for a coordinate pair from OpenWeatherMap and parses the JSON with Gson into the
 * nested result types. The combined forecast zips the daily and current requests into a
 * ForecastResult. Before returning it, the code saves that result as JSON in preferences together
 * with the update time and the city. Staleness checks treat stored data as stale once three hours
 * have passed or the current address description differs from the saved city. Location-based entry
 * points use the known address or request one first. Icon helpers turn a server icon code into a
 * drawable resource id.
 */
package com.yy.only.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.model.AddressModel;

import app.net.http.client.JsonCallback;
import app.install.LocationManager2;
import app.install.AddressLoader;
import app.remote.api.ApiRequests;
import app.util.Logger;
import app.util.LanguageUtil;
import app.theme.PreferenceHelper;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Func2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WeatherUtil {

	/**
	 * Night icons that are drawn with the day artwork
	 */
	public static HashMap<String, String> iconFallbacks = new HashMap<String, String>() {{
		// Keys are matched after convertIconCode has run, so "03n" only maps here when that
		// conversion leaves it as "03n"; it then draws the 03d artwork.
		put("03n", "03d");
		put("04n", "04d");
		put("09n", "09d");
		put("11n", "11d");
		put("13n", "13d");
		put("50n", "50d");
	}};

	/**
	 * Gson target for the current-weather response; cod carries the API status, and only "200" is
	 * passed on.
	 */
	public static class Result implements Serializable {

		public Coord coord;
		public String cod;
		public Weather[] weather;
		public Main main;
		public Wind wind;

		public static class Coord implements Serializable {
			public double lon;
			public double lat;
		}

		public static class Weather implements Serializable {
			public int id;
			/*Weather condition id*/
			public String main;
			/*Group of weather parameters (Rain, Snow, Extreme etc.)*/
			public String description;
			/*Weather condition within the group*/
			public String icon;
			/*Weather icon id*/
		}

		/**
		 * System units can be changed using units flag
		 * units=metric gives Celsius
		 */
		public static class Main implements Serializable {
			public double temp;
			/*Temperature. Unit Default: Kelvin, Metric: Celsius, Imperial: Fahrenheit.*/
			public double pressure;
			/*Atmospheric pressure (on the sea level, if there is no sea_level or grnd_level data), hPa*/
			public double humidity;
			/*Humidity, %*/
		}

		public static class Wind implements Serializable {
			public double speed;
			/*Wind speed. Unit Default: meter/sec, Metric: meter/sec, Imperial: miles/hour.*/
			public double deg;
			/*Wind direction, degrees (meteorological)*/
		}
	}

	/**
	 * Gson target for the daily forecast; the nested List type is one day entry, not
	 * java.util.List, which is not imported here.
	 */
	public static class DailyResult implements Serializable {

		public String cod;
		public List[] list;

		public static class List implements Serializable {
			public Temp temp;
			public String pressure;
			public Weather[] weather;
			public String clouds;
			public String deg;
			public String speed;
			public String rain;
			public String humidity;

			public static class Temp implements Serializable {
				public double morn;
				public double day;
				public double eve;
				public double night;
				public double min;
				public double max;
			}

			public static class Weather implements Serializable {
				public String id;
				public String main;
				public String description;
				public String icon;
			}

		}

		public static class City implements Serializable {
			public int id;
			public String name;
		}
	}

	/**
	 * The hourly request asks for cnt=12, so list is expected to hold up to 12 entries, each with
	 * its time text in dt_txt.
	 */
	public static class HourResult implements Serializable {

		public String cod;
		public int cnt;
		public List[] list;

		public static class List implements Serializable {
			public Main main;
			public Weather[] weather;
			public Clouds clouds;
			public Wind wind;
			public String dt_txt;

			public static class Main implements Serializable {
				public double temp;
				public double temp_min;
				public double temp_max;
				public double pressure;
				public double sea_level;
				public double grnd_level;
				public double humidity;
				public double temp_kf;
			}

			public static class Weather implements Serializable {
				public String id;
				public String main;
				public String description;
				public String icon;
			}

			public static class Clouds implements Serializable {
				public String all;
			}

			public static class Wind implements Serializable {
				public String speed;
				public String deg;
			}
		}
	}

	/**
	 * Any part may be null: fetchCurrentWeather fills only the current part, and
	 * fetchCombinedForecast leaves the hourly part null. This is also the shape written to the
	 * preference cache.
	 */
	public static class ForecastResult implements Serializable {
		public HourResult mHourResult;
		public DailyResult mDailyResult;
		public Result mCurrentResult;

		public ForecastResult(HourResult hourResult, DailyResult dailyResult, Result currentResult) {
			mDailyResult = dailyResult;
			mHourResult = hourResult;
			mCurrentResult = currentResult;
		}
	}

	/**
	 * onSuccess may get null when the body was empty or the status was not "200"; onError gets 0
	 * when no address could be found and 1 when a request failed.
	 */
	public interface WeatherCallback {
		void onSuccess(ForecastResult result);

		void onError(int error);
	}

	public static void loadForecast(final AddressModel address, final WeatherCallback callback) {
		fetchCombinedForecast(address, callback);
	}

	public static void loadCurrentWeather(final AddressModel address, final WeatherCallback callback) {
		fetchCurrentWeather(address, callback);
	}

	public static void saveWeatherCity(String city) {
		setWeatherCity(city);
	}

	/**
	 * Each subscription issues a fresh request. An empty body or a non-200 status emits null
	 * rather than an error, so the zip in fetchCombinedForecast still yields a result. Request
	 * errors trigger up to 54 resubscriptions before the error is passed on.
	 */
	public static Observable<Result> getCurrentWeather(final double latitude, final double longitude) {
		Observable observable = Observable.create(new Observable.OnSubscribe<Result>() {

			@Override
			public void call(final Subscriber<? super Result> subscriber) {
				// Locale.US keeps a dot as the decimal separator whatever the device locale; %f
				// prints six decimals, so 39.9 becomes 39.900000.
				String url = String.format(Locale.US, "http://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&appid=YOUR_OPENWEATHERMAP_APP_ID" +
						"&units=metric&units=metric&lang=%s", latitude, longitude, LanguageUtil.getLocaleLanguage());
				ApiRequests.fetchUrl(url, new JsonCallback<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						subscriber.onError(error);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						Logger.debug("WeatherUtil", jsonObject.toString());
						if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
							subscriber.onNext(null);
						} else {
							Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
							if (result == null || TextUtils.isEmpty(result.cod) || !result.cod.equals("200")) {
								subscriber.onNext(null);
							} else {
								subscriber.onNext(result);
							}
						}
					}
				});
			}
		});

		// retry resubscribes, which reruns call() and issues a new request each time.
		return observable.retry(54L);
	}

	/**
	 * Uses the known address when there is one; otherwise it starts a location request, stops it
	 * after the first address callback and reports error 0 when that address is null.
	 */
	public static void loadCurrentWeatherForLocation(final WeatherCallback callback) {
		AddressModel currentAdderss = LocationManager2.getInstance().getCurrentAddress();
		if (currentAdderss != null) {
			fetchCurrentWeather(currentAdderss, callback);
		} else {
			LocationManager2.getInstance().requestLocation(new AddressLoader.AddressListenerAdapter() {

				@Override
				public void onAddressLoaded(AddressModel model) {
					if (model != null) {
						loadCurrentWeather(model, callback);
					} else {
						if (callback != null) {
							callback.onError(0);
						}
					}
					LocationManager2.getInstance().stopRequestLocation();
				}
			});
		}
	}

	/**
	 * Same pattern as getCurrentWeather but against the daily endpoint, with up to 51
	 * resubscriptions on error.
	 */
	public static Observable<DailyResult> getDailyForecast(final double latitude, final double longitude) {
		Observable observable = Observable.create(new Observable.OnSubscribe<DailyResult>() {

			@Override
			public void call(final Subscriber<? super DailyResult> subscriber) {
				String url = String.format(Locale.US, "http://api.openweathermap.org/data/2.5/forecast/daily?lat=%f&lon=%f&" +
						"appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric&lang=%s", latitude, longitude, LanguageUtil.getLocaleLanguage());
				ApiRequests.fetchUrl(url, new JsonCallback<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						subscriber.onError(error);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						Logger.debug("WeatherUtil", jsonObject.toString());
						if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
							subscriber.onNext(null);
						} else {
							DailyResult result = new Gson().fromJson(jsonObject.toString(), DailyResult.class);
							if (result == null || TextUtils.isEmpty(result.cod) || !result.cod.equals("200")) {
								subscriber.onNext(null);
							} else {
								subscriber.onNext(result);
							}
						}
					}
				});
			}
		});

		return observable.retry(51L);
	}

	/**
	 * Same pattern for the hourly endpoint, asking for 12 entries and allowing up to 52
	 * resubscriptions on error.
	 */
	public static Observable<HourResult> getHourlyForecast(final double latitude, final double longitude) {
		Observable observable = Observable.create(new Observable.OnSubscribe<HourResult>() {

			@Override
			public void call(final Subscriber<? super HourResult> subscriber) {
				String url = String.format(Locale.US, "http://api.openweathermap.org/data/2.5/forecast?lat=%f&lon=%f&" +
						"appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric&cnt=12&lang=%s", latitude, longitude, LanguageUtil.getLocaleLanguage());
				ApiRequests.fetchUrl(url, new JsonCallback<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						subscriber.onError(error);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						Logger.debug("WeatherUtil", jsonObject.toString());
						if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
							subscriber.onNext(null);
						} else {
							HourResult result = new Gson().fromJson(jsonObject.toString(), HourResult.class);
							if (result == null || TextUtils.isEmpty(result.cod) || !result.cod.equals("200")) {
								subscriber.onNext(null);
							} else {
								subscriber.onNext(result);
							}
						}
					}
				});
			}
		});

		return observable.retry(52L);
	}

	/**
	 * Returns 0 when nothing has been stored, which makes isHourlyStale true.
	 */
	public static long getLastHourUpdateTime() {
		return PreferenceHelper.getLong2("KEY_LAST_UPDATE_HOUR_WEATHER_TIME", 0L);
	}

	public static long getLastPluginUpdateTime() {
		return PreferenceHelper.getLong2("KEY_LAST_UPDATE_PLUGIN_WEATHER_TIME", 0L);
	}

	public static long getLastWeatherUpdateTime() {
		return PreferenceHelper.getLong2("KEY_LAST_UPDATE_WEATHER_TIME", 0L);
	}

	/**
	 * Swaps the trailing day/night letter. With isSunlightTime false, a code ending in n becomes d
	 * ("10n" to "10d"). With it true, a code ending in d becomes n ("01d" to "01n"). Other codes
	 * pass through unchanged. replace changes every occurrence of the letter, which for these
	 * digit-plus-letter codes is only the last character.
	 */
	public static String convertIconCode(String serverIcon, boolean isSunlightTime) {
		if (!isSunlightTime && serverIcon.endsWith("n")) {
			serverIcon = serverIcon.replace("n", "d");
		}
		if (isSunlightTime && serverIcon.endsWith("d")) {
			serverIcon = serverIcon.replace("d", "n");
		}
		return serverIcon;
	}

	/**
	 * Falls back to the setting_city string resource when no city has been stored.
	 */
	public static String getWeatherCity() {
		return PreferenceHelper.getString2("PREFS_WEATHER_CITY", BaseApplication.getInstance().getString(R.string.setting_city));
	}

	/**
	 * Builds a drawable name from the converted code and looks it up by name. For example, "04n"
	 * with isSunlightTime false becomes "04d", giving big_04d, or general_big_04d when isRaining.
	 * getIdentifier returns 0 for an unknown name, which falls back to the 02d artwork of the same
	 * family.
	 */
	public static int getWeatherIconResId(Context context, String serverIcon, boolean isSunlightTime, boolean isRaining) {
		int defaultIcon = isRaining ? R.drawable.general_big_02d : R.drawable.big_02d;
		// An empty or null code returns before convertIconCode, which would fail on null.
		if (TextUtils.isEmpty(serverIcon)) {
			return defaultIcon;
		}
		String iconCode = convertIconCode(serverIcon, isSunlightTime);
		if (iconFallbacks.containsKey(iconCode)) {
			iconCode = iconFallbacks.get(iconCode);
		}
		String res;
		if (isRaining) {
			res = "general_big_" + iconCode;
		} else {
			res = "big_" + iconCode;
		}
		int iconResId = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
		if (iconResId == 0) {
			return defaultIcon;
		}
		return iconResId;
	}

	/**
	 * Mirrors loadCurrentWeatherForLocation but loads the combined forecast, which also refreshes
	 * the cache.
	 */
	public static void loadForecastForLocation(final WeatherCallback callback) {
		AddressModel currentAdderss = LocationManager2.getInstance().getCurrentAddress();
		if (currentAdderss != null) {
			fetchCombinedForecast(currentAdderss, callback);
		} else {
			LocationManager2.getInstance().requestLocation(new AddressLoader.AddressListenerAdapter() {

				@Override
				public void onAddressLoaded(AddressModel model) {
					if (model != null) {
						loadForecast(model, callback);
					} else {
						if (callback != null) {
							callback.onError(0);
						}
					}
					LocationManager2.getInstance().stopRequestLocation();
				}
			});
		}
	}

	/**
	 * Returns null without reading when the data is stale. An empty cache string makes Gson return
	 * null, and malformed JSON is logged and also yields null.
	 */
	public static ForecastResult getCachedForecast() {
		if (isForecastStale()) {
			return null;
		}
		try {
			String resultJson = PreferenceHelper.getString2("PREFS_WEATHER_CACHE", "");
			return new Gson().fromJson(resultJson, ForecastResult.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isHourlyStale() {
		// 10800000 ms is three hours, so a value stored 3 hours ago is already stale.
		boolean timeStale = System.currentTimeMillis() - getLastHourUpdateTime() >= 10800000L;
		// The stored city is compared with the current address description; a null description
		// never equals it, so it counts as a change.
		boolean cityStale = !getWeatherCity().equals(LocationManager2.getInstance().getAddressDesc());
		return timeStale || cityStale;
	}

	/**
	 * Same three-hour and city rule as isHourlyStale, measured against the plugin update time.
	 */
	public static boolean isPluginStale() {
		boolean timeStale = System.currentTimeMillis() - getLastPluginUpdateTime() >= 10800000L;
		boolean cityStale = !getWeatherCity().equals(LocationManager2.getInstance().getAddressDesc());
		return timeStale || cityStale;
	}

	/**
	 * Same rule against the time written by fetchCombinedForecast; getCachedForecast relies on it.
	 */
	public static boolean isForecastStale() {
		boolean timeStale = System.currentTimeMillis() - getLastWeatherUpdateTime() >= 10800000L;
		boolean cityStale = !getWeatherCity().equals(LocationManager2.getInstance().getAddressDesc());
		return timeStale || cityStale;
	}

	/**
	 * Unlike getCurrentWeather, this makes a single request with no retries and reports a failure
	 * as onError(1). A valid result is wrapped in a ForecastResult with only the current part set,
	 * and nothing is cached.
	 */
	public static void fetchCurrentWeather(final AddressModel address, final WeatherCallback callback) {
		double latitude = address.latitude;
		double longitude = address.longitude;
		String url = String.format(Locale.US, "http://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&appid=YOUR_OPENWEATHERMAP_APP_ID" +
				"&units=metric&units=metric&lang=%s", latitude, longitude, LanguageUtil.getLocaleLanguage());
		ApiRequests.fetchUrl(url, new JsonCallback<JSONObject>() {

			@Override
			public void onError(NetroidError error) {
				if (callback != null) {
					callback.onError(1);
				}
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Logger.debug("WeatherUtil", jsonObject.toString());
				if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
					if (callback != null) {
						callback.onSuccess(null);
					}
				} else {
					Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
					if (result == null || TextUtils.isEmpty(result.cod) || !result.cod.equals("200")) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						ForecastResult forecastResult = new ForecastResult(null, null, result);
						if (callback != null) {
							callback.onSuccess(forecastResult);
						}
					}
				}
			}
		});
	}

	/**
	 * The callback fires only after both streams have emitted, since zip pairs the first daily
	 * result with the first current result. Hourly data is not requested. If either stream still
	 * fails after its retries, the callback gets onError(1).
	 */
	public static void fetchCombinedForecast(final AddressModel address, final WeatherCallback callback) {
		double latitude = address.latitude;
		double longitude = address.longitude;
		Observable<ForecastResult> observable = Observable.zip(
				getDailyForecast(latitude, longitude),
				getCurrentWeather(latitude, longitude),
				new Func2<DailyResult, Result, ForecastResult>() {
					@Override
					public ForecastResult call(DailyResult dailyResult, Result currentResult) {
						// Update time, city and cached JSON are stored together inside the zip
						// function, before the callback, so isForecastStale and getCachedForecast
						// describe the same data. This runs even when one part is null.
						ForecastResult forecastResult = new ForecastResult(null, dailyResult, currentResult);
						setLastWeatherUpdateTime(System.currentTimeMillis());
						saveWeatherCity(address.addressDesc);
						cacheForecast(forecastResult);
						return forecastResult;
					}
				});
		observable.subscribe(new Observer<ForecastResult>() {

			@Override
			public final void onNext(final ForecastResult result) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public final void onError(final Throwable t) {
				if (callback != null) {
					callback.onError(1);
				}
			}

			@Override
			public final void onCompleted() {
			}
		});
	}

	public static void setWeatherCity(String weatherCity) {
		PreferenceHelper.putString("PREFS_WEATHER_CITY", weatherCity);
	}

	/**
	 * Serialization or storage failures are printed and swallowed, so a failed cache write does
	 * not stop fetchCombinedForecast from returning its result.
	 */
	public static void cacheForecast(ForecastResult forecastResult) {
		try {
			Gson gson = new Gson();
			String resultJson = gson.toJson(forecastResult);
			PreferenceHelper.putString("PREFS_WEATHER_CACHE", resultJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects milliseconds since the epoch, because isHourlyStale subtracts the stored value from
	 * System.currentTimeMillis().
	 */
	public static void setLastHourUpdateTime(long time) {
		PreferenceHelper.putLong("KEY_LAST_UPDATE_HOUR_WEATHER_TIME", time);
	}

	public static void setLastPluginUpdateTime(long time) {
		PreferenceHelper.putLong("KEY_LAST_UPDATE_PLUGIN_WEATHER_TIME", time);
	}

	/**
	 * Written by fetchCombinedForecast after each combined fetch.
	 */
	public static void setLastWeatherUpdateTime(long time) {
		PreferenceHelper.putLong("KEY_LAST_UPDATE_WEATHER_TIME", time);
	}
}
