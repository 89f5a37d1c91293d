/*
 * Panel that lets the user recolor the attached element from the primary color palette, sized by
 * the simple menu height from resources.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import wallpaper.support.WallpaperColors;

public class ColorSelectorMenu extends ElementPanelBase {

	public ColorSelectorMenu(LockMenuHost host) {
		super(host);
	}

	@Override
	public int getPanelHeight() {
		return host.getActivity().getResources().getDimensionPixelSize(R.dimen.simple_menu_view_height);
	}

	@Override
	public View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(host.getActivity());
		View view = inflater.inflate(R.layout.menu_view_color_selector, null);
		final ColorSelectorBar bar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
		bar.setColors(WallpaperColors.primaryColors);
		bar.selectColor(element.getColor());
		bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				if (element != null) {
					element.setColor(color);
					bar.selectColor(element.getColor());
				}
			}
		});
		return view;
	}
}
