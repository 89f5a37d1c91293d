package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * The weather-and-news page: the weather on top, the news web page below it. The page scrolls
 * until the web view fills it; from there on drags go to the web view, and only when the web page
 * is back at its top does a downward drag scroll the page again.
 */
public class WeatherAndNewsScrollView extends ScrollView {
    public WebView webView;
    public boolean webViewEnabled = false;
    public float lastY;

    public WeatherAndNewsScrollView(Context context) {
        super(context);
    }

    public WeatherAndNewsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setWebViewEnabled(boolean enabled) {
        webViewEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        if (webViewEnabled && webView != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && !canScrollVertically(1)) {
            boolean draggingUp = ev.getY() < lastY;
            lastY = ev.getY();
            if (draggingUp || webView.canScrollVertically(-1)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
