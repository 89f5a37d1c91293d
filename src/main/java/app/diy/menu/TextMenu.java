/*
 * Builds the three-tab editing panel for the text element held in the inherited element field: a
 * color tab with a style list and transparency seeker, a font tab, and a shadow tab. Each tab's
 * content is made by a factory when TabHost first needs it, and every control writes its choice
 * straight to the element. The style list maps one flat position range onto three sources, the
 * palette colors, the background drawables and the gradient drawables, and its click handler uses
 * the same offsets. setSelectedRecursive keeps the highlighted shadow option, and its child views,
 * in step with the element's shadow degree.
 */
package app.diy.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

public class TextMenu extends ElementMenu {
	public static final int fontTitleRes = R.string.font;
	public static final int colorTitleRes = R.string.color;
	public static final int shadowTitleRes = R.string.shadow;
	/**
	 * 26 background images; an item's index in this array is what setBackgroundBitmap receives
	 * along with the bitmap.
	 */
	public static final int[] textBackgrounds = new int[] { R.drawable.text_bg_1, R.drawable.text_bg_2,
			R.drawable.text_bg_3, R.drawable.text_bg_4, R.drawable.text_bg_5, R.drawable.text_bg_6,
			R.drawable.text_bg_7, R.drawable.text_bg_8, R.drawable.text_bg_9, R.drawable.text_bg_10,
			R.drawable.text_bg_11, R.drawable.text_bg_12, R.drawable.text_bg_13, R.drawable.text_bg_14,
			R.drawable.text_bg_15, R.drawable.text_bg_16, R.drawable.text_bg_17, R.drawable.text_bg_18,
			R.drawable.text_bg_19, R.drawable.text_bg_20, R.drawable.text_bg_21, R.drawable.text_bg_22,
			R.drawable.text_bg_23, R.drawable.text_bg_24, R.drawable.text_bg_25, R.drawable.text_bg_26 };
	/**
	 * 6 gradient images, indexed from 0 the same way, with the gradient flag set when one is
	 * applied.
	 */
	public static final int[] textGradients = new int[] { R.drawable.text_gradient_1, R.drawable.text_gradient_2,
			R.drawable.text_gradient_3, R.drawable.text_gradient_4, R.drawable.text_gradient_5, R.drawable.text_gradient_6 };;

	public TextMenu(LockMenuHost host) {
		super(host);
	}

	// Items are the solid colors first, then the background images, then the gradients
	public final void setupStyleList(final HListView styleSelector) {
		styleSelector.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// With N palette colors the list has N + 32 items: N swatches, 26 backgrounds and
				// 6 gradients.
				return textBackgrounds.length + textGradients.length + WallpaperColors.primaryColors.length;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Item views are built once and recycled; the holder is kept as the view's tag,
				// and only the icon drawable is replaced per position.
				if (convertView == null) {
					final StyleItemHolder holder = new StyleItemHolder();
					holder.container = new RelativeLayout(host.getActivity());
					// Each item is a 42dp square with a 32dp icon centered in it, leaving 5dp on
					// every side.
					AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(ScreenUtils.dpToPx(42f), ScreenUtils.dpToPx(42f));
					holder.container.setLayoutParams(lp);
					holder.icon = new ImageView(host.getActivity());
					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(32f),
							ScreenUtils.dpToPx(32f));
					iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.icon.setLayoutParams(iconParams);
					holder.container.addView(holder.icon);
					convertView = holder.container;
					convertView.setTag(holder);
				}
				StyleItemHolder holder = (StyleItemHolder) convertView.getTag();

				// A fresh oval drawable is made for every bind, filled with a color or painted by
				// a bitmap shader.
				ShapeDrawable d = new ShapeDrawable(new OvalShape());
				d.getPaint().setStyle(Paint.Style.FILL);
				if (position < WallpaperColors.primaryColors.length) {
					d.getPaint().setColor(WallpaperColors.primaryColors[position]);
					// Only the white entry is drawn as an outline in the tab line color instead of
					// a white fill.
					if (WallpaperColors.primaryColors[position] == Color.parseColor("#ffffff")) {
						d.getPaint().setStyle(Paint.Style.STROKE);
						d.getPaint().setColor(host.getActivity().getResources().getColor(R.color.tab_menu_line_color));
					}
				} else if (position < WallpaperColors.primaryColors.length + textBackgrounds.length) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating the
					// bitmap, so the sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(host.getActivity().getResources(), textBackgrounds[position
							- WallpaperColors.primaryColors.length], options);
					// Calculate inSampleSize
					int reqWidth = ScreenUtils.dpToPx(32f);
					int reqHeight = ScreenUtils.dpToPx(32f);
					int inSampleSize = 1;
					// Doubles the sample size while the image stays at least twice the target in
					// both dimensions. Example: if 32dp is 64px and the image is 300x300, 128 and
					// 256 fit but 512 does not, giving 4 and a decode of about 75x75; the result
					// is not below the icon size unless the image already is.
					while (reqWidth * inSampleSize * 2 <= options.outWidth
							&& reqHeight * inSampleSize * 2 <= options.outHeight) {
						inSampleSize *= 2;
					}
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;

					Bitmap bitmap = BitmapFactory.decodeResource(host.getActivity().getResources(), textBackgrounds[position
							- WallpaperColors.primaryColors.length], options);
					// CLAMP draws the bitmap once from the drawable's origin and repeats its edge
					// pixels beyond it; the oval shape clips the result.
					BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					d.getPaint().setShader(shader);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// The gradient index skips both earlier ranges: with N palette colors,
					// position N + 26 is gradient 0.
					BitmapFactory.decodeResource(host.getActivity().getResources(), textGradients[position
							- WallpaperColors.primaryColors.length - textBackgrounds.length], options);
					// Calculate inSampleSize
					int reqWidth = ScreenUtils.dpToPx(32f);
					int reqHeight = ScreenUtils.dpToPx(32f);
					int inSampleSize = 1;
					while (reqWidth * inSampleSize * 2 <= options.outWidth
							&& reqHeight * inSampleSize * 2 <= options.outHeight) {
						inSampleSize *= 2;
					}

					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;

					Bitmap bitmap = BitmapFactory.decodeResource(host.getActivity().getResources(), textGradients[position
							- WallpaperColors.primaryColors.length - textBackgrounds.length], options);
					BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					d.getPaint().setShader(shader);
				}
				// The icon's FIT_XY scale type stretches this 1x1 drawable to the icon's 32dp
				// bounds.
				d.setIntrinsicWidth(1);
				d.setIntrinsicHeight(1);
				holder.icon.setImageDrawable(d);
				return convertView;
			}

			public class StyleItemHolder {
				public RelativeLayout container;
				public ImageView icon;
			}

		});
		// Clicks decode the full-size resource with no sampling, unlike the list icons, and pass
		// the index within its own array; the boolean is true only for gradients.
		styleSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < WallpaperColors.primaryColors.length) {
					element.setTextFillColor(WallpaperColors.primaryColors[position]);
				} else if (position < WallpaperColors.primaryColors.length + textBackgrounds.length) {
					element.setBackgroundBitmap(BitmapFactory.decodeResource(host.getActivity().getResources(),
							textBackgrounds[position - WallpaperColors.primaryColors.length]), false,
							position - WallpaperColors.primaryColors.length);
				} else {
					element.setBackgroundBitmap(BitmapFactory.decodeResource(host.getActivity().getResources(),
							textGradients[position - WallpaperColors.primaryColors.length - textBackgrounds.length]), true,
							position - WallpaperColors.primaryColors.length - textBackgrounds.length);
				}
			}
		});
	}

	@Override
	public int getPanelHeight() {
		// The panel is 186dp tall.
		return ScreenUtils.dpToPx(186f);
	}

	@Override
	public View createPanelView() {
		TabHost tabs = (TabHost) View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
		tabs.setup();

		TabHost.TabSpec colorSpec = tabs.newTabSpec(host.getActivity().getString(colorTitleRes));
		colorSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(colorTitleRes)));
		colorSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.text_menu_view_color_tab_layout, null);
				final HListView styleSelector = (HListView) view.findViewById(R.id.style_selector);
				styleSelector.setBackgroundColor(host.getActivity().getResources()
						.getColor(R.color.tab_menu_color_listview_background));
				// A transparent selector hides the pressed highlight, and each divider is a 1px
				// translucent gray line.
				styleSelector.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				styleSelector.setDivider(new ColorDrawable(android.graphics.Color.argb(30, 48, 48, 48)));
				styleSelector.setDividerWidth(1);
				setupStyleList(styleSelector);
				TextView seekerText = (TextView) view.findViewById(R.id.seeker_text);
				seekerText.setText(host.getActivity().getResources().getString(R.string.transparency));
				SeekBar seeker = (SeekBar) view.findViewById(R.id.seeker);
				// Alpha 0..1 maps to progress 0..100, e.g. 0.75 to 75; setting it before the
				// listener is attached keeps the initial load from writing back.
				seeker.setProgress((int) (element.getTextAlpha() * 100f));
				seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (element != null) {
							// Each change, from dragging or from code, sets alpha to progress /
							// 100, so 75 gives 0.75; the null check skips changes once no element
							// is held.
							element.setTextAlpha(progress * 0.01f);
						}
					}
				});
				return view;
			}
		});

		TabHost.TabSpec typeFaceSpec = tabs.newTabSpec(host.getActivity().getString(fontTitleRes));
		typeFaceSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(fontTitleRes)));
		typeFaceSpec.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String arg0) {
				View view = View.inflate(host.getActivity(), R.layout.text_menu_view_typeface_tab_layout, null);
				final TypefaceListView typefaceListView = (TypefaceListView) view.findViewById(R.id.typeface_list_view);
				typefaceListView.setupView();
				typefaceListView.setSelectionListener(new TypefaceListView.SelectionListener() {
					@Override
					public void onSelected(int typefaceId) {
						element.setTypefaceId(typefaceId);
					}
				});
				// The current typeface id is used as the list position to select.
				typefaceListView.setSelectedPosition(element.getTypefaceId());
				View seekerContainer = view.findViewById(R.id.seeker_container);
				// The font tab's layout includes a seeker row, which is hidden here.
				seekerContainer.setVisibility(View.GONE);
				return view;
			}
		});

		TabHost.TabSpec shadowSpec = tabs.newTabSpec(host.getActivity().getString(shadowTitleRes));
		shadowSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(shadowTitleRes)));
		shadowSpec.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String arg0) {
				View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.text_menu_view_shadow_tab_layout, null);

				final View noneView = view.findViewById(R.id.shadow_none);
				final View degree45View = view.findViewById(R.id.shadow_degree_45);
				final View degree90View = view.findViewById(R.id.shadow_degree_90);
				// Shadow degree: 1 is 45 degrees, 2 is 90 degrees, anything else is no shadow
				final int degrees = element.getTextShadowDegree();
				// Only one of the three options starts selected.
				if (degrees == 1) {
					setSelectedRecursive(degree45View, true);
				} else if (degrees == 2) {
					setSelectedRecursive(degree90View, true);
				} else {
					setSelectedRecursive(noneView, true);
				}
				noneView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// No shadow is chosen by calling clearEditor on the element, not by
						// setting a degree; the highlight then moves to the none option.
						element.clearEditor();
						setSelectedRecursive(degree45View, false);
						setSelectedRecursive(degree90View, false);
						setSelectedRecursive(noneView, true);
					}
				});
				degree45View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each option sets its degree and then updates all three highlights so
						// exactly one stays selected.
						element.setTextShadowDegree(1);
						setSelectedRecursive(degree90View, false);
						setSelectedRecursive(degree45View, true);
						setSelectedRecursive(noneView, false);
					}
				});
				degree90View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						element.setTextShadowDegree(2);
						setSelectedRecursive(degree45View, false);
						setSelectedRecursive(degree90View, true);
						setSelectedRecursive(noneView, false);
					}
				});

				final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
				colorSelectorBar.setColors(WallpaperColors.primaryColors);
				colorSelectorBar.selectColor(element.getTextShadowColor());
				colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						// After a color pick the highlights are rebuilt from the degree the
						// element reports; here only degree 0 selects none, while the initial
						// setup selects none for any value other than 1 or 2.
						element.setTextShadowColor(color);
						colorSelectorBar.selectColor(element.getTextShadowColor());
						int degrees = element.getTextShadowDegree();
						setSelectedRecursive(degree45View, degrees == 1);
						setSelectedRecursive(degree90View, degrees == 2);
						setSelectedRecursive(noneView, degrees == 0);
					}
				});

				return view;
			}
		});
		// Tabs appear in the order added: color, font, shadow.
		tabs.addTab(colorSpec);
		tabs.addTab(typeFaceSpec);
		tabs.addTab(shadowSpec);
		return tabs;
	}

	/**
	 * Sets the selected state on the view and, by recursion, on every descendant, so child views
	 * with selected-state drawables update too; a null view is ignored.
	 */
	public final void setSelectedRecursive(View view, boolean selected) {
		if (view != null) {
			view.setSelected(selected);
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					setSelectedRecursive(vg.getChildAt(i), selected);
				}
			}
		}
	}

}
