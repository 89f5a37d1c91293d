/*
 * Shows the current date and time in two stacked text views as a movable, rotatable and scalable
 * stage element. Colour, typeface and scale are kept in fields and pushed to both text views
 * together, and save and restore copy them to and from a DateElementModel along with the view
 * geometry. While the element is attached to a stage, a timer rewrites both texts every ten
 * seconds, and detaching stops that timer.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.diy.model.DateElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.ScreenUtils;
import app.util.BitmapLoader;
import app.util.BitmapCache2;
import app.util.TypefaceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

public class DateElement extends BaseElement {
	public TextView mDateText;
	public TextView mTimeText;
	public Subscription mSubscription;

	/**
	 * Opaque white is the default, and it is also what setColor substitutes for a colour of 0.
	 */
	public int mColor = 0xFFFFFFFF;
	public int mTypefaceId = 0;
	public float mScale = 1.0f;

	public DateElement(Context context) {
		super(context, 129);
		setContentView(generateContentView());
		// This applies the initial text sizes, so it must run after generateContentView has
		// assigned mDateText and mTimeText.
		setScale(mScale);
		setSelectable(true);
		setRemovable(true);
		setHorizontalTranslatable(true);
		setVerticalTranslatable(true);
		setRotatable(true);
		setScalable(true);
	}

	@Override
	public boolean doScale(float scaleFactor, float focusX) {
		// The factor multiplies the current scale. For example, at scale 2.5 a factor of 1.5 gives
		// 3.75, which setScale rejects, so this returns false and the scale stays 2.5.
		return setScale(mScale * scaleFactor);
	}

	private boolean setScale(float scale) {
		if (scale < 0.1f || scale > 3.0f) {
			return false;
		}
		mScale = scale;
		// Date text is 30 dp and time text 60 dp, both times the scale and converted to pixels. A
		// scale of 0.5 gives 15 dp and 30 dp.
		mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(30.0f) * mScale);
		mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(60.0f) * mScale);
		return true;
	}

	private View generateContentView() {
		final LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.date_plugin_content_layout, null);
		mDateText = (TextView) view.findViewById(R.id.date);
		mTimeText = (TextView) view.findViewById(R.id.time);
		return view;
	}

	private void update() {
		Date date = new Date();
		// The formats use the default locale. The day is not zero-padded, and the time uses a
		// 24-hour clock.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.d", Locale.getDefault());
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String timeString = timeFormat.format(date);
		String dateString = dateFormat.format(date);
		mTimeText.setText(timeString);
		mDateText.setText(dateString);
	}

	/**
	 * Restore element from the given model
	 * 
	 * @param model
	 *            the model
	 * @param bitmapLoader
	 *            the bitmap loader
	 * @param stage
	 *            the stage
	 */
	@Override
	public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
		DateElementModel modelSave = (DateElementModel) model;

		ViewModelBinder.restoreViewFromModel(getElementView(), modelSave, stage.getWidth(), stage.getHeight());
		setColor(modelSave.getColor());
		int typefaceId = modelSave.getTypefaceId();
		// A typeface id that is not available on this device falls back to id 0.
		if (!TypefaceManager.getInstance(getContext()).isAvailable(typefaceId)) {
			typefaceId = 0;
		}
		setTypefaceId(typefaceId);
		float scale = modelSave.getScale();
		// A scale of 0 in the model is treated as unset and restored as 1.0. Any value outside 0.1
		// to 3.0 is rejected by setScale, which keeps the current scale.
		if (scale == 0f) {
			scale = 1.0f;
		}
		setScale(scale);
		baseRestore(modelSave);
	}

	@Override
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceSet) {
		DateElementModel modelSave = new DateElementModel();
		ViewModelBinder.saveViewToModel(getElementView(), modelSave, getStage().getWidth(), getStage().getHeight());
		modelSave.setColor(mColor);
		modelSave.setTypefaceId(mTypefaceId);
		modelSave.setScale(mScale);

		// This adds the element's typeface id to the caller's set, alongside the id stored in the
		// model.
		typefaceSet.add(mTypefaceId);
		baseSave(modelSave);
		return modelSave;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		// A colour of 0 (transparent black) is mapped to opaque white, so fully transparent black
		// can never be stored.
		if (color == 0) {
			color = 0xFFFFFFFF;
		}
		mColor = color;
		mDateText.setTextColor(mColor);
		mTimeText.setTextColor(mColor);
		setModified(true);
	}

	public int getTypefaceId() {
		return mTypefaceId;
	}

	public void setTypefaceId(int typefaceId) {
		mTypefaceId = typefaceId;
		Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(mTypefaceId);
		mTimeText.setTypeface(typeface);
		mDateText.setTypeface(typeface);
		setModified(true);
	}

	@Override
	public void onAttachStage(Stage stage) {
		// The interval's first tick comes only after ten seconds, so this call fills in the texts
		// straight away.
		update();
		// refresh the shown time every 10 seconds
		mSubscription = Observable.interval(10L, TimeUnit.SECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
			@Override
			public void call(Long tick) {
				update();
			}
		});
	}

	@Override
	public void onDetachStage(Stage stage) {
		// This only unsubscribes a live subscription, and the next attach creates a new one.
		if (mSubscription != null && !mSubscription.isUnsubscribed())
			mSubscription.unsubscribe();
	}
}
