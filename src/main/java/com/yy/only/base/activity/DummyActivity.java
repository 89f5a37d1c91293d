package com.yy.only.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the main activity leaves for on exit. It finishes at once, so leaving the main
 * screen ends the app's task without showing anything.
 */
public class DummyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
