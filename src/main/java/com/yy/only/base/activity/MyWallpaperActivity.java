/*
 * Shows the user's local wallpapers under a title bar with a back button. onCreate inflates the
 * layout, binds the views and sets the title, adds a LocalWallpaperFragment only on a fresh start,
 * and then makes the back button finish the activity.
 */
package com.yy.only.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.fragment.LocalWallpaperFragment;

public class MyWallpaperActivity extends BasicActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other view using this listener does nothing.
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallpaper);

        findViews();
        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            showLocalWallpaperFragment();
        }
        setBackClickListener();
    }

    public final void showLocalWallpaperFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new LocalWallpaperFragment();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
        Bundle args = new Bundle();
        args.putInt("KEY_FROM_FLAG", 0);
        fragment.setArguments(args);
    }

    public final void findViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.txt_title);
        // The title comes from a fixed resource, not from the intent.
        titleView.setText(R.string.my_wallpaper);
    }

    public final void setBackClickListener() {
        backButton.setOnClickListener(this);
    }
}
