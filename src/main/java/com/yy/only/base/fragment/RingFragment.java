/*
 * Shows a fixed web page in a WebView with JavaScript enabled, keeps the inflated view across view
 * recreation, and lets the host activity send back presses to the page history.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.only.base.R;

public class RingFragment extends Fragment {

    public WebView webView;
    public View rootView;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view and WebView are made once, so the page is not reloaded each time the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ring, container, false);
            webView = (WebView) rootView.findViewById(R.id.wv_ring);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://iring.diyring.cc/friendv2/YOUR_PARTNER_ID#main");
        }
        return rootView;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when the fragment is added and visible and the page has history to go back
     * to. Otherwise the caller should handle back itself.
     */
    public boolean handleBackPressed() {
        if (isAdded() && !isHidden() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
