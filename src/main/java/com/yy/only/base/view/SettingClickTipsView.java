/*
 * Shows an inflated tips layout that fills the view, and lets callers size the top area of that
 * layout from an overall height.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public class SettingClickTipsView extends RelativeLayout {

    public View tipsTopView;

    public SettingClickTipsView(Context context) {
        super(context);
        initViews();
    }

    public SettingClickTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SettingClickTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Looks up the platform status bar dimension by name. When the lookup yields no id, the height
     * is taken as 0.
     */
    public int getStatusBarHeight() {
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Final, so the constructors that call it cannot run a subclass override before the subclass
     * is set up.
     */
    public final void initViews() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = View.inflate(getContext(), R.layout.layout_setting_click_tips, null);
        addView(view, lp);
        tipsTopView = view.findViewById(R.id.alert_tips_top);
        ImageView alertTipsPrompt = (ImageView) view.findViewById(R.id.alert_tips);
    }

    public void setTipsHeight(int height) {
        ViewGroup.LayoutParams params = tipsTopView.getLayoutParams();
        // Subtracts 50dp and the status bar from the given height. For example, 1000 with dpToPx
        // returning 150 and a 72 status bar gives 778. A small height can make the result
        // negative.
        params.height = height - ScreenUtils.dpToPx(50.0f) - getStatusBarHeight() ;
        tipsTopView.setLayoutParams(params);
    }
}
