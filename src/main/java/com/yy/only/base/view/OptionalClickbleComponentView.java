/*
 * A settings row with a title that can show a red dot, an optional summary, and either a switch
 * image or a direction arrow chosen by the type. The four-argument constructor wires everything
 * up: content, visibility, clickability, and itself as click listener. The other constructors only
 * inflate the layout. A click in CHECKBOX mode toggles the switch and stores the new state in
 * PreferenceHelper under the title text. A click in SHARP mode clears the red dot. Either way the
 * listener then receives the row.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import app.theme.PreferenceHelper;

public class OptionalClickbleComponentView extends LinearLayout implements View.OnClickListener {

    public static interface OptionalItemClickListener {
        void onSelected(Object item);
    }

    public static enum Type {
        SHARP, CHECKBOX;
    }

    public ImageView checkbox;

    public boolean checked;

    public RedDotTextView title;

    public TextView summary;

    public Type type = Type.SHARP;

    public OptionalItemClickListener listener;

    public OptionalClickbleComponentView(Context context) {
        super(context);
        initView();
    }

    public OptionalClickbleComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OptionalClickbleComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The order matters here: this(context) inflates the views before setTitle and setSummary use
     * them, and the type is assigned before updateCheckboxVisibility reads it.
     */
    public OptionalClickbleComponentView(Context context, Type type, String title, String summary) {
        this(context);
        this.type = type;
        setTitle(title);
        setSummary(summary);
        setClickable(true);
        setFocusable(true);
        updateCheckboxVisibility();
        setOnClickListener(this);
    }

    /**
     * Looks the views up by id on each call; it must be called again after the type changes, or
     * the shown control will not match the click behaviour.
     */
    public final void updateCheckboxVisibility() {
        if(type == Type.SHARP) {
            findViewById(R.id.checkbox).setVisibility(GONE);
            findViewById(R.id.direction).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.checkbox).setVisibility(VISIBLE);
            findViewById(R.id.direction).setVisibility(GONE);
        }
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_permision_setting_layout, this);
        title = (RedDotTextView) findViewById(R.id.title_of_item);
        summary = (TextView) findViewById(R.id.summary_of_item);
        checkbox = (ImageView) findViewById(R.id.checkbox);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only updates the flag and image; the preference is written only in onClick, so code that
     * restores a saved state must read it and call this itself.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if(this.checked == true) {
            checkbox.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        } else {
            checkbox.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }
    }

    public void setItemClickListener(OptionalItemClickListener listener) {
        this.listener = listener;
    }

    public void setRedDotVisible(boolean show) {
        title.setShowRedDot(show);
    }

    /**
     * A null or empty summary hides the line but leaves its previous text in the TextView.
     */
    public void setSummary(String summary){
        if(TextUtils.isEmpty(summary)){
            this.summary.setVisibility(View.GONE);
        } else {
            if(this.summary.getVisibility() != View.VISIBLE) {
                this.summary.setVisibility(View.VISIBLE);
            }
            this.summary.setText(summary);
        }
    }

    public void setTitle(String text) {
        this.title.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (type == Type.CHECKBOX) {
            setChecked(!checked);
            // The toggle runs first, so the stored value is the new state. The key is the title's
            // current text, so two rows with the same title share one value, and retitling a row
            // changes its key.
            PreferenceHelper.putBoolean(title.getText().toString(), checked);
        } else {
            // Once hidden, the dot stays off until setRedDotVisible(true) is called.
            setRedDotVisible(false);
        }

        // Called after the state change, so the listener sees the updated checked flag.
        if (listener != null) {
            listener.onSelected(this);
        }
    }

}
