/*
 * A settings row inflated from an item layout. Its only live view is a switch image that reflects
 * the checked flag. A click in CHECKBOX mode flips the flag and swaps the image, and in either
 * mode it passes the view itself to the listener. This class never registers itself as a click
 * listener, so onClick runs only after a caller sets it as one.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

public class OptionClickbleComponentView extends LinearLayout implements View.OnClickListener {



    /**
     * The item passed in is the row view itself.
     */
    public static interface ItemClickListener {
        void onSelected(Object item);
    }

    public static enum Type{
        SHARP,CHECKBOX;
    }

    public ImageView checkbox;

    public boolean checked;

    public Type type = Type.SHARP;

    public ItemClickListener listener;



    public OptionClickbleComponentView(Context context) {
        super(context);
        initView();
    }

    public OptionClickbleComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OptionClickbleComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_permision_setting_layout, this);
        RedDotTextView title = (RedDotTextView) findViewById(R.id.title_of_item);
        TextView summary = (TextView) findViewById(R.id.summary_of_item);
        // The checkbox must be found here, because setChecked uses it without a null check.
        checkbox = (ImageView) findViewById(R.id.checkbox);
    }

    /**
     * Only swaps the switch_on or switch_off image; it does not notify the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if(this.checked == true) {
            checkbox.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        } else {
            checkbox.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }
    }

    @Override
    public void onClick(View v) {
        // In SHARP mode the flag is left unchanged, but the listener is still notified.
        if(type == Type.CHECKBOX){
            setChecked(!checked);
        }
        if (listener != null) {
            listener.onSelected(this);
        }
    }
}
