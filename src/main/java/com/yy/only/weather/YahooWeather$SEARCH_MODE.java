/*
 * The two ways a weather query can locate its place: by GPS position or by place name.
 */
package com.yy.only.weather;

public enum YahooWeather$SEARCH_MODE {
	GPS,
	PLACE_NAME;
}
