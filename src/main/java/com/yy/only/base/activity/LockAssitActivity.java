/*
 * Bare activity that only runs the platform onCreate; it sets no layout and holds no logic.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class LockAssitActivity extends Activity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
