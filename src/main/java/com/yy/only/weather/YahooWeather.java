/*
 * Fetches current weather and forecasts from the Yahoo weather RSS feed. A GPS query stores the
 * context and callback on the shared instance and asks LocationFinder for a position.
 * onLocationChanged then hands the latitude and longitude to a WeatherFetchTask. Static helpers
 * download the feed XML for a WOEID and parse it into a DOM, and parseWeather maps that DOM into a
 * WeatherInfo. The task reaches the private parser, and later drops the stored context, through
 * the two static bridge methods.
 */
package com.yy.only.weather;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class YahooWeather implements WeatherListener {
    /**
     * Created eagerly when the class loads, and getInstance returns this same object on every
     * call.
     */
    private static YahooWeather instance = new YahooWeather();
    /**
     * Set for each GPS query and cleared through clearContext once the fetch is done.
     */
    Context context;
    WeatherCallback callback;
    private ErrorListener errorListener;
    private YahooWeather$SEARCH_MODE searchMode;
    /**
     * When true, parseWeather downloads the condition icon and each forecast image before
     * returning.
     */
    private boolean cacheImages;
    String pendingQuery;

    // Used by WeatherFetchTask to reach the private parser.
    static WeatherInfo parseWeatherFor(YahooWeather weather, Document document, WeatherConfig weatherConfig) {
        return weather.parseWeather(document, weatherConfig);
    }

    // Used by WeatherFetchTask to drop the context once it is done.
    static Context clearContext(YahooWeather weather) {
        weather.context = null;
        // Returns null rather than the context it cleared.
        return null;
    }

    public static YahooWeather getInstance() {
        // Every call re-initialises the weather log and the network helper and refreshes network
        // state before handing back the shared instance.
        WeatherLog.init();
        NetworkUtil.getInstance().initialize();
        NetworkUtil.getInstance().refresh();
        return instance;
    }

    public final void queryWeatherByGps(Context context, WeatherCallback callback) {
        WeatherLog.log("query yahoo weather by gps");
        // Without a network the query ends here: the stored context and callback are left
        // unchanged and no location lookup starts.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (errorListener != null) {
                Exception e = new Exception("Network is not avaiable");
            }
        } else {
            // These are stored before the lookup because its result arrives later, through
            // onLocationChanged on this same instance.
            this.context = context;
            this.callback = callback;
            new LocationFinder().findLocation(context, this);
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A null location ends the query without starting a fetch.
        if (location == null) {
            if (errorListener != null) {
                Exception e = new Exception("Location cannot be found");
            }
        } else {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            // The coordinates are passed as decimal strings, latitude first; for example 31.2 and
            // 121.5 become {"31.2", "121.5"}.
            new WeatherFetchTask(this, (byte) 0).execute(new String[]{latitude, longitude});
        }
    }

    public final void setSearchMode(YahooWeather$SEARCH_MODE searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Downloads the feed for one WOEID and returns the body as text. On any protocol, timeout or
     * I/O failure, or when the response has no entity, it logs the problem and returns an empty
     * string. The client is shut down in the finally block, so it serves only this one request.
     */
    static String fetchWeatherXml(String woeid) {
        WeatherLog.log("query yahoo weather with WOEID number : " + woeid);
        String text = "";
        String url = "http://weather.yahooapis.com/forecastrss?w=" + woeid;
        WeatherLog.log("query url : " + url);

        HttpClient httpclient = NetworkUtil.createHttpClient();
        HttpGet httpget = new HttpGet(url);
        InputStream is = null;

        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                is = entity.getContent();

                InputStream inputStream = is;
                // The body is decoded as UTF-8 whatever charset the response declares.
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    WeatherLog.log(line);
                    // readLine strips line endings, so a newline is added back after each line,
                    // and every line is also logged.
                    sb.append(line + "\n");
                }

                text = sb.toString();
            }
        } catch (ClientProtocolException e) {
            WeatherLog.logException(e);
        } catch (ConnectTimeoutException e) {
            WeatherLog.logException(e);
        } catch (SocketTimeoutException e) {
            WeatherLog.logException(e);
        } catch (IOException e) {
            WeatherLog.logException(e);
        } finally {
            // Runs on success and on failure alike, before the stream is closed.
            httpclient.getConnectionManager().shutdown();

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

    /**
     * Parses the XML text into a DOM. It returns null when no parser can be built, when the text
     * is not well-formed, or when the text is empty, as after a failed download. A null result
     * passed on to parseWeather makes that method return null as well.
     */
    static Document parseDocument(String weatherXml) {
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Never resolve external entities from the downloaded document.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The text is encoded back to UTF-8 bytes, matching the decoding used when it was
            // downloaded.
            ByteArrayInputStream is = new ByteArrayInputStream(weatherXml.getBytes("UTF-8"));
            doc = builder.parse(is);
        } catch (ParserConfigurationException e) {
            WeatherLog.logException(e);
        } catch (SAXException e) {
            WeatherLog.logException(e);
        } catch (IOException e) {
            WeatherLog.logException(e);
        }
        return doc;
    }

    /**
     * Maps the feed's DOM into a WeatherInfo and adds the place fields from weatherConfig. It
     * returns null when the first title is the feed's error title. It also returns null when the
     * document or any expected element or attribute is missing, since the lookup then dereferences
     * null and the NullPointerException is caught. A non-numeric code or temperature throws
     * NumberFormatException, which is not caught here.
     */
    private WeatherInfo parseWeather(Document document, WeatherConfig weatherConfig) {
        WeatherInfo info = new WeatherInfo();
        try {
            // The first title element in document order is the channel title.
            Node title = document.getElementsByTagName("title").item(0);

            if (title.getTextContent().equals("Yahoo! Weather - Error")) {
                info = null;
            } else {
                info.title = title.getTextContent();
                info.description = document.getElementsByTagName("description").item(0).getTextContent();
                info.language = document.getElementsByTagName("language").item(0).getTextContent();
                info.lastBuildDate = document.getElementsByTagName("lastBuildDate").item(0).getTextContent();

                Node location = document.getElementsByTagName("yweather:location").item(0);
                info.city = location.getAttributes().getNamedItem("city").getNodeValue();
                info.region = location.getAttributes().getNamedItem("region").getNodeValue();
                info.country = location.getAttributes().getNamedItem("country").getNodeValue();

                Node wind = document.getElementsByTagName("yweather:wind").item(0);
                info.windChill = wind.getAttributes().getNamedItem("chill").getNodeValue();
                info.windDirection = wind.getAttributes().getNamedItem("direction").getNodeValue();
                info.windSpeed = wind.getAttributes().getNamedItem("speed").getNodeValue();

                Node atmosphere = document.getElementsByTagName("yweather:atmosphere").item(0);
                info.humidity = atmosphere.getAttributes().getNamedItem("humidity").getNodeValue();
                info.visibility = atmosphere.getAttributes().getNamedItem("visibility").getNodeValue();
                info.pressure = atmosphere.getAttributes().getNamedItem("pressure").getNodeValue();
                info.pressureRising = atmosphere.getAttributes().getNamedItem("rising").getNodeValue();

                Node astronomy = document.getElementsByTagName("yweather:astronomy").item(0);
                info.sunrise = astronomy.getAttributes().getNamedItem("sunrise").getNodeValue();
                info.sunset = astronomy.getAttributes().getNamedItem("sunset").getNodeValue();

                // The third title element in document order is taken as the condition title, so
                // this depends on element order in the feed.
                info.conditionTitle = document.getElementsByTagName("title").item(2).getTextContent();
                info.latitude = document.getElementsByTagName("geo:lat").item(0).getTextContent();
                info.longitude = document.getElementsByTagName("geo:long").item(0).getTextContent();

                Node item = document.getElementsByTagName("yweather:condition").item(0);

                info.conditionCode = Integer.parseInt(item.getAttributes().getNamedItem("code").getNodeValue());
                // The icon URL is built from the condition code; for example, code 32 gives a URL
                // ending in 32.gif.
                info.conditionIconUrl = "http://l.yimg.com/a/i/us/we/52/" + info.conditionCode + ".gif";
                info.conditionText = item.getAttributes().getNamedItem("text").getNodeValue();
                info.setTemperature(
                        Integer.parseInt(item.getAttributes().getNamedItem("temp").getNodeValue()));
                info.conditionDate = item.getAttributes().getNamedItem("date").getNodeValue();
                if (cacheImages) {
                    info.conditionIcon = BitmapLoader.loadBitmap(info.conditionIconUrl);
                }
                // Exactly five forecast elements are read, filling the first five items of the
                // info's forecast list in order. If the document holds fewer than five, item(i)
                // returns null, which ends in the caught NullPointerException and a null result.
                for (int i = 0; i < 5; i++) {
                    ForecastItem forecastInfo = (ForecastItem) info.getForecasts().get(i);
                    Node forecast = document.getElementsByTagName("yweather:forecast").item(i);
                    forecastInfo.setCode(Integer.parseInt(
                            forecast.getAttributes().getNamedItem("code").getNodeValue()
                    ));
                    forecastInfo.setText(
                            forecast.getAttributes().getNamedItem("text").getNodeValue()
                    );
                    forecastInfo.setDate(
                            forecast.getAttributes().getNamedItem("date").getNodeValue()
                    );
                    forecastInfo.setDay(
                            forecast.getAttributes().getNamedItem("day").getNodeValue()
                    );
                    forecastInfo.setHigh(
                            Integer.parseInt(
                                    forecast.getAttributes().getNamedItem("high").getNodeValue()));
                    forecastInfo.setLow(
                            Integer.parseInt(
                                    forecast.getAttributes().getNamedItem("low").getNodeValue()));
                    if (cacheImages) {
                        forecastInfo.setImage(BitmapLoader.loadBitmap(forecastInfo.getImageUrl()));
                    }
                }
                // The place fields come from the caller's config, not the feed. They are set last,
                // so they are copied only when every feed field parsed.
                info.cityCode = weatherConfig.cityCode;
                info.cityName = weatherConfig.cityName;
                info.provinceName = weatherConfig.provinceName;
                info.countryName = weatherConfig.countryName;
            }
        } catch (NullPointerException e) {
            WeatherLog.logException(e);
            info = null;
        }

        return info;
    }
}
