/*
 * Color-only edit menu for a weather element: attaching starts the element's edit flow and shows a
 * primary-color bar, and detaching ends the flow and clears the panel.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.WeatherElement;
import com.yy.only.base.view.ColorSelectorBar;

import wallpaper.support.WallpaperColors;

import app.diy.element.BaseElement;

public class WeatherMenu extends LockMenu {

	public WeatherElement weatherElement;

	public WeatherMenu(LockMenuHost host) {
		super(host);
	}

	@Override
	public void attachElement(BaseElement e, boolean animate) {
		// The panel below is built from this field, so the field is set before createMenuView
		// runs.
		weatherElement = (WeatherElement) e;
		if (weatherElement != null) {
			weatherElement.startEditionFlow();
		}

		host.showPanel(createMenuView(), getMenuHeight(), 4);
	}

	@Override
	public void detachElement() {
		// The field is cleared before the edit flow ends, so a color pick that arrives afterwards
		// is dropped by the null check in the bar's listener.
		BaseElement e = weatherElement;
		weatherElement = null;
		if (e != null) {
			e.finishEditionFlow();
		}
		host.clearPanel();
	}

	public int getMenuHeight() {
		return host.getActivity().getResources().getDimensionPixelSize(R.dimen.simple_menu_view_height);
	}

	public View createMenuView() {
		LayoutInflater inflater = LayoutInflater.from(host.getActivity());
		View view = inflater.inflate(R.layout.menu_view_color_selector, null);
		final ColorSelectorBar bar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
		bar.setColors(WallpaperColors.primaryColors);
		bar.selectColor(weatherElement.getColor());
		bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				if (weatherElement != null) {
					weatherElement.setColor(color);
					bar.selectColor(weatherElement.getColor());
				}
			}
		});
		return view;
	}
}
