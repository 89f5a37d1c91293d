/*
 * Shows a movable stage element with weekday, clock and date, plus the current temperature and a
 * weather icon for most layout patterns. setPatternLayoutIdWidthIndex picks a pattern from
 * StickyLayoutSpecs.specs and inflates it through generateLayout, which rebinds every view field;
 * color, typeface and scale are then reapplied to the new views. While attached, Timer tasks post
 * messages to mTimerHandler so the clock and icon refresh on that handler's thread, and release
 * stops all of this on detach or destroy. Weather comes from the cache or the network depending on
 * staleness, and save/restore convert to GeneralPluginElementModel with the scale stored relative
 * to screen width.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.utils.WeatherUtil;
import com.yy.only.base.utils.WeatherUtil.ForecastResult;
import com.yy.only.base.utils.WeatherUtil.Result;
import com.yy.only.base.view.NoneDefaultPaddingTextView;
import com.yy.only.diy.model.GeneralPluginElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.install.LocationManager2;
import app.theme.PreferenceHelper;
import app.ui.settings.StickyLayoutSpecs;
import app.ui.settings.StickyLayoutSpecs.LayoutSpec;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.DiyLauncher;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.util.TypefaceManager;
import app.util.LanguageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;

public class GeneralPluginElement extends BaseElement implements LocationManager2.LocationChangeListener {
    public static final float DEFAULT_SIMPLE_OFFSET_V_RADIO = 0.265625f;
    /**
     * Fraction of screen height used by getPreferredY to place the element above centre.
     */
    public static final float DEFAULT_NORMAL_OFFSET_V_RADIO = 0.265625f;
    /**
     * Bounds accepted by setTextScale; values outside are ignored.
     */
    public static final float MIN_TEXT_SCALE = 0.2f;
    public static final float MAX_TEXT_SCALE = 2f;
    public final String DEFAULT_TEMPERATURE_TEXT = "25°C";
    /**
     * Message codes sent by the attach-time timers to mTimerHandler.
     */
    private static final int UPDATE_TIME = 0;
    private static final int UPDATE_ICON = 1;
    private NoneDefaultPaddingTextView mTemperatureText;
    private ImageView mWeatherImageView;
    private NoneDefaultPaddingTextView mWeekText;
    private NoneDefaultPaddingTextView mTimeText;
    private NoneDefaultPaddingTextView mDateText;
    private ImageView mNormalLine;
    private ImageView mStripLeftLine;
    private ImageView mStripRightLine;
    private int mColor = 0xffffffff;
    private int mTypefaceId = 0;
    /**
     * Shared by all instances and filled once from the first instance's context, keyed by
     * Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday).
     */
    private static HashMap<Integer, String> sWeekMap;
    /**
     * Starts at -1 so the constructor's switch to pattern 0 counts as a change and inflates a
     * layout.
     */
    private int mLayoutIdIndex = -1;
    private float mTextScale = 1.0f;
    private float mScale = 1f;
    private int mOffsetX;
    private int mOffsetY;
    private LinearLayout mContentLayout;
    private Subscription mSubscription;
    /**
     * Drawable shown as the weather icon; kept so it can be reapplied to a freshly inflated layout
     * and written by save.
     */
    private int mWeatherIconResId = R.drawable.general_big_02d;
    private Handler mHandler = new Handler();
    private Runnable mUpdateWeatherRunnable;
    private String mWeatherDesc = "sunny";
    private boolean mResetPos = false;
    private Timer mTimer;
    /**
     * True right after inflation and cleared by the first accepted setScale, because scaling
     * multiplies the views' current sizes and a second pass would compound.
     */
    private boolean mScaleEnable = true;

    public GeneralPluginElement(Context context) {
        super(context, 133);

        // Must run before setColor and setTypefaceId, which dereference the view fields this
        // inflation binds.
        setPatternLayoutIdWidthIndex(0, false);
        setRemovable(true);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        setSelectable(true);
        getElementView().addConfigButton(R.drawable.icon_move_button, Gravity.BOTTOM | Gravity.RIGHT, null);
        setColor(0xffffffff);
        setTypefaceId(0);
        mTimer = new Timer();

        // Registered here and again in onAttachStage, which removes first so the element is never
        // listed twice.
        LocationManager2.getInstance().addChangeListener(this);
    }

    /**
     * Each call replaces every view field, so code holding the old views stops affecting what is
     * shown; the strip lines are looked up too, and later code checks them for null.
     */
    private View generateLayout(int layoutId) {
        mScaleEnable = true;
        mContentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutId, null);
        mWeatherImageView = (ImageView) mContentLayout.findViewById(R.id.weather_image);
        mWeekText = (NoneDefaultPaddingTextView) mContentLayout.findViewById(R.id.week);
        mTemperatureText = (NoneDefaultPaddingTextView) mContentLayout.findViewById(R.id.temperature);
        mTimeText = (NoneDefaultPaddingTextView) mContentLayout.findViewById(R.id.time);
        mDateText = (NoneDefaultPaddingTextView) mContentLayout.findViewById(R.id.date);
        mNormalLine = (ImageView) mContentLayout.findViewById(R.id.line);
        mStripLeftLine = (ImageView) mContentLayout.findViewById(R.id.strip_left_line);
        mStripRightLine = (ImageView) mContentLayout.findViewById(R.id.strip_right_line);

        mTemperatureText.setText(DEFAULT_TEMPERATURE_TEXT);
        updateTime();
        getWeatherInfoFromCache();
        return mContentLayout;
    }

    private void getWeatherInfoFromCache() {
        // Pattern indexes 0 and 4 get no weather update, so the icon and the default temperature
        // text stay as they are.
        if (mLayoutIdIndex == 0 || mLayoutIdIndex == 4) {
            return;
        }
        ForecastResult result = WeatherUtil.getCachedForecast();
        if (result == null || result.mCurrentResult == null) {
            return;
        }
        setWeatherInfo(result.mCurrentResult);
    }

    /**
     * Undoes everything onAttachStage and the constructor set up: pending callbacks, the hierarchy
     * listener, the subscription, the timer, queued clock and icon messages, and the location
     * listener.
     */
    private void release() {
        if (mUpdateWeatherRunnable != null) {
            mHandler.removeCallbacks(mUpdateWeatherRunnable);
            mUpdateWeatherRunnable = null;
        }
        getElementView().setOnHierarchyChangeListener(null);
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled timer takes no tasks, so the next attach creates a new one.
            mTimer = null;
        }
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(UPDATE_TIME);
            mTimerHandler.removeMessages(UPDATE_ICON);
        }
        LocationManager2.getInstance().removeChangeListener(this);
    }

    private void resetElementViewPositon() {
        LayoutSpec layoutSpec = StickyLayoutSpecs.specs[mLayoutIdIndex];
        // Only a layout switch that asked for it realigns the element; the stage is updated before
        // alignment uses the spec's gravity and margins.
        if (mResetPos) {
            getStage().update(this);
            DiyLauncher.alignElement(getStage(), this, layoutSpec.gravity, layoutSpec.leftMargin, layoutSpec.topMargin,
                    layoutSpec.rightMargin);
        }
    }

    /**
     * Sets the size from the given base height and width times scale, while margins are multiplied
     * in place by mScale and truncated to int. Width is clamped to at least 1 px so a 1 dp line at
     * a small scale, for example 1 px × 0.3, still shows.
     */
    private void setImageScale(View image, int hight, int width, float scale) {
        if (image == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (int) (hight * scale);
            layoutParams.width = (int) (width * scale);
            layoutParams.leftMargin *= mScale;
            layoutParams.rightMargin *= mScale;
            layoutParams.topMargin *= mScale;
            layoutParams.bottomMargin *= mScale;
            if (layoutParams.width < 1) {
                layoutParams.width = 1;
            }
        }
        image.requestLayout();
    }

    private void setTextLayoutScale(TextView text, float scale) {
        if (text == null) {
            return;
        }
        // Multiplies the current pixel size, for example 30 px × text scale 1.2 × scale 0.5 = 18
        // px, so calling it twice on the same view compounds.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * mTextScale * scale);
        LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);
            layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);
            layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);
        }
        text.requestLayout();
    }

    private void setWeatherInfo(final Result result) {
        if (result != null) {
            // The view updates are posted to the application's main handler so they run on the
            // main thread wherever the result arrived.
            BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Result.Weather[] weathers = result.weather;
                    if (weathers != null && weathers.length >= 1) {
                        Result.Weather weatherInfo = weathers[0];
                        // The icon comes from the first weather entry only, with the night variant
                        // picked from the current hour.
                        mWeatherIconResId = WeatherUtil.getWeatherIconResId(getContext(), weatherInfo.icon,
                                TimeUtils.isNightHour(TimeUtils.getCurrentHour()), true);
                        mWeatherImageView.setImageResource(mWeatherIconResId);
                    }
                    if (result.main != null) {
                        if (PreferenceHelper.getBoolean2("PREFS_KEY_TEMPERATURE_UNIT_IS_F", false)) {
                            // The temperature is treated as Celsius; 25 °C gives 77 °F, and the
                            // int cast truncates toward zero, so 25.9 shows 25 and -3.7 shows -3.
                            double f = result.main.temp * 9.0 / 5.0 + 32.0;
                            mTemperatureText.setText((int) (f) + "°F");
                        } else {
                            mTemperatureText.setText((int) result.main.temp + "°C");
                        }
                    }
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the element; the Timer threads only send messages here and never touch views.
     */
    private Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME: {
                    updateTime();
                    break;
                }
                case UPDATE_ICON: {
                    mWeatherImageView.setImageResource(mWeatherIconResId);
                    break;
                }
            }
        }
    };

    /**
     * Synchronized because it is reached both from layout generation and from the timer messages,
     * and it may fill the shared weekday map.
     */
    private synchronized long updateTime() {
        if (sWeekMap == null) {
            sWeekMap = new HashMap<>();
            Context context = getContext();
            sWeekMap.put(1, context.getString(R.string.sunday));
            sWeekMap.put(2, context.getString(R.string.monday));
            sWeekMap.put(3, context.getString(R.string.tuesday));
            sWeekMap.put(4, context.getString(R.string.wednesday));
            sWeekMap.put(5, context.getString(R.string.thursday));
            sWeekMap.put(6, context.getString(R.string.friday));
            sWeekMap.put(7, context.getString(R.string.saturday));
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        mWeekText.setText(sWeekMap.get(day));

        String time = "HH:mm";
        String dateFormat = "MMM-d";
        // Chinese uses a numeric month; other languages get the abbreviated month name.
        if (LanguageUtil.isChinese()) {
            dateFormat = "MM-d";
        }
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(time);
        String timeString = format.format(date);
        format = new SimpleDateFormat(dateFormat);
        String dateString = format.format(date);
        if (!dateString.isEmpty()) {
            Context context = getContext();
            // The dash only separates month and day for splitting: English "Mar-5" becomes
            // "Mar.5", Chinese "03-5" becomes 03 plus the month string plus 5 plus the day string.
            String[] dstr = dateString.split("-");
            if (LanguageUtil.isChinese()) {
                dateString = dstr[0] + context.getString(R.string.month) + dstr[1] + context.getString(R.string.day);
            } else {
                dateString = dstr[0] + "." + dstr[1];
            }
        }
        mTimeText.setText(timeString);
        mDateText.setText(dateString);
        // Seconds left in the current minute: at 12:30:45 this returns 15, and at second 0 it
        // returns 60.
        return Math.max(0, 60 - Calendar.getInstance().get(Calendar.SECOND));
    }

    private void updateWeatherInfoFromNet() {
        if (mLayoutIdIndex == 0 || mLayoutIdIndex == 4) {
            return;
        }
        WeatherUtil.loadCurrentWeatherForLocation(new WeatherUtil.WeatherCallback() {
            @Override
            public void onError(int error) {
                // A failed request falls back to whatever forecast is cached.
                getWeatherInfoFromCache();
            }

            @Override
            public void onSuccess(ForecastResult forecast) {
                if (forecast == null) {
                    return;
                }
                final Result result = forecast.mCurrentResult;
                if (result == null) {
                    return;
                }
                setWeatherInfo(result);
                // The update time is recorded only on success, so WeatherUtil.isPluginStale keeps
                // reporting stale until a fetch succeeds.
                WeatherUtil.setLastPluginUpdateTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Called on state 1; the network is used only when the plugin data is stale.
     */
    private void updateWeatherInfoIfNeeded() {
        if (WeatherUtil.isPluginStale()) {
            updateWeatherInfoFromNet();
        } else {
            getWeatherInfoFromCache();
        }
    }

    @Override
    public boolean doScale(float x, float y) {
        return setScale(x);
    }

    public int getColor() {
        return mColor;
    }

    public int getPatternLayoutIdIndex() {
        return mLayoutIdIndex;
    }

    @Override
    public int getPreferredX(int canvasWidth) {
        return 0;
    }

    @Override
    public int getPreferredY(int canvasHeight) {
        // Negative offset from centre, for example 1920 px × 0.265625 = 510, giving -510.
        return -(int) (ScreenUtils.getScreenHeight() * DEFAULT_NORMAL_OFFSET_V_RADIO);
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTypefaceId() {
        return mTypefaceId;
    }

    @Override
    public void notifyLocationChange() {
        updateWeatherInfoFromNet();
    }

    @Override
    public void onAttachStage(Stage stage) {
        getElementView().setOnHierarchyChangeListener(mElementViewListener);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        LocationManager2.getInstance().removeChangeListener(this);
        LocationManager2.getInstance().addChangeListener(this);
        // The clock task first fires after 1 s and then every 10 s, so the shown minute lags by at
        // most about 10 s.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.sendEmptyMessage(UPDATE_TIME);
            }

        }, 1000, 10 * 1000);
        // Reapplies the stored icon hourly, starting 1 s after attach.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.sendEmptyMessage(UPDATE_ICON);
            }

        }, 1000, 60 * 60 * 1000);
        // Stage width over screen width, for example 540 / 1080 = 0.5; setScale ignores it if the
        // layout has already been scaled.
        float scale = (float) stage.getWidth() / (float) ScreenUtils.getScreenWidth();
        setScale(scale);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onDetachStage(Stage stage) {
        release();
    }

    @Override
    public void onStateChanged(int stage) {
        if (stage == 1) {
            updateWeatherInfoIfNeeded();
        }
    }

    @Override
    public void restore(Model m, BitmapLoader loader, Stage stage) {
        // Restores the base view geometry first, then the element's own properties, and finally
        // the base state.
        GeneralPluginElementModel model = (GeneralPluginElementModel) m;
        ViewModelBinder.restoreViewFromModel(getElementView(), model, stage.getWidth(), stage.getHeight());
        int typefaceId = model.getTypefaceId();
        // A font id that the TypefaceManager can no longer supply falls back to id 0.
        if (!TypefaceManager.getInstance(getContext()).isAvailable(typefaceId)) {
            typefaceId = 0;
        }
        float textScale = model.getTextScale();
        float scale = model.getScale();
        // A saved scale of 0 means none was stored and is treated as 1; otherwise the
        // screen-relative value is converted back, so 1.0 on a 540 px stage with a 1080 px screen
        // gives 0.5.
        if (scale == 0) {
            scale = 1f;
        } else {
            scale = scale * stage.getWidth() / ScreenUtils.getScreenWidth();
        }
        int color = model.getColor();
        // A stored color of 0 is read as unset and becomes opaque white, so fully transparent
        // black cannot round-trip.
        if (color == 0) {
            color = 0xffffffff;
        }
        int patternIndex = model.getPatterLayoutIndex();
        // Models without a stored index are matched by their saved layout through
        // DiyLauncher.findLayoutSpec, defaulting to pattern 0 when none matches.
        if (patternIndex == -1) {
            LayoutSpec layoutSpec = DiyLauncher.findLayoutSpec(model.getPatterLayout());
            patternIndex = layoutSpec == null ? 0 : layoutSpec.index;
        }
        // The layout must exist before the color, typeface and icon are applied to its views; the
        // same index leaves the current layout in place.
        setPatternLayoutIdWidthIndex(patternIndex, false);
        setColor(color);
        setTypefaceId(typefaceId);
        mWeatherImageView.setImageResource(mWeatherIconResId);
        if (scale != mScale) {
            setScale(scale);
        }
        // The text scale multiplies the sizes the scale has set.
        if (textScale > 0) {
            setTextScale(textScale);
        }
        baseRestore(m);
    }

    @Override
    public Model save(BitmapCache2 cache, Set<Integer> fonts) {
        GeneralPluginElementModel model = new GeneralPluginElementModel();
        Stage stage = getStage();
        ViewModelBinder.saveViewToModel(getElementView(), model, stage.getWidth(), stage.getHeight());
        model.setColor(mColor);
        model.setTypefaceId(mTypefaceId);
        // Saved screen-relative: a 0.5 scale on a 540 px stage with a 1080 px screen saves as 1.0.
        model.setScale(mScale * ScreenUtils.getScreenWidth() / stage.getWidth());
        model.setTextScale(mTextScale);
        model.setDrawableId(mWeatherIconResId);
        model.setPatterLayoutIndex(mLayoutIdIndex);
        // Records the typeface id in the caller's set alongside the model.
        fonts.add(mTypefaceId);
        baseSave(model);
        return model;
    }

    public void setColor(int color) {
        mColor = color;
        mTemperatureText.setTextColor(color);
        mWeekText.setTextColor(color);
        mDateText.setTextColor(color);
        mTimeText.setTextColor(color);
        // MULTIPLY tints the line and icon drawables with the chosen color; the strip lines are
        // tinted only when the current layout has them.
        mNormalLine.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mWeatherImageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        if (mStripRightLine != null) {
            mStripRightLine.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            mStripLeftLine.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        setModified(true);
    }

    public void setPatternLayoutIdWidthIndex(int index, boolean resetPos) {
        // Out-of-range indexes are ignored, and an index whose spec matches the current one is a
        // no-op that also leaves mResetPos unchanged.
        if (index > StickyLayoutSpecs.specs.length - 1 || index < 0) {
            return;
        }
        LayoutSpec spec = StickyLayoutSpecs.specs[index];
        if (spec.index != mLayoutIdIndex) {
            mResetPos = resetPos;
            mLayoutIdIndex = spec.index;
            // Removing the old content and adding the new one fires mElementViewListener, which
            // reapplies time, color, typeface, scale, icon and position when the element is on a
            // stage.
            getElementView().removeView(mContentLayout);
            View layout = generateLayout(spec.itemLayout);
            setContentView(layout);

        }
    }

    public boolean setScale(float scale) {
        // Accepts 0.1 to 5 and applies at most once per inflated layout.
        if (scale < 0.1f || scale > 5) {
            return false;
        }
        if (!mScaleEnable) {
            return false;
        }
        mScaleEnable = false;
        mScale = scale;
        setTextLayoutScale(mWeekText, mScale);
        setTextLayoutScale(mTemperatureText, mScale);
        setTextLayoutScale(mTimeText, mScale);
        setTextLayoutScale(mDateText, mScale);
        // The weather image is scaled from its current layout size, while the lines use fixed dp
        // base sizes of 72 dp by 1 dp and 19 dp by 1 dp.
        LayoutParams layoutParams = (LayoutParams) mWeatherImageView.getLayoutParams();
        setImageScale(mWeatherImageView, layoutParams.height, layoutParams.width, mScale);
        setImageScale(mNormalLine, ScreenUtils.dpToPx(72), ScreenUtils.dpToPx(1), mScale);
        setImageScale(mStripLeftLine, ScreenUtils.dpToPx(19), ScreenUtils.dpToPx(1), mScale);
        setImageScale(mStripRightLine, ScreenUtils.dpToPx(19), ScreenUtils.dpToPx(1), mScale);
        // Padding is 12 dp times the scale on every side.
        int padding = (int) (ScreenUtils.dpToPx(12) * mScale);
        mContentLayout.setPadding(padding, padding, padding, padding);
        mContentLayout.requestLayout();
        return true;
    }

    public void setTextScale(float textScale) {
        if (textScale < MIN_TEXT_SCALE || textScale > MAX_TEXT_SCALE) {
            return;
        }
        // Applying only the ratio of new to old keeps sizes right without the base sizes: going
        // from 1.0 to 1.5 multiplies by 1.5, and then going to 0.75 multiplies by 0.5.
        float factor = textScale / mTextScale;
        mTextScale = textScale;
        // Until setScale has run on the current layout, it applies mTextScale itself.
        if (mScaleEnable) {
            return;
        }
        mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWeekText.getTextSize() * factor);
        mTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTemperatureText.getTextSize() * factor);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeText.getTextSize() * factor);
        mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateText.getTextSize() * factor);
    }

    public void setTypefaceId(int typefaceId) {
        mTypefaceId = typefaceId;
        Typeface typefaceThin, typeface;
        typeface = TypefaceManager.getInstance(getContext()).getTypeface(mTypefaceId);
        // With no managed typeface, two bundled asset fonts are loaded: a thin one for the clock
        // and a regular one for the other texts.
        if (typeface == null) {// 默认
            typefaceThin = Typeface.createFromAsset(getContext().getAssets(),
                    "front/System San Francisco Display Ultralight.ttf");
            typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "front/System San Francisco Display Regular.ttf");
        } else {
            typefaceThin = typeface;
        }
        mWeekText.setTypeface(typeface);
        mTemperatureText.setTypeface(typeface);
        mDateText.setTypeface(typeface);
        // Pattern 4 draws the clock in the regular face; other patterns use the thin face.
        if (mLayoutIdIndex == 4) {
            mTimeText.setTypeface(typeface);
        } else {
            mTimeText.setTypeface(typefaceThin);
        }
        setModified(true);
    }

    @Override
    public int getZOrder() {
        return 3;
    }

    /**
     * Runs when the content layout is added; it skips while the element has no stage, as happens
     * during construction.
     */
    private ViewGroup.OnHierarchyChangeListener mElementViewListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (getStage() == null) {
                return;
            }
            updateTime();
            setColor(mColor);
            setTypefaceId(mTypefaceId);
            // Scaling happens before the position reset, so the element is realigned last after
            // its sizes are set.
            setScale(mScale);
            mWeatherImageView.setImageResource(mWeatherIconResId);
            resetElementViewPositon();
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };
}
