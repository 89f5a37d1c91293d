/*
 * Shows a web help page in a WebView, built from the app name, a question key and the ROM type
 * passed as intent extras. The static starters fill those extras, and onCreate turns them into
 * query parameters on the help_url string resource. Back steps through the WebView's history
 * before leaving the activity, and the WebView is destroyed when the activity is.
 */
package com.yy.only.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.only.base.R;
import com.yy.only.base.view.TitleBar;

import app.util.RomUtil;

public class HelpActivity extends BasicActivity {
    public static void startDisappearHelp(Context c) {
        // Uses "disappear" as the question key and the current ROM type as the manufacturer
        // parameter.
        startHelp(c, c.getResources().getString(R.string.app_name), "disappear", RomUtil.getRomType());
    }

    public static void startFloatHelp(Context c) {
        startHelp(c, c.getResources().getString(R.string.app_name), "float", RomUtil.getRomType());
    }

    /**
     * Packs the three values into the extras that onCreate reads back by the same keys.
     */
    public static void startHelp(Context c, String name, String question, String manufacturer) {
        Intent intent = new Intent(c, HelpActivity.class);
        intent.putExtra("KEY_HELP_NAME", name);
        intent.putExtra("KEY_HELP_QUESTION", question);
        intent.putExtra("KEY_HELP_MANUFACTURER", manufacturer);
        c.startActivity(intent);
    }

    public WebView webView;

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String name = getIntent().getStringExtra("KEY_HELP_NAME");
        String question = getIntent().getStringExtra("KEY_HELP_QUESTION");
        String manufacturer = getIntent().getStringExtra("KEY_HELP_MANUFACTURER");

        // A null or empty name falls back to the app name, so name is never null below and the
        // query always starts with "?name=".
        if (name == null || name.isEmpty()) {
            name = getString(R.string.app_name);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        TitleBar.setTitle(this, getString(R.string.help));

        webView = (WebView) findViewById(R.id.ha_webview);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        // Mixed-content mode is set only on Lollipop and later, where the setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // An empty WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {});

        String url = getString(R.string.help_url);
        if (name != null) {
            // Only the name is URL-encoded; question and manufacturer are appended as given. For
            // example name "Only", question "float", manufacturer "miui" give help_url +
            // "?name=Only&question=float&manufacturer=miui".
            url += "?name=" + Uri.encode(name);
        }

        if (question != null) {
            url += "&question=" + question;
        }

        if (manufacturer != null) {
            url += "&manufacturer=" + manufacturer;
        }

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy and only if it was found.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
