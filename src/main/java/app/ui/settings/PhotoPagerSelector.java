package app.ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ShearImageViewPager;

import app.util.ScreenUtils;

/**
 * Builds a menu view that centers a ShearImageViewPager inside the inflated layout's container and
 * forwards each page selection's text to an optional OnSelectListener. createView has to run
 * before hideTitleBar, because createView is the only place titleBar is assigned. The listener can
 * be set before or after createView, since the pager callback reads the field each time a page is
 * selected.
 */
public class PhotoPagerSelector {
    public OnSelectListener listener;
    public TextView titleBar;

    public static interface OnSelectListener {
        void onSelected(String text);
    }

    public void hideTitleBar(){
        // titleBar stays null until createView has run, so calling this earlier throws.
        if (titleBar == null){
            throw new NullPointerException("PhotoViewPagerSelector: call setup() before setNoTitleBar()");
        }
        titleBar.setVisibility(View.GONE);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public View createView(Context context) {
        View view = View.inflate(context, R.layout.photo_menu_view_layout, null);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_container);
        titleBar = (TextView) view.findViewById(R.id.tv_title_bar);

        ShearImageViewPager pager = new ShearImageViewPager(context);
        pager.setOnPageSelectListener(new ShearImageViewPager.OnPageSelectListener() {
            @Override
            public void onSelected(String text) {
                // The field is read at selection time, so a listener set later still gets events;
                // with no listener set, selections are dropped.
                if (listener != null) {
                    listener.onSelected(text);
                }
            }
        });
        // The pager fills the width, and its fixed dp height is converted to pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(ShearImageViewPager.pagerHeight));
        lp.gravity = Gravity.CENTER;
        container.addView(pager, lp);
        return view;
    }
}
