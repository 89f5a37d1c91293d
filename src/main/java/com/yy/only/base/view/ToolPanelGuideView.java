/*
 * Inflates a guide layout into itself and, while shown, moves its hand view up and down by
 * animating the hand's bottom margin. The margin runs from 0 to 100dp and back, one second each
 * way, without end until hide cancels it. Each call to show builds a new animator and replaces the
 * field, so hide cancels only the most recent one.
 */
package com.yy.only.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public class ToolPanelGuideView extends FrameLayout {
    public View handView;
    public View guideView;

    public ValueAnimator animator;

    /**
     * Runs from every constructor. The hand must sit directly inside a RelativeLayout in the
     * inflated layout, because the update listener casts its layout params to
     * RelativeLayout.LayoutParams.
     */
    public final void initViews() {
        guideView = View.inflate(getContext(), R.layout.tool_panel_guide, null);
        handView = guideView.findViewById(R.id.hand);
        addView(guideView);
    }

    public ToolPanelGuideView(Context context) {
        super(context);
        initViews();
    }

    public ToolPanelGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ToolPanelGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * With REVERSE and INFINITE repeat and a linear interpolator, the margin climbs 0 to 100dp in
     * the first second and falls back in the next. For example, at half a second the margin is
     * 50dp.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofInt(0, ScreenUtils.dpToPx(100.0F));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The params are written back with setLayoutParams on every frame so the layout
                // pass sees the new margin and actually moves the hand.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handView
                        .getLayoutParams();
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                handView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * GONE hides the view without removing its children. Cancelling stops updates and leaves the
     * hand at whatever margin the last frame set.
     */
    public void hide() {
        setVisibility(View.GONE);
        if (animator != null) {
            animator.cancel();
        }
    }
}
