/*
 * Builds the picture-size panel from a layout: an optional color bar and a seek bar whose changes
 * go to an ElementEditor. setState must run before createView, because its values are applied only
 * while the view is built. The listener is read on each event, so setListener can come before or
 * after createView.
 */
package app.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.ElementEditor;
import wallpaper.support.WallpaperColors;

public class PictureSizeMenu {

    public boolean showColorBar = false;
    /**
     * Stored as a float but cut to an int when it is applied to the seek bar.
     */
    public float progress;

    public ElementEditor listener;

    /**
     * pos is not stored; only the progress and the color-bar flag are kept.
     */
    public void setState(int pos, int progress, boolean showColorBar) {
        this.progress = progress;
        this.showColorBar = showColorBar;
    }

    public void setListener(ElementEditor listener) {
        this.listener = listener;
    }

    public View createView(Context context) {
        ViewGroup content = (ViewGroup) View.inflate(context, R.layout.sticky_pro_menu, null);

        View colorBarContainer = content.findViewById(R.id.color_bar_container);
        // GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
        colorBarContainer.setVisibility(showColorBar ? View.VISIBLE : View.GONE);

        ColorSelectorBar colorSelectorBar = (ColorSelectorBar) content.findViewById(R.id.color_selector_bar);

        colorSelectorBar.setColors(WallpaperColors.primaryColors);
        colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The listener may be null; in that case events are dropped.
                if (listener != null) {
                    listener.setAlpha(color);
                }
            }
        });

        ((TextView) content.findViewById(R.id.seeker_text)).setText(R.string.picture_size);

        SeekBar seekBar = (SeekBar) content.findViewById(R.id.seeker);
        seekBar.setProgress((int) progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Progress is multiplied by 0.01, so 150 gives scale 1.5 and 0 gives 0. The
                    // top of the range follows the seek bar's max.
                    listener.setScale(progress * 0.01f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return content;
    }
}
