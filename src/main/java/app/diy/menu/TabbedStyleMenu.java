/*
 * Extends the image menu with a three-tab panel for the targeted slot: a sticky picker at index 0,
 * a size slider at index 1 and a border tab at index 2 with color and width controls. Attaching
 * builds and shows the tabs, then selects the source slot. Each select or deselect pushes that
 * slot's size, border width and colors into whichever controls exist. TabHost builds tab content
 * only when a tab is first shown, so the control fields stay null until then, which is why each
 * use checks them. The border tab is shown or hidden as images appear or vanish.
 */
package app.diy.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.menu2.DiyEditor;
import app.diy.element.BaseElement;
import wallpaper.support.WallpaperColors;
import app.ui.settings.StickyTabMenu;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;

public class TabbedStyleMenu extends ImageMenu implements StickyTabMenu.OnImageSelectListener {
	/**
	 * Assigned only in createTabHost; it is null before the panel is built, so every use tests it
	 * first.
	 */
	public TabHost tabHost;
	/**
	 * Filled when the size tab's content is first built; its progress is the size ratio times 100.
	 */
	public SeekBar fontSizeBar;
	public ColorSelectorBar colorBar;
	/**
	 * Progress 0..100 stands for a border width of 0..15.
	 */
	public SeekBar borderWidthBar;
	/**
	 * Shows the targeted slot's shader color whenever it is non-null.
	 */
	public ColorSelectorBar secondaryColorBar;
	/**
	 * Set by tab 0's content factory, which TabHost runs when it adds that first tab, so it exists
	 * whenever tab 0 is current.
	 */
	public StickyTabMenu borderStyle;

	public TabbedStyleMenu(DiyEditor lockScreenMenuPanel) {
		super(lockScreenMenuPanel);
	}

	@Override
	public void select() {
		super.select();
		// After switching to the source slot, moves the picker to the page for the source flag if
		// the sticky tab is showing: flag 1 selects page 1, flag 3 selects page 0, and any other
		// flag selects page 2.
		if (tabHost != null && tabHost.getCurrentTab() == 0) {
			// show the sticky tab page that matches the image flag
			int imageFlag = imageModel.getSourceImageFlag();
			switch (imageFlag) {
			case 1:
				borderStyle.selectTab(1);
				break;
			case 3:
				borderStyle.selectTab(0);
				break;
			default:
				borderStyle.selectTab(2);
				break;
			}
		}
	}

	@Override
	public void updateSelectedViews() {
		super.updateSelectedViews();
		// Copies the newly targeted slot's values into each control built so far; for example, a
		// size ratio of 0.75 sets progress 75.
		if (fontSizeBar != null) {
			float f = selected ? imageModel.getSourceSizeRatio() : imageModel.getDestSizeRatio();
			fontSizeBar.setProgress((int) (f * 100));
		}
		if (borderWidthBar != null) {
			float f = selected ? imageModel.getSourceBorderWidth() : imageModel.getDestBorderWidth();
			// Inverse of the slider mapping: a width of 6 gives 6*100/15 = 40.
			borderWidthBar.setProgress((int) (f * 100 / 15f));
		}
		if (colorBar != null) {
			int color = selected ? imageModel.getSourceBorderColor() : imageModel.getDestBorderColor();
			colorBar.selectColor(color);
		}
		if (secondaryColorBar != null) {
			int color = selected ? imageModel.getSourceShaderColor() : imageModel.getDestShaderColor();
			secondaryColorBar.selectColor(color);
		}
		// If the border tab is showing but the newly targeted slot has no image, switches back to
		// the sticky tab.
		if (tabHost != null && tabHost.getCurrentTab() == 2) {
			if (selected && !imageModel.isSourceImage()) {
				tabHost.setCurrentTab(0);
			} else if (!selected && !imageModel.isDestImage()) {
				tabHost.setCurrentTab(0);
			}
		}
	}

	public final void addBorderTab(TabHost tabHost) {
		TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.border));
		View view = TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(R.string.border));
		tabSpec.setIndicator(view);
		// Visibility is set here from whether either side has an image; the applyBitmap overrides
		// toggle it later.
		final boolean hasImage = imageModel.isSourceImage() || imageModel.isDestImage();
		view.setVisibility(hasImage ? View.VISIBLE : View.GONE);
		// TabHost calls this factory when the tab is first shown; it stores the bars in the menu's
		// fields so updateSelectedViews can resync them later.
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				View tabContent = View.inflate(host.getActivity(), R.layout.lock_menu_view_border_tab_layout, null);
				final ColorSelectorBar colorBar = tabContent.findViewById(R.id.color_selector_bar);
				TabbedStyleMenu.this.colorBar = colorBar;
				colorBar.setColors(WallpaperColors.primaryColors);
				int color = selected ? imageModel.getSourceBorderColor() : imageModel.getDestBorderColor();
				colorBar.selectColor(color);
				colorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
					public void onColorSelected(int color) {
						// The color is read back from the element after it is set, so the bar
						// shows the value the element kept.
						if (selected) {
							imageModel.setSourceBorderColor(color);
							colorBar.selectColor(imageModel.getSourceBorderColor());
						} else {
							imageModel.setDestBorderColor(color);
							colorBar.selectColor(imageModel.getDestBorderColor());
						}
					}
				});
				SeekBar borderBar = tabContent.findViewById(R.id.seeker);
				TabbedStyleMenu.this.borderWidthBar = borderBar;
				float borderWidth = selected ? imageModel.getSourceBorderWidth() : imageModel.getDestBorderWidth();
				borderBar.setProgress((int) (borderWidth * 100 / 15f));
				// The listener is attached after the initial setProgress, so filling the slider
				// writes nothing back to the element.
				borderBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// progress 0..100 maps to a border width of 0..15
						if (selected) {
							// For example, progress 40 writes width 6. Because fromUser is not
							// checked, setProgress calls from updateSelectedViews also write here.
							imageModel.setSourceBorderWidth(progress * 15f / 100);
						} else {
							imageModel.setDestBorderWidth(progress * 15f / 100);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				return tabContent;
			}
		});
		tabHost.addTab(tabSpec);
	}

	public final void addSizeTab(TabHost tabHost) {
		TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.size));
		tabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(R.string.size)));
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				View tabContent = View.inflate(host.getActivity(), R.layout.lock_menu_view_size_tab_layout, null);
				TextView seekerText = tabContent.findViewById(R.id.seeker_text);
				seekerText.setText(host.getActivity().getResources().getString(R.string.font_size));
				SeekBar fontSize = tabContent.findViewById(R.id.seeker);
				TabbedStyleMenu.this.fontSizeBar = fontSize;
				float f = selected ? imageModel.getSourceSizeRatio() : imageModel.getDestSizeRatio();
				// A ratio of 0.75 gives progress 75; the progress is set before the listener
				// exists, so the initial fill changes nothing.
				fontSize.setProgress((int) (f * 100));
				fontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (selected) {
							// For example, progress 75 writes a ratio of 0.75; this also runs on
							// setProgress calls from updateSelectedViews.
							imageModel.setSourceSizeRatio(progress * 0.01f);
						} else {
							imageModel.setDestSizeRatio(progress * 0.01f);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
				return tabContent;
			}
		});
		tabHost.addTab(tabSpec);
	}

	public final void addStickyTab(TabHost tabHost) {
		TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.sticky));
		View view = TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(R.string.sticky));
		tabSpec.setIndicator(view);
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				// The picker reports back through onImageSelected and onColorChanged; select,
				// deselect and the tab listener move it between its pages.
				borderStyle = new StickyTabMenu();
				borderStyle.setListener(TabbedStyleMenu.this);
				return borderStyle.createView(host.getActivity());
			}
		});
		tabHost.addTab(tabSpec);
	}

	/**
	 * The panel height passed to host.showPanel in attachElement.
	 */
	public int getPanelHeight() {
		return ScreenUtils.dpToPx(187f);
	}

	public View createTabHost() {
		TabHost tabHost = (TabHost) View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
		// setup() must run before addTab. The add order fixes sticky at index 0, size at 1 and
		// border at 2, the indices used throughout this class.
		tabHost.setup();
		addStickyTab(tabHost);
		addSizeTab(tabHost);
		addBorderTab(tabHost);
		this.tabHost = tabHost;
		// Registered after the tabs are added, so the switch to tab 0 made while adding them does
		// not reach this listener.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				int tabIndex = TabbedStyleMenu.this.tabHost.getCurrentTab();
				// On entering the border tab, if the targeted slot has no image, the other slot is
				// targeted instead.
				if (tabIndex == 2) {
					if (selected && !imageModel.isSourceImage()) {
						deselect();
					} else if (!selected && !imageModel.isDestImage()) {
						select();
					}
				} else if (tabIndex == 0) {
					// On entering the sticky tab, picks the page for the targeted slot's flag,
					// using the same mapping as select and deselect.
					int imageFlag;
					if (selected) {
						imageFlag = imageModel.getSourceImageFlag();
					} else {
						imageFlag = imageModel.getDestImageFlag();
					}
					switch (imageFlag) {
					case 1:
						borderStyle.selectTab(1);
						break;
					case 3:
						borderStyle.selectTab(0);
						break;
					default:
						borderStyle.selectTab(2);
						break;
					}
				}
			}
		});
		return this.tabHost;
	}

	@Override
	public void onImageSelected(Bitmap bitmap, boolean defaultImage) {
		// A default image maps to mode 0 and any other image to mode 1.
		applyBitmapWithMode(bitmap, defaultImage ? 0 : 1);
	}

	@Override
	public void onColorChanged(int value) {
		if (selected) {
			imageModel.setSourceShaderColor(value);
		} else {
			imageModel.setDestShaderColor(value);
		}
	}

	@Override
	public void attachElement(BaseElement model, boolean referenceOnly) {
		super.attachElement(model, referenceOnly);
		// The panel is shown before select() so that tabHost exists. select does nothing if
		// selected is still true from an earlier attach.
		host.showPanel(createTabHost(), this.getPanelHeight(), 3);
		select();
	}

	@Override
	public void detachElement() {
		// Clears the panel before ImageMenu ends the drag and removes the view listeners.
		host.clearPanel();
		super.detachElement();
	}

	@Override
	public void applyBitmapWithMode(Bitmap bitmap, int mode) {
		// Compares image presence before and after the change. When the last image is gone, hides
		// the border tab and leaves it if it is showing.
		boolean hadImage = imageModel.isSourceImage() || imageModel.isDestImage();
		super.applyBitmapWithMode(bitmap, mode);
		boolean hasImage = imageModel.isSourceImage() || imageModel.isDestImage();
		if (hadImage && !hasImage && tabHost != null) {
			TabWidget tabWidget = tabHost.getTabWidget();
			View child = tabWidget.getChildTabViewAt(2);
			child.setVisibility(View.GONE);
			if (tabHost.getCurrentTab() == 2) {
				tabHost.setCurrentTab(0);
			}
		}
	}

	@Override
	public void applyBitmapWithMask(Bitmap bitmap, String maskPath) {
		boolean hadImage = imageModel.isSourceImage() || imageModel.isDestImage();
		super.applyBitmapWithMask(bitmap, maskPath);
		// Adding a masked image when neither slot had one makes the border tab visible again.
		if (!hadImage && tabHost != null) {
			TabWidget tabWidget = tabHost.getTabWidget();
			View child = tabWidget.getChildTabViewAt(2);
			child.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void deselect() {
		super.deselect();
		// Uses the same page mapping as select, but reads the destination slot's flag.
		if (tabHost != null && tabHost.getCurrentTab() == 0) {
			int imageFlag = imageModel.getDestImageFlag();
			switch (imageFlag) {
			case 1:
				borderStyle.selectTab(1);
				break;
			case 3:
				borderStyle.selectTab(0);
				break;
			default:
				borderStyle.selectTab(2);
				break;
			}
		}
	}
}
