package app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

/**
 * Builds a guide panel from the setting_guide layout, with a title and a stack of step rows that
 * addStep appends. Because addStep returns this, steps can be chained. The close button gets its
 * click listener inside addStep, so a guide with no steps has a close button that does nothing.
 */
public class SettingGuide {
    public Context context;
    public LinearLayout root;
    public LinearLayout stepsContainer;

    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener listener;

    public SettingGuide(Context context, OnCloseListener listener) {
        this.context = context;
        this.listener = listener;
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.setting_guide, null);
        stepsContainer = (LinearLayout) root.findViewById(R.id.steps_container);
    }

    /**
     * Every call sets a listener on the same close button again; each replaces the one before, and
     * all of them call the same OnCloseListener.
     */
    public SettingGuide addStep(final boolean showNumber, String text) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.setting_guide_step, null);
        TextView tv = (TextView) layout.findViewById(R.id.step_text);
        if (!showNumber) {
            // When no number is shown, the number view is removed from the layout rather than left
            // as blank space.
            tv.setVisibility(View.GONE);
        }
        TextView detail = (TextView) layout.findViewById(R.id.step_detail);
        detail.setText(text);
        ImageView close = (ImageView) root.findViewById(R.id.close_guide);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Rows appear in the order addStep is called.
        stepsContainer.addView(layout);
        return this;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public void setTitle(String title) {
        // Looks the title view up on each call; calling this again replaces the text.
        TextView tv = (TextView) root.findViewById(R.id.setting_guide_title);
        tv.setText(title);
    }
}
