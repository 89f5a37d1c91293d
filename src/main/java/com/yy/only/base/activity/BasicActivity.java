/*
 * Base for the app's activities. It registers a receiver that finishes the activity on a locale
 * change, and it reports page start and end to the analytics agent under the class's simple name.
 * It keeps the application's current-activity pointer set while the activity is resumed. It
 * applies the status bar treatment whenever a layout is set, and it offers delayed soft keyboard
 * helpers that run on a shared handler.
 */
package com.yy.only.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.util.DeviceUtils;
import app.util.StatusBarUtils;

public abstract class BasicActivity extends FragmentActivity {
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    public Handler handler = new Handler();
    public LocaleFinishReceiver localeReceiver;

    public void hideSoftInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        localeReceiver = new LocaleFinishReceiver();
        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, localeFilter);

        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(localeReceiver);
        localeReceiver = null;
        // Clears the pointer only if it still names this activity, so a newer activity that has
        // already resumed keeps its place.
        if (BaseApplication.getInstance().getCurrentActivity() == this) {
            BaseApplication.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        String name = getClass().getName();
        // The page name is the text after the last dot, so com.yy.only.base.activity.BasicActivity
        // gives BasicActivity; a name with no dot is used whole, since lastIndexOf returns -1.
        MobclickAgent.onPageEnd(name.substring(name.lastIndexOf(".") + 1));
        MobclickAgent.onPause(this);
        // Cleared on every pause and set again by the next onResume.
        BaseApplication.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = getClass().getName();
        MobclickAgent.onPageStart(name.substring(name.lastIndexOf(".") + 1));
        MobclickAgent.onResume(this);
        BaseApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Below Lollipop the window goes full screen instead of having its status bar coloured;
        // the flags are set before the layout is inflated.
        if (DeviceUtils.isBelowLollipop()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            applyStatusBarColor();
        }

        super.setContentView(layoutResId);
    }

    public void showSoftInputMethod(final View view) {
        // Uses a fixed 500 ms delay and, unlike focusViewDelayed, does not request focus first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 500);
    }

    public void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this,
                getResources().getColor(R.color.status_bar_color));
    }

    public void focusViewDelayed(final View view, long delay) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, delay);
    }

    // Finishes the activity when the system locale changes.
    public class LocaleFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}
