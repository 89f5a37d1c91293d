/*
 * A RelativeLayout subclass that adds no behavior of its own, plus static helpers that find the
 * title text and the back and close buttons by id within an activity or view and configure them.
 * Callers can set up any layout that includes these ids without keeping a reference to the bar.
 * Each helper does nothing when the id is not found.
 */
package com.yy.only.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.only.base.R;

public class TitleBar extends RelativeLayout {

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up title_bar_title in the activity's content and sets its text; the cast assumes that
     * id is a TextView, and the activity must be non-null here.
     */
    public static void setTitle(Activity activity, String title) {
        TextView titleView = (TextView) activity.findViewById(R.id.title_bar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Same lookup as setTitle, but searched only within the subtree of the given view, which must
     * be non-null.
     */
    public static void setTitleInView(View view, String title) {
        TextView titleView = (TextView) view.findViewById(R.id.title_bar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null activity returns early. The click listener captures the activity passed in, so a
     * click finishes that activity.
     */
    public static void showBackButton(final Activity activity) {
        if (activity == null) {
            return;
        }

        View backButton = activity.findViewById(R.id.back);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Mirrors showBackButton for the view with id close; both buttons end the activity the same
     * way.
     */
    public static void showCloseButton(final Activity activity) {
        if (activity == null) {
            return;
        }

        View closeButton = activity.findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

}
