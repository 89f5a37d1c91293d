/*
 * Lets the user recolor a date element. Attaching casts the element to DateElement, starts its
 * edition flow and shows a panel of wallpaper primary colors, and each pick is written to the
 * element. Detaching clears the field before finishing the flow, then clears the panel.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.DateElement;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.BaseElement;
import wallpaper.support.WallpaperColors;

/**
 * 日期颜色菜单
 */
public class DateColorMenu extends LockMenu {
    public DateElement dateElement;

    public DateColorMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        // The cast throws ClassCastException for any element that is not a DateElement.
        dateElement = (DateElement) element;
        if (dateElement != null) {
            dateElement.startEditionFlow();
        }
        host.showPanel(createColorMenu(), getMenuHeight(), 4);
    }

    @Override
    public void detachElement() {
        // The field is nulled before finishEditionFlow runs, so a color pick that arrives during
        // or after finishing hits the null check in the listener and is ignored.
        BaseElement toFinish = dateElement;
        dateElement = null;
        if (toFinish != null) {
            toFinish.finishEditionFlow();
        }

        host.clearPanel();
    }

    public int getMenuHeight() {
        return host.getActivity().getResources().getDimensionPixelSize(R.dimen.simple_menu_view_height);
    }

    public View createColorMenu() {
        LayoutInflater inflater = LayoutInflater.from(host.getActivity());
        View layout = inflater.inflate(R.layout.menu_view_color_selector, null);
        final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) layout.findViewById(R.id.color_selector_bar);
        colorSelectorBar.setColors(WallpaperColors.primaryColors);
        // Preselects the element's current color, so the bar opens on the color already in use.
        colorSelectorBar.selectColor(dateElement.getColor());
        colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (dateElement != null) {
                    dateElement.setColor(color);
                    colorSelectorBar.selectColor(dateElement.getColor());
                }
            }
        });
        return layout;
    }
}
