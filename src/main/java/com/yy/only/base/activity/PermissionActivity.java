/*
 * Asks for a set of runtime permissions and reports the outcome as an activity result. The static
 * requestPermissions starts this activity for a result with no transition animation. onCreate then
 * checks the requested permissions: if none is denied it finishes with OK at once, otherwise it
 * requests them from the system. The callback finishes with OK only if every permission is granted
 * and with CANCELED otherwise, showing a toast in either case.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.yy.only.base.R;

import app.install.ToastHelper;
import app.util.PermissionUtils;

public class PermissionActivity extends BasicActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public String[] permissions;

    /**
     * The caller receives RESULT_OK or RESULT_CANCELED in onActivityResult under the given
     * requestCode.
     */
    public static void requestPermissions(Activity activity, String explanation, int requestCode, String... permissions) {
        Intent i = new Intent(activity, PermissionActivity.class);
        i.putExtra("PERMISSION", permissions);
        i.putExtra("EXPLANATION", explanation);
        activity.startActivityForResult(i, requestCode);
        activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra("PERMISSION");
        intent.getStringExtra("EXPLANATION");

        // A missing or empty permission array throws, so the launch fails instead of returning a
        // result.
        if (permissions == null || permissions.length <= 0) {
            throw new IllegalArgumentException("permissions is null or \"\" ");
        }

        checkAndRequest();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10160:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && allGranted(grantResults)) {
                    finishGranted();
                } else {
                    finishDenied();
                }
                break;
        }
    }

    /**
     * Returns true for an empty array; the caller guards against that case with a length check.
     */
    public final boolean allGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public final void checkAndRequest() {
        if (PermissionUtils.anyPermissionDenied(permissions)) {
            requestSystemPermissions();
        } else {
            finishGranted();
        }
    }

    public void finishGranted(){
        ToastHelper.getInstance().showResToast(this, R.string.grant_success, Toast.LENGTH_SHORT);
        setResult(RESULT_OK);
        finish();
    }

    public void requestSystemPermissions() {
        ActivityCompat.requestPermissions(this, permissions, 10160);
    }

    public void finishDenied() {
        ToastHelper.getInstance().showResToast(this, R.string.grant_fail, Toast.LENGTH_SHORT);
        setResult(RESULT_CANCELED);
        finish();
    }
}
