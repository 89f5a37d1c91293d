/*
 * Shows a row of wallpaper primary colors for the battery element being edited and writes the
 * picked color back to it. attachElement runs the inherited attach first, then inflates the color
 * selector and shows it in the panel. detachElement runs the inherited detach and then clears the
 * panel.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.BaseElement;
import wallpaper.support.WallpaperColors;

public class ColorMenu extends BatteryMenu2 {
    public ColorMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        super.attachElement(element, continueEdition);
        // createColorMenu reads batteryElement's current color to preselect it, so this call comes
        // after the inherited attach.
        elementStyle.showPanel(createColorMenu(), getMenuHeight(), 4);

    }

    @Override
    public void detachElement() {
        super.detachElement();
        elementStyle.clearPanel();
    }

    public int getMenuHeight() {
        return elementStyle.getActivity().getResources().getDimensionPixelSize(R.dimen.simple_menu_view_height);
    }

    public View createColorMenu() {
        LayoutInflater inflater = LayoutInflater.from(elementStyle.getActivity());
        View layout = inflater.inflate(R.layout.menu_view_color_selector, null);
        final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) layout.findViewById(R.id.color_selector_bar);
        colorSelectorBar.setColors(WallpaperColors.primaryColors);
        colorSelectorBar.selectColor(batteryElement.getColor());
        colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // A pick is ignored when batteryElement is null.
                if (batteryElement != null) {
                    batteryElement.setColor(color);
                    // Selects the color the element reports back rather than the tapped value, so
                    // the bar shows what the element actually kept.
                    colorSelectorBar.selectColor(batteryElement.getColor());
                }
            }
        });
        return layout;
    }
}
