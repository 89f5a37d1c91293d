/*
 * Shows a draggable, scalable weather widget on a stage: an icon picked from a numeric weather
 * type, a temperature text and the current weekday name. The constructor inflates the layout and
 * shows placeholder values. Attaching to a stage starts a weekday refresh that reschedules itself
 * for each midnight. Switching to state 1 starts a weather refresh that registers a listener on
 * the lock config and repeats every six hours. Both pending runnables share one Handler and are
 * removed on detach, while color, typeface, text scale and overall scale are applied by setters
 * and round-trip through WeatherElementModel in save and restore.
 */
package com.yy.only.base.diy.element.plugin;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.WeatherElementModel;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.install.ListenerHolder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Text size is 28dp times mTextScale times mScale and the icon is 75x67dp times mScale, so the two
 * scales compound for text but only mScale sizes the icon.
 */
public class WeatherElement extends BaseElement {
    /**
     * Bounds accepted by setTextScale; values outside them are ignored rather than clamped.
     */
    public static final float MAX_TEXT_SCALE = 2f;
    public static final float MIN_TEXT_SCALE = 0.2f;
    /**
     * Day-of-week to English name, built on the first updateWeek call and shared by every
     * instance.
     */
    private static HashMap<Integer, String> sWeekMap;
    private LinearLayout mContentLayout;
    private TextView mTemperatureText;
    /**
     * Kept so a new schedule or onDetachStage can remove the previous pending runnable from
     * mHandler.
     */
    private Runnable mUpdateWeatherRunnable;
    private Runnable mUpdateWeekRunnable;
    private ImageView mWeatherImage;
    private TextView mWeekText;
    private int mColor = Color.WHITE;
    private int mTypefaceId = 0;
    private float mTextScale = 1f;
    private float mScale = 1f;
    private Handler mHandler = new Handler();

    public WeatherElement(Context context) {
        super(context, 128);

        // generateLayout must run first because setContentView and init both use the views it
        // assigns.
        generateLayout();
        setContentView(mContentLayout);
        init();

        setRemovable(true);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        setRotatable(true);
        setSelectable(true);
        setScalable(true);
    }

    private void generateLayout() {
        mContentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.weather_plugin_layout, null);

        mWeatherImage = (ImageView) mContentLayout.findViewById(R.id.weather);
        mWeekText = (TextView) mContentLayout.findViewById(R.id.week);
        mTemperatureText = (TextView) mContentLayout.findViewById(R.id.temperature);
    }

    /**
     * Maps weather types 0 to 5 to icons; any other value, such as -1 or 6, falls back to the
     * cloudy-sunny icon that init also shows.
     */
    private static int imageResourceFromWeatherDescriptionString(int type) {
        switch (type) {
            case 0:
                return R.drawable.weather_sunny;
            case 1:
                return R.drawable.weather_cloudy_sunny;
            case 2:
                return R.drawable.weather_cloudy;
            case 3:
                return R.drawable.weather_rain;
            case 4:
                return R.drawable.weather_snow;
            case 5:
                return R.drawable.weather_fog;
            default:
                return R.drawable.weather_cloudy_sunny;
        }
    }

    private void init() {
        // Placeholder icon and temperature shown until the first weather callback arrives.
        mWeatherImage.setImageResource(R.drawable.weather_cloudy_sunny);
        mTemperatureText.setText("25°C");
    }

    /**
     * The temperature string is shown as given with a Celsius suffix, e.g. "18" becomes "18°C".
     */
    private void onWeatherInfoUpdate(int type, String temperture) {
        int id = imageResourceFromWeatherDescriptionString(type);
        mWeatherImage.setImageResource(id);
        mTemperatureText.setText(temperture + "°C");
    }

    /**
     * Each call installs a new listener on the lock config; weather arrives later through
     * onWeatherLiveUpdated, not as a return value.
     */
    private void requestUpdateWeather() {
        BaseApplication.getInstance().getLockConfig().setListener(new ListenerHolder.Listener() {
            @Override
            public void onWeatherLiveUpdated(String temperature, int weatherType) {
                onWeatherInfoUpdate(weatherType, temperature);
            }
        });
    }

    private void updateWeatherAndScheduleNextUpdate() {
        boolean hasLocationPermission = DeviceUtils
                .hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        // In stage state 1 without fine location permission no request is made and nothing is
        // rescheduled, so updates stop until onStateChanged runs again.
        if (getStage() != null && getStage().getState() == 1
                && !hasLocationPermission) {
            return;
        }
        requestUpdateWeather();
        // Removing the previous runnable keeps a single pending weather refresh even if this is
        // called again before it fires.
        if (mUpdateWeatherRunnable != null) {
            mHandler.removeCallbacks(mUpdateWeatherRunnable);
        }
        mUpdateWeatherRunnable = new Runnable() {
            @Override
            public void run() {
                updateWeatherAndScheduleNextUpdate();
            }
        };
        final long delayMillis = 21600000L; // 6 hours
        mHandler.postDelayed(mUpdateWeatherRunnable, delayMillis);
    }

    /**
     * Sets the weekday text and returns the delay until the next midnight.
     */
    private synchronized long updateWeek() {
        if (sWeekMap == null) {
            sWeekMap = new HashMap<Integer, String>();
            sWeekMap.put(Calendar.SUNDAY, "Sunday");
            sWeekMap.put(Calendar.MONDAY, "Monday");
            sWeekMap.put(Calendar.TUESDAY, "Tuesday");
            sWeekMap.put(Calendar.WEDNESDAY, "Wednesday");
            sWeekMap.put(Calendar.THURSDAY, "Thursday");
            sWeekMap.put(Calendar.FRIDAY, "Friday");
            sWeekMap.put(Calendar.SATURDAY, "Saturday");
        }

        mWeekText.setText(sWeekMap.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        // Milliseconds left until the next midnight
        long delayMillis = ((23 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) * 60
                + (59 - Calendar.getInstance().get(Calendar.MINUTE))) * 60
                + 60 - Calendar.getInstance().get(Calendar.SECOND);
        // The sum above is in seconds; e.g. at 22:30:15 it is (1*60 + 29)*60 + 60 - 15 = 5385 s,
        // which becomes 5385000 ms here.
        delayMillis = delayMillis * 1000;
        return delayMillis;
    }

    private void updateWeekAndScheduleNextUpdate() {
        // Showing the day first and rescheduling from its returned delay makes each run fire near
        // the next midnight and then chain itself.
        long delayMillis = updateWeek();

        // Cancel whatever update scheduled before
        if (mUpdateWeekRunnable != null) {
            mHandler.removeCallbacks(mUpdateWeekRunnable);
        }

        // Schedule the next update to occur at the beginning of next day
        mUpdateWeekRunnable = new Runnable() {
            @Override
            public void run() {
                updateWeekAndScheduleNextUpdate();
            }
        };
        mHandler.postDelayed(mUpdateWeekRunnable, delayMillis);
    }

    @Override
    public boolean doScale(float scaleX, float scaleY) {
        // Gestures multiply the current scale; e.g. mScale 4 with scaleX 1.5 gives 6, which
        // setScale rejects, so the scale stays 4 and false is returned. scaleY is not used.
        return setScale(mScale * scaleX);
    }

    public int getColor() {
        return mColor;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    @Override
    public void onAttachStage(Stage stage) {
        // Only the weekday refresh starts here; weather refresh starts from onStateChanged.
        updateWeekAndScheduleNextUpdate();
    }

    @Override
    public void onDetachStage(Stage stage) {
        // Nulling the fields after removal lets a later schedule call skip the removal step.
        if (mUpdateWeekRunnable != null) {
            mHandler.removeCallbacks(mUpdateWeekRunnable);
            mUpdateWeekRunnable = null;
        }
        if (mUpdateWeatherRunnable != null) {
            mHandler.removeCallbacks(mUpdateWeatherRunnable);
            mUpdateWeatherRunnable = null;
        }
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        // Each entry into state 1 refreshes weather and restarts the six-hour chain.
        if (state == 1) {
            updateWeatherAndScheduleNextUpdate();
        }
    }

    @Override
    public void restore(Model model, BitmapLoader loader, Stage stage) {
        // The cast requires a model of the type that save produces.
        WeatherElementModel weatherModel = (WeatherElementModel) model;

        ViewModelBinder.restoreViewFromModel(getElementView(), weatherModel,
                stage.getWidth(), stage.getHeight());

        setColor(weatherModel.getColor());
        int typefaceId = weatherModel.getTypefaceId();
        // A typeface id that is no longer available falls back to 0 instead of being kept.
        if (!TypefaceManager.getInstance(getContext()).isAvailable(typefaceId)) {
            typefaceId = 0;
        }
        setTypefaceId(typefaceId);
        float textScale = weatherModel.getTextScale();
        // Zero is read as an unset value and replaced by 1, since setTextScale would reject it.
        if (textScale == 0f) {
            textScale = 1f;
        }
        setTextScale(textScale);
        float scale = weatherModel.getScale();
        // Same for scale: 0 would fail the 0.1 lower bound in setScale and leave the current
        // scale.
        if (scale == 0f) {
            scale = 1f;
        }
        setScale(scale);

        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
        WeatherElementModel model = new WeatherElementModel();

        // getStage must be non-null here, so save only works while the element is attached.
        ViewModelBinder.saveViewToModel(getElementView(), model, getStage().getWidth(),
                getStage().getHeight());

        model.setColor(mColor);
        model.setTypefaceId(mTypefaceId);
        model.setTextScale(mTextScale);
        model.setScale(mScale);
        // The typeface id is added to the caller's set as well as stored in the model.
        typefaceIds.add(mTypefaceId);

        baseSave(model);

        return model;
    }

    @Override
    public void screenOn() {
        // Refreshes only the weekday text; the returned delay is discarded and the midnight
        // schedule is left as is.
        updateWeek();
    }

    public void setColor(int c) {
        mColor = c;
        mTemperatureText.setTextColor(mColor);
        mWeekText.setTextColor(mColor);
        // MULTIPLY tints the icon by the chosen color; white leaves it unchanged.
        mWeatherImage.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
        setModified(true);
    }

    public boolean setScale(float scale) {
        // Out-of-range values return false and change nothing.
        if (scale < 0.1f || scale > 5f) {
            return false;
        }
        mScale = scale;

        mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(28)
                * mTextScale * mScale);
        mTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(28)
                * mTextScale * mScale);
        ViewGroup.LayoutParams layoutParams = mWeatherImage.getLayoutParams();
        // Without layout params the icon size is left alone and only the text sizes change.
        if (layoutParams != null) {
            layoutParams.width = (int) (ScreenUtils.dpToPx(75) * mScale);
            layoutParams.height = (int) (ScreenUtils.dpToPx(67) * mScale);
        }
        mWeatherImage.requestLayout();

        return true;
    }

    public void setTextScale(float textScale) {
        // Out-of-range input is ignored silently, keeping the previous text scale.
        if (textScale < MIN_TEXT_SCALE || textScale > MAX_TEXT_SCALE) {
            return;
        }
        mTextScale = textScale;
        mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(28)
                * mTextScale * mScale);
        mTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(28)
                * mTextScale * mScale);
    }

    /**
     * Like setColor, and unlike setScale and setTextScale, this marks the element modified.
     */
    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
        Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(mTypefaceId);
        mWeekText.setTypeface(typeface);
        mTemperatureText.setTypeface(typeface);
        setModified(true);
    }
}
