/*
 * Shows a tips layout whose number counts down once per second, driven by a Handler that posts
 * itself delayed messages. startCountDown seeds the count and shows it. The Handler keeps
 * decrementing and rescheduling until the count drops below 0, and stopCountDown removes any
 * pending message.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import app.util.RomUtil;

public class SettingRecentTaskView extends FrameLayout {

    public LinearLayout containerLayout;
    public TextView timesText;

    public int remainingCount = 0;

    // Counts down once per second using message 4097.
    public Handler handler = new Handler() {
        // The Handler is built without a Looper argument, so this runs on the thread that created
        // the view.
        @Override
        public void handleMessage(Message msg) {
            // Shows the current value first, then decrements it, and reschedules only while the
            // value is still 0 or more.
            switch (msg.what) {
                case 4097:
                    timesText.setText(remainingCount + "");
                    remainingCount--;
                    if (remainingCount >= 0) {
                        handler.sendEmptyMessageDelayed(4097, 1000);
                    }
                    break;
            }
        }
    };

    public SettingRecentTaskView(Context context) {
        super(context);
        initViews();
    }

    public SettingRecentTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SettingRecentTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = View.inflate(getContext(), R.layout.layout_setting_page_tips, null);
        addView(view, lp);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_times_count_down_container);
        timesText = (TextView) view.findViewById(R.id.tv_times);
        TextView alertTipsPrompt = (TextView) view.findViewById(R.id.tv_slide_down);
        String emuiVersion = RomUtil.getSystemProperty("ro.build.version.emui");
        // On systems whose version property equals the 5.0 string or contains a 5.0. prefix, the
        // slide-down prompt text is replaced.
        if (emuiVersion.equals("EmotionUI_5.0") || emuiVersion.contains("EmotionUI_5.0.")) {
            alertTipsPrompt.setText("点击");
        }
    }

    /**
     * A null listener is ignored, leaving any earlier listener in place.
     */
    public void setOnContainerClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            containerLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * For example, count 3 shows 3 at once and again on the first message, then 2, 1 and 0 a
     * second apart. A negative count is shown but never counts down. Pending messages are not
     * cleared here, so stopCountDown is what ends an earlier run.
     */
    public void startCountDown(int count) {
        remainingCount = count;
        timesText.setText(remainingCount + "");
        if (count >= 0) {
            handler.sendEmptyMessage(4097);
        }
    }

    /**
     * The last shown number and remainingCount keep their values.
     */
    public void stopCountDown() {
        if (handler != null) {
            handler.removeMessages(4097);
        }
    }
}
