package com.netease.youliao.newsfeeds.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stands in for the NetEase Youliao news UI's feedback popup (not served): a list of the reasons
 * a reader can give for not wanting an item; a tap hands the reason to the listener, and the
 * popup closes when the listener returns true.
 */
public class PopWindowSamples {

    public interface IFeedbackClick {
        boolean onViewClick(int index, String[] values);
    }

    public static PopupWindow createFeedbackPopUp(Context context, final String[] feedbacks, float widthRatio,
            final IFeedbackClick listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        final PopupWindow popupWindow = new PopupWindow(list,
                (int) (ScreenUtil.getDisplayWidth(context) * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < feedbacks.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(feedbacks[i]);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener.onViewClick(index, new String[]{feedbacks[index]})) {
                        popupWindow.dismiss();
                    }
                }
            });
            list.addView(item);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
