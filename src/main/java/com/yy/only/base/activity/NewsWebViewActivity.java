/*
 * Shows web content full screen with an optional title bar. On pause it restarts the locker
 * service, with a lock level that depends on how the user left: through the back button, otherwise
 * only when a password is set, and not at all when opened from a push notification.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.yy.only.base.R;

import app.util.LockScreenManager;
import app.util.LockScreenUtils;
import app.util.PasswordUtils;

public class NewsWebViewActivity extends WebViewActivity {
    public boolean pushNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added to the window before super.onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The title bar shows by default; only an explicit false hides it.
            boolean showTitleBar = intent.getBooleanExtra("KEY_SHOW_TITLE_BAR", true);
            if (!showTitleBar) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
            }
            pushNotification = intent.getBooleanExtra("KEY_PUSH_NOTIFICATION", false);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited exiting flag is set before finish so that the following onPause
                // takes the level-2 branch.
                exiting = true;
                finish();
                overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A page opened from a push notification leaves the lock state as it is.
        if (pushNotification) {
            return;
        }
        if (exiting) {
            LockScreenManager.getInstance().updateLockScreenLevel(2);
            LockScreenUtils.startLockerService(this);
        } else {
            // Without a password, a pause that is not a back-button exit starts nothing.
            if (PasswordUtils.hasPassword()) {
                LockScreenManager.getInstance().updateLockScreenLevel(0);
                LockScreenUtils.startLockerService(this);
            }
        }
    }
}
