/*
 * Reports page start and end to the analytics agent under the fragment's simple class name, and
 * sends activity requests from nested fragments through their parent.
 */
package com.yy.only.base.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    @Override
    public void onPause() {
        super.onPause();

        String name = getClass().getName();
        // Strips the package, e.g. a.b.ThemeFragment is reported as ThemeFragment; onResume builds
        // the same name so start and end pair up.
        MobclickAgent.onPageEnd(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = getClass().getName();
        MobclickAgent.onPageStart(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Delegating to the parent makes the result arrive in the parent fragment's
        // onActivityResult.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
