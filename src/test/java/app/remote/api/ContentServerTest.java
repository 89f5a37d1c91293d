/*
 * Tests the remote API requests against a stub content server that is started once before the
 * class and stopped after it. Each request goes through await, which gives it a callback, pumps
 * Robolectric's main looper until that callback answers, and fails the test on an error or on more
 * than one answer. The JSON it returns is parsed by the ApiRequests parsers and checked against
 * the server's data; ids reduces a theme list to its theme IDs in order. The weather request has
 * its own wait loop because its callback is a WeatherUtil.WeatherCallback, not a JsonCallback.
 */
package app.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.model.AddressModel;
import com.yy.only.base.utils.WeatherUtil;
import com.yy.only.diy.model.ThemePackageModel;

import app.net.http.client.JsonCallback;
import app.util.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** Runs the main looper until the callback has answered. */
    static <T> T await(Consumer<JsonCallback<T>> call) throws InterruptedException {
        // Collects every answer the callback gets. A null success is stored as "done" so that the
        // wait loop still sees an answer. Callers such as the Void download discard that value.
        final List<Object> out = new ArrayList<>();
        call.accept(new JsonCallback<T>() {
            @Override
            public void onSuccess(T response) {
                out.add(response == null ? "done" : response);
            }

            @Override
            public void onError(NetroidError error) {
                out.add(error);
            }
        });
        // Waits at most 500 rounds, each running the main looper's queued tasks and then sleeping
        // 20 ms, so about 10 seconds in all. The sleep gives the request time to finish outside
        // the looper.
        for (int i = 0; i < 500 && out.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one answer must have come. If it is a NetroidError, its text becomes the failure
        // message.
        assertEquals(1, out.size());
        assertTrue(String.valueOf(out.get(0)), !(out.get(0) instanceof NetroidError));
        @SuppressWarnings("unchecked") T result = (T) out.get(0);
        return result;
    }

    static List<String> ids(JSONObject response) {
        List<String> ids = new ArrayList<>();
        for (ThemePackageModel model : ApiRequests.parseThemePackages(response, null)) {
            ids.add(model.getThemeID());
        }
        return ids;
    }

    @Test
    public void themesFontsAndWeatherComeFromTheServersData() throws Exception {
        assertEquals("Scenery", ApiRequests.parseThemeTypes(await(ApiRequests::requestThemeTypes)).get(0).getTypeName());
        // The list request must return exactly two themes, mint then ink, in that order.
        assertEquals(List.of("mint", "ink"), ids(await(cb -> ApiRequests.requestThemeList(-1, 2, 2, cb))));
        assertEquals(List.of("sky", "mint", "sand"), ids(await(cb -> ApiRequests.searchThemes("Nature", 1, 24, cb))));

        // A share code lookup gives the ink theme. Its download URL feeds the zip download, and
        // the saved package's length must equal the size the server reported.
        ThemePackageModel ink = ApiRequests.parseThemePackages(
                await(cb -> ApiRequests.searchThemeByShareCode("1004", cb)), null).get(0);
        ContentServerTest.<Void>await(cb -> ApiRequests.downloadThemeZip("ink", ink.getDownloadUrl(), cb));
        assertEquals(ink.getSize(), new File(FilePaths.getThemePackagePath("ink")).length());

        assertEquals("Android Clock", ApiRequests.parseFontList(
                await(cb -> ApiRequests.requestFontList(0, 100, true, cb)), null).get(0).getName());

        // onError records nothing, so a failed weather call runs the loop for its full ten
        // seconds, and weather.get(0) then throws.
        AddressModel nearShanghai = new AddressModel();
        nearShanghai.latitude = 31.0;
        nearShanghai.longitude = 121.2;
        final List<WeatherUtil.ForecastResult> weather = new ArrayList<>();
        WeatherUtil.fetchCurrentWeather(nearShanghai, new WeatherUtil.WeatherCallback() {
            @Override
            public void onSuccess(WeatherUtil.ForecastResult result) {
                weather.add(result);
            }

            @Override
            public void onError(int error) {
            }
        });
        for (int i = 0; i < 500 && weather.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Rain", weather.get(0).mCurrentResult.weather[0].main);
        assertEquals(14.0, weather.get(0).mCurrentResult.main.temp, 0.01);
    }
}
