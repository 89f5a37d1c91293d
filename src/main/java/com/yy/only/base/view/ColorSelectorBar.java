/*
 * Shows a horizontal strip of color swatches, one circle per entry of the array given to
 * setColors, and reports the color of a tapped swatch to a listener. The adapter reads the colors
 * field on each call, so the array stored last is the one displayed. Selection uses the list's
 * checked state: selectColor marks matching positions, and the click listener installed in
 * onFinishInflate forwards colors[position]. That click listener is installed only when the bar is
 * inflated from XML, because onFinishInflate is not called for a bar built in code.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yy.only.base.R;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.util.ScreenUtils;

public class ColorSelectorBar extends HListView {
    public int[] colors;
    public OnColorSelectedListener colorListener;

    public ColorSelectorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ColorSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorSelectorBar(Context context) {
        super(context);
        initView();
    }
    public final void initView(){
        this.setBackgroundColor(getResources().getColor(R.color.tab_menu_color_listview_background));
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A 1px translucent gray line separates the swatches, and the transparent selector keeps
        // the list from drawing its own press highlight over them.
        setDivider(new ColorDrawable(Color.argb(30,48,48,48)));
        setDividerWidth(1);
    }


    public void setColors(int[] colors) {
        this.colors = colors;

        // A new adapter is built on each call, so the whole strip is rebound; colors must be
        // non-null before the list asks for its count.
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ColorSelectorBar.this.colors.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FitScaleImageView imageView = (FitScaleImageView) convertView;
                // Only freshly created views are configured here; recycled views arrive already
                // set up, so any per-item styling has to go below, where it runs on every bind.
                if (imageView == null) {
                    imageView = new FitScaleImageView(getContext());
                    imageView.setBackgroundResource(R.drawable.activatable_item_bg);
                    imageView.setFitWidth(true);
                    imageView.setAspectRatio(1, 1);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    int padding = ScreenUtils.dpToPx(5.0F);
                    imageView.setPadding(padding, padding, padding, padding);
                    imageView.setLayoutParams(new AbsHListView.LayoutParams(AbsHListView.LayoutParams.WRAP_CONTENT, AbsHListView.LayoutParams.MATCH_PARENT));
                    imageView.setAdjustViewBounds(true);
                }

                // A new oval is built on every bind, so a recycled view never keeps the previous
                // position's color or fill style.
                ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                drawable.getPaint().setStyle(Paint.Style.FILL);
                drawable.getPaint().setColor(ColorSelectorBar.this.colors[position]);
                if (ColorSelectorBar.this.colors[position] == Color.parseColor("#ffffff")){
                    // white would be invisible as a fill, so draw it as an outline
                    drawable.getPaint().setStyle(Paint.Style.STROKE);
                    drawable.getPaint().setColor(getResources().getColor(R.color.tab_menu_line_color));
                }
                // A 1x1 intrinsic size combined with the FIT_XY scale type lets the oval stretch
                // to the padded view's bounds instead of imposing its own size.
                drawable.setIntrinsicWidth(1);
                drawable.setIntrinsicHeight(1);
                imageView.setImageDrawable(drawable);
                return imageView;
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
    }

    public void selectColor(int color) {
        // Every index holding the color is checked, so a color that appears twice in the array
        // gets two calls; a color not in the array changes nothing.
        for (int i = 0; i < colors.length; i++)
            if (colors[i] == color) {
                setItemChecked(i, true);
            }
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setChoiceMode(1);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (colorListener != null)
                    colorListener.onColorSelected(colors[position]);
            }
        });
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
