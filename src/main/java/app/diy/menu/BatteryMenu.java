/*
 * Edit menu for the battery element, shown as a three-tab panel for color, font (typeface and text
 * scale) and icon. batteryElement and elementStyle are inherited; attachElement lets the
 * superclass run first, then shows the tab panel and marks the element's image and text views
 * activated and selected. Tapping the image view jumps to the icon tab and tapping the text view
 * jumps to the color tab, while tab changes decide which of the two views stays selected.
 * detachElement undoes each of these steps.
 */
package app.diy.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;

import wallpaper.support.WallpaperColors;

import app.diy.element.BaseElement;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;

public class BatteryMenu extends BatteryMenu2 {

	public BatteryMenu(LockMenuHost activity) {
		super(activity);
	}

	@Override
	public void attachElement(BaseElement e, boolean animate) {
		// The superclass runs before any of batteryElement's views are used below.
		super.attachElement(e, animate);
		elementStyle.showPanel(getTabView(), getMenuHeight(), 4);
		batteryElement.getImageView().setActivated(true);
		batteryElement.getTextView().setActivated(true);
		batteryElement.getImageView().setSelected(true);
		batteryElement.getTextView().setSelected(true);
		// Tab indices follow the order in which createTabs adds the tabs: 0 color, 1 font, 2 icon.
		// The null check covers taps that arrive before any tab view was built.
		batteryElement.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabHost != null) {
					tabHost.setCurrentTab(2);
				}
			}
		});
		batteryElement.getTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabHost != null) {
					tabHost.setCurrentTab(0);
				}
			}
		});
	}

	@Override
	public void detachElement() {
		// Clearing the click listeners stops taps on the element from switching tabs once the menu
		// is gone.
		super.detachElement();
		batteryElement.getImageView().setActivated(false);
		batteryElement.getTextView().setActivated(false);
		batteryElement.getImageView().setSelected(false);
		batteryElement.getTextView().setSelected(false);
		batteryElement.getImageView().setOnClickListener(null);
		batteryElement.getTextView().setOnClickListener(null);
		elementStyle.clearPanel();
	}

	/**
	 * The icon row shows the icons in this order, and each drawable is a strip whose first fifth
	 * serves as the preview.
	 */
	public static final int[] batteryIcons = {R.drawable.battery_default, R.drawable.battery_simple, R.drawable.battery_fun, R.drawable.battery_bowknot, R.drawable.battery_cute};

	/**
	 * Builds a full-size frame holding one horizontal row centred vertically; each icon gets width
	 * 0 and weight 1, so all five share the row equally.
	 */
	public View createIconList() {
		FrameLayout l = new FrameLayout(elementStyle.getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		l.setLayoutParams(lp);
		LinearLayout ll = new LinearLayout(elementStyle.getActivity());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ll.setLayoutParams(fl);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(Color.argb(30, 51, 51, 51));
		for (int i = 0; i < batteryIcons.length; i++) {
			final int iconIndex = i;
			final ImageView iconItem = createIconView();
			// Example: a strip 500 pixels wide yields a 100-pixel-wide preview crop on the next
			// line.
			Bitmap bm = BitmapFactory.decodeResource(elementStyle.getActivity().getResources(), batteryIcons[i]);
			// the icon resource is a strip of five frames; show the first one
			iconItem.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth() / 5, bm.getHeight()));
			iconItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap decodes the resource again and hands the whole strip, not the cropped
					// preview, to the element.
					Bitmap bm = BitmapFactory.decodeResource(elementStyle.getActivity().getResources(), batteryIcons[iconIndex]);
					batteryElement.setImage(bm);
				}
			});
			LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			iconItem.setLayoutParams(linearLP);
			ll.addView(iconItem);
			// Dividers go only between icons, so five icons give four 1 dp lines.
			if (i != batteryIcons.length - 1) {
				View line = new View(elementStyle.getActivity());
				line.setBackgroundColor(Color.argb(30, 51, 51, 51));
				LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(1), LinearLayout.LayoutParams.MATCH_PARENT);
				line.setLayoutParams(splitLp);
				ll.addView(line);
			}
		}
		l.addView(ll);
		return l;
	}

	/**
	 * Each call inflates a fresh TabHost and stores it in tabHost; each tab's content is created
	 * by its factory. The tab tags are the localized titles, which onTabChanged compares against.
	 */
	public final void createTabs() {
		TabHost tab = (TabHost) View.inflate(elementStyle.getActivity(), R.layout.menu_view_tab_layout, null);
		tab.setup();
		TabHost.TabSpec specColor;
		TabHost.TabSpec specSize;
		TabHost.TabSpec specWallpaper;

		{
			specColor = tab.newTabSpec(elementStyle.getActivity().getString(R.string.color));
			specColor.setIndicator(TabIndicators.createIndicator(elementStyle.getActivity(), elementStyle.getActivity().getString(R.string.color)));
			specColor.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					LayoutInflater inflater = LayoutInflater.from(elementStyle.getActivity());
					View view = inflater.inflate(R.layout.menu_view_color_selector, null);
					final ColorSelectorBar bar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
					bar.setColors(WallpaperColors.primaryColors);
					// The bar starts on the element's current color, and after each pick it shows
					// the color the element reports.
					bar.selectColor(batteryElement.getColor());
					bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
						@Override
						public void onColorSelected(int color) {
							if (batteryElement != null) {
								batteryElement.setColor(color);
								bar.selectColor(batteryElement.getColor());
							}
						}
					});
					return view;
				}
			});
		}

		{
			specSize = tab.newTabSpec(elementStyle.getActivity().getString(R.string.font));
			specSize.setIndicator(TabIndicators.createIndicator(elementStyle.getActivity(), elementStyle.getActivity().getString(R.string.font)));
			specSize.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					View view = View.inflate(elementStyle.getActivity(), R.layout.text_menu_view_typeface_tab_layout, null);
					TypefaceListView lv = (TypefaceListView) view.findViewById(R.id.typeface_list_view);
					lv.setupView();
					lv.setSelectionListener(new TypefaceListView.SelectionListener() {
						@Override
						public void onSelected(int pos) {
							batteryElement.setTypefaceId(pos);
						}
					});
					lv.setSelectedPosition(batteryElement.getTypefaceId());
					SeekBar seekBar = (SeekBar) view.findViewById(R.id.seeker);
					// text scale ranges from 0.1 to 4.0 over the seek bar's 0..100
					seekBar.setProgress((int) ((batteryElement.getTextScale() - 0.1f) / 3.9f * 100.0f));
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Progress 0 gives a scale of 0.1 and progress 100 gives 4.0.
							batteryElement.setTextScale(progress * 0.01f * 3.9f + 0.1f);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}
					});
					return view;
				}
			});
		}

		{
			specWallpaper = tab.newTabSpec(elementStyle.getActivity().getString(R.string.icon));
			specWallpaper.setIndicator(TabIndicators.createIndicator(elementStyle.getActivity(), elementStyle.getActivity().getString(R.string.icon)));
			specWallpaper.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return createIconList();
				}
			});
		}

		tab.addTab(specColor);
		tab.addTab(specSize);
		tab.addTab(specWallpaper);

		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// On the font tab only the text stays selected, on the icon tab only the image
				// stays selected, and on the color tab both stay selected.
				batteryElement.getImageView().setSelected(!tabId.equals(elementStyle.getActivity().getString(R.string.font)));
				batteryElement.getTextView().setSelected(!tabId.equals(elementStyle.getActivity().getString(R.string.icon)));
			}
		});
		tabHost = tab;
	}

	public int getMenuHeight() {
		return ScreenUtils.dpToPx(187);
	}

	public TabHost tabHost;

	/**
	 * Rebuilds the tabs on every call, so each attach gets a new panel that starts on the first
	 * tab.
	 */
	public View getTabView() {
		createTabs();
		return tabHost;
	}
}
