/*
 * Hosts a WallpaperFragment for online wallpapers and returns a wallpaper's local file path to
 * whoever started it. When onLoad receives a list of wallpapers and ads, it picks one item by ad
 * slot. A wallpaper that is already local is returned at once; otherwise it is downloaded first,
 * and the callback then returns it. setResultAndFinish looks up the path and sets RESULT_OK with
 * the path, or RESULT_CANCELED when no path is found.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.WallpaperFragment;
import com.yy.only.base.manager.AdManager;
import com.yy.only.diy.model.WallpaperModel;

import app.session.manager.SessionManager;
import app.remote.api.ApiRequests;
import ads.adapter.AdHelper;

import java.util.List;

public class OnlineWallpaperActivity extends BaseThemeActivity {
    public ImageView backButton;
    public TextView titleView;

    /**
     * Both fields are set in onLoad before isWallpaperCached or setResultAndFinish read the id.
     */
    public WallpaperModel selectedWallpaper;
    public String selectedWallpaperId;

    /**
     * Called from the download callback to return the path once the file exists.
     */
    public static void onDownloadFinished(OnlineWallpaperActivity activity) {
        activity.setResultAndFinish();
    }

    public final void showWallpaperFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new WallpaperFragment();
        // The fragment receives this activity's intent extras as its arguments.
        fragment.setArguments(getIntent().getExtras());
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    public final void findViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.online_wallpaper);
    }

    public final boolean isWallpaperCached() {
        return SessionManager.getInstance().getWallpaperCollection().isLocalWallpaper(selectedWallpaperId);
    }

    public final void setResultAndFinish() {
        // The path is looked up by selectedWallpaperId, which onLoad sets first.
        String wallpaperPath = SessionManager.getInstance().getWallpaperCollection().getWallpaperPath(selectedWallpaperId);
        // A null or empty path gives RESULT_CANCELED, so the caller gets no path extra.
        if (!TextUtils.isEmpty(wallpaperPath)) {
            // The launching intent is reused as the result, so the caller gets its own extras back
            // plus the path.
            Intent data = getIntent();
            data.putExtra("EXTRA_OUT_WALLPAPER_PATH", wallpaperPath);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    public final void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLoad(List<WallpaperModel> model, List<AdManager.AdItem> ads, int adStartIndex, int modelStartIndex) {
        // The item is chosen by AdHelper.getAdSlot, using adStartIndex and the sizes of both
        // lists.
        selectedWallpaper = model.get(AdHelper.getAdSlot(adStartIndex, model.size(), ads.size()));
        selectedWallpaperId = selectedWallpaper.getWallpaperId();
        // A wallpaper already in the local collection skips the download.
        if (isWallpaperCached()) {
            setResultAndFinish();
        } else {
            ApiRequests.downloadWallpaper(this, selectedWallpaper, new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished(OnlineWallpaperActivity.this);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a child activity is passed on unchanged with its data; other results
        // keep this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_wallpaper);
        setContainerId(R.id.ll_container);

        findViews();
        // On recreation the fragment manager restores the fragment, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            showWallpaperFragment();
        }
        setBackClickListener();
    }

    @Override
    public BaseWallpaperListFragment getWallpaperListFragment() {
        // Both list-fragment getters return null; the list shown here is the WallpaperFragment
        // added in showWallpaperFragment.
        return null;
    }

    @Override
    public BaseThemeListFragment getThemeListFragment() {
        return null;
    }
}
