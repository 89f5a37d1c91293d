/*
 * Confirms the user's fingerprint to turn on the fingerprint lock. A verifier created in onCreate
 * reports through a Handler using what codes 1000 to 1003 and a detail code in arg1; the handler
 * updates the result text and icon, shows toasts and schedules delayed finishes. When
 * lockAfterVerify is set, which is the default, success and confirmed abandonment both restart the
 * locker before closing. onDestroy cancels the verifier so it stops reporting once the screen is
 * gone.
 */
package com.yy.only.base.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.view.TitleBar;

import app.install.ToastHelper;
import app.kit.core.base.security.fingerprint.FingerPrintVerifier;
import app.util.AlertDialogBuilder;
import app.util.FingerPrintUtils;
import app.util.LockScreenUtils;

public class FingerPrintActivity extends BasicActivity {
    public TextView resultText;

    public ImageView fingerPrintIcon;

    /**
     * Read from EXTRA_LOCK_AFTER_VERIFY and true when the extra is absent.
     */
    public boolean lockAfterVerify;

    public FingerPrintVerifier verifier;

    /**
     * Created with the field initializers while the activity is built, so it runs on that thread's
     * looper and may update views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("fingerprint", "msg: " + msg.what + " ,arg1: " + msg.arg1);
            switch (msg.what) {
                // Success turns the fingerprint lock on, then after 500 ms locks the device if
                // requested and closes.
                case 1000:
                    updateResultText(R.string.fingerprint_vertify_success);
                    FingerPrintUtils.setFingerPrintLockEnabled(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(lockAfterVerify) {
                                lockDevice();
                            }
                            finish();
                        }
                    }, 500);
                    break;

                // Shows the retry text and error icon, then after 1000 ms restores the prompt text
                // and normal icon.
                case 1001:
                    updateResultText(R.string.verify_failed_please_try_again);
                    fingerPrintIcon.setBackground(getDrawable(R.drawable.fingerprint_verify_dialog_error));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateResultText(R.string.verify_the_fingerprint_and_unlock);
                            fingerPrintIcon.setBackground(getDrawable(R.drawable.fingerprint_verfiy_dialog));
                        }
                    }, 1000);
                    // falls through to show the message for arg1

                case 1002:
                    // Used both for code 1002 and for 1001 via fall-through, with the message
                    // chosen by arg1; empty messages produce no toast.
                    String errorStr = FingerPrintUtils.getErrorMessage(msg.arg1);
                    showToast(errorStr);

                    // Only arg1 values 7 and 4 close the screen, 1000 ms after the toast; other
                    // codes leave verification running.
                    if (msg.arg1 == 7 || msg.arg1 == 4) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);

                    }
                    break;

                case 1003:
                    String helpStr = FingerPrintUtils.getHelpMessage(msg.arg1);
                    showToast(helpStr);
                    break;
            }
        }
    };

    public final void lockDevice() {
        LockScreenUtils.invalidateLockScreen();
        LockScreenUtils.startLockerService(FingerPrintActivity.this);
    }

    public final void updateResultText(int resId) {
        resultText.setText(resId);
    }

    public final void showToast(String result) {
        // Null or empty text, which the message lookups can return, shows nothing.
        if (!TextUtils.isEmpty(result)) {
            ToastHelper.getInstance().showToast(FingerPrintActivity.this, result, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once; cancelling only dismisses the
        // dialog, so the verifier keeps listening.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.give_up_setting));
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving on confirm follows the same lock rule as success, so lockAfterVerify
                // callers still end at the locker.
                if(lockAfterVerify) {
                    lockDevice();
                }
                finish();

            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        TitleBar.setTitle(this, getString(R.string.confirm_the_fingerprint));
        TitleBar.showBackButton(this);
        resultText = (TextView) findViewById(R.id.tv_result);
        fingerPrintIcon = (ImageView) findViewById(R.id.iv_finger_print);

        lockAfterVerify = getIntent().getBooleanExtra("EXTRA_LOCK_AFTER_VERIFY", true);

        // The verifier is given the handler above, which receives all its results; it must exist
        // before start and is cancelled in onDestroy.
        verifier = FingerPrintUtils.createVerifier(this, handler);
        verifier.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifier != null) {
            verifier.cancel();
        }
    }
}
