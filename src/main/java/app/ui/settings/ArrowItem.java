/*
 * Builds one tappable setting row from the setting_arrow_item layout and adds it to a container.
 * ArrowItemBuilder collects the title, summary, value and click listener. build then inflates a
 * new ArrowItem, copies those values into its three text views and appends the row to the given
 * container. The returned row can later take a new value through setValue, be enabled or disabled
 * as a whole, and be shown or hidden.
 */
package app.ui.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

/**
 * A setting row with a title, an optional summary, an optional value on the right and an arrow;
 * clicking it runs the row's click listener.
 */
public class ArrowItem extends LinearLayout {
    public TextView title;
    public TextView summary;
    public TextView value;

    public ArrowItem(Context context) {
        super(context);
        // Inflating into this attaches the layout's views as children, so the findViewById calls
        // below search that layout and must come after it.
        LayoutInflater.from(context).inflate(R.layout.setting_arrow_item, this);
        title = (TextView) findViewById(R.id.title_of_item);
        summary = (TextView) findViewById(R.id.summary_of_item);
        value = (TextView) findViewById(R.id.right_title);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    /**
     * The row and each text view share one flag, so click handling and any disabled text styling
     * always agree.
     */
    public void setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        title.setEnabled(enabled);
        summary.setEnabled(enabled);
        value.setEnabled(enabled);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the row also gives up its space in the container.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public static class ArrowItemBuilder {
        public Context context;
        public String title;
        public String summary;
        public String value;
        public View.OnClickListener listener;

        public ArrowItemBuilder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public ArrowItem build(ViewGroup container) {
            ArrowItem item = new ArrowItem(context);
            item.title.setText(title);
            item.summary.setText(summary);
            // A null or empty summary hides the summary view, so a row without one takes only the
            // title's height.
            item.summary.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
            item.value.setText(value);
            // A null listener is allowed; the row then has no click action from here.
            item.setOnClickListener(listener);
            container.addView(item);
            return item;
        }
    }
}
