/*
 * A FrameLayout whose size is derived from the height it is offered: the width is scaled so the
 * box has the screen's proportions, and both dimensions are passed on as exact specs.
 */
package com.yy.only.base.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.util.ScreenUtils;

public class DiyStageContainer extends FrameLayout {
    public DiyStageContainer(Context context) {
        super(context);
    }

    public DiyStageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiyStageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the screen's aspect ratio at the given height
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // For example, on a 1080x1920 screen with 960 offered height, 1080 / 1920 = 0.5625, times
        // 960 gives 540; the cast drops any fraction. The incoming width spec is ignored.
        int measuredWidth = (int) (screenWidth * 1.0 / screenHeight * height);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
