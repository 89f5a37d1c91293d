/*
 * Builds a setting row from the setting_switch_item layout whose whole surface toggles a switch.
 * SwitchItemBuilder gathers the title, summary, initial state and change listener. build inflates
 * a new row, applies these values and appends the row to the container. After that, the caller
 * reads or sets the state through isChecked and setChecked, and can disable, show or hide the row.
 */
package app.ui.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

/**
 * A setting row with a title, an optional summary and a switch. Clicking the row toggles the
 * switch; the listener runs on every change of the switch.
 */
public class SwitchItem extends LinearLayout {
    public TextView title;
    public TextView summary;
    public CompoundButton switchButton;

    public SwitchItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_switch_item, this);
        title = (TextView) findViewById(R.id.title_of_item);
        summary = (TextView) findViewById(R.id.summary_of_item);
        switchButton = (CompoundButton) findViewById(R.id.checkbox);
        // Toggling goes through the switch itself, so a tap anywhere on the row reaches the same
        // change listener as a tap on the switch.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.toggle();
            }
        });
    }

    /**
     * Unlike the builder's initial state, this runs after the listener is attached, so it calls
     * the listener whenever the state actually changes.
     */
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    /**
     * A disabled row no longer performs its click, so tapping the row stops toggling the switch as
     * well.
     */
    public void setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        title.setEnabled(enabled);
        summary.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * GONE removes the row from layout, so the rows below it move up.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public static class SwitchItemBuilder {
        public Context context;
        public String title;
        public String summary;
        public boolean checked;
        public CompoundButton.OnCheckedChangeListener listener;

        public SwitchItemBuilder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Adds the row to the container. The initial state is set before the listener, so
         * building does not call it.
         */
        public SwitchItem build(ViewGroup container) {
            SwitchItem item = new SwitchItem(context);
            item.title.setText(title);
            item.summary.setText(summary);
            // As in the arrow row, a null or empty summary hides the summary view.
            item.summary.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
            item.switchButton.setChecked(checked);
            item.switchButton.setOnCheckedChangeListener(listener);
            container.addView(item);
            return item;
        }
    }
}
