/*
 * Holds a fixed table of five placement specs. Each one pairs margins and gravity with an item
 * drawable and a layout resource. Each top margin is a dp value minus the status bar height.
 */
package app.ui.settings;

import android.view.Gravity;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public interface StickyLayoutSpecs {
    /**
     * Read once, when the interface is first initialized, so a later change in the status bar
     * height is not picked up.
     */
    static final int offset = ScreenUtils.getStatusBarHeight();
    /**
     * Each entry's index equals its array position, 0 to 4. For example, at 3 px per dp with a 72
     * px status bar, the first entry's top margin is 249 - 72 = 177.
     */
    static final LayoutSpec[] specs = new LayoutSpec[]{
            new LayoutSpec(0, ScreenUtils.dpToPx(83.0f) - offset, 0, Gravity.TOP, 0, R.drawable.general_simple_item_selector, R.layout.general_plugin_simple_layout),
            new LayoutSpec(0, ScreenUtils.dpToPx(83.0f) - offset, 0, Gravity.TOP, 1, R.drawable.general_normal_item_selector, R.layout.general_plugin_normal_layout),
            new LayoutSpec(ScreenUtils.dpToPx(23.0f), ScreenUtils.dpToPx(76.0f) - offset, 0, Gravity.TOP | Gravity.LEFT, 2, R.drawable.general_left_item_selector, R.layout.general_plugin_left_layout),
            new LayoutSpec(0, ScreenUtils.dpToPx(76.0f) - offset, ScreenUtils.dpToPx(23.0f), Gravity.TOP | Gravity.RIGHT, 3, R.drawable.general_right_item_selector, R.layout.general_plugin_right_layout),
            new LayoutSpec(0, ScreenUtils.dpToPx(109.0f) - offset, 0, Gravity.TOP, 4, R.drawable.general_strip_item_selector, R.layout.general_plugin_strip_layout)
    };

    /**
     * Plain holder. Margins are in pixels, gravity uses Gravity flags, and the last two fields are
     * resource ids.
     */
    public static class LayoutSpec {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int gravity;
        public int index;
        public int itemDrawable;
        public int itemLayout;

        public LayoutSpec(int leftMargin, int topMargin, int rightMargin, int gravity, int index, int drawable, int layout) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.gravity = gravity;
            this.index = index;
            this.itemDrawable = drawable;
            this.itemLayout = layout;
        }
    }
}
