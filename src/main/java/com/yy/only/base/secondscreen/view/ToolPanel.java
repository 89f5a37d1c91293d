/*
 * Inflates the panel layout and wires its parts together. The scrollable tool rows get this panel
 * as both tool listener and brightness view provider. The shortcut grid is fed from the
 * shortcutApps list, and the collapse and confirm buttons forward to the PanelListener. The lock
 * screen sets the listener, then calls refreshAd as the panel opens or closes and
 * updateShortcutVisibility to reload the shortcuts. Every listener call is guarded by a null
 * check, so the buttons do nothing until setListener runs.
 */
package com.yy.only.base.secondscreen.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

import app.install.ShortcutAppManager;
import app.theme.PreferenceHelper;
import app.util.PermissionUtils;
import app.util.LockScreenManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The pull-up panel of the lock screen: the tool rows, the shortcut apps, a second-screen ad
 * slot, and the close and unlock buttons. The lock screen window is its listener.
 */
public class ToolPanel extends LinearLayout implements ToolLineTwo.ToolListener, ToolLineThree.BrightnessViewProvider {

    public interface PanelListener {
        /**
         * The unlock button.
         */
        void onConfirm();

        /**
         * Close the panel.
         */
        void onCollapse();

        /**
         * The lock screen's window view, whose brightness the panel sets.
         */
        View getContentView();

        /**
         * Leave the lock screen for what the panel opened.
         */
        void onAdLoaded();
    }

    /**
     * May be null. In that case clicks and tool use are ignored and getView returns null.
     */
    public PanelListener listener;
    public ScrollableToolView toolView;
    public View shortcutContainer;
    public GridView shortcutGrid;
    public ViewGroup adContainer;
    /**
     * The second-screen banner while the panel is open. It is null when the panel is closed or
     * when no ad was created.
     */
    public AdManager.AdContainer ad;
    /**
     * Package names in grid order. ShortcutAdapter reads this list directly, and
     * updateShortcutVisibility replaces its contents on the main thread.
     */
    public final List<String> shortcutApps = new ArrayList<String>();

    public ToolPanel(Context context) {
        super(context);
        init();
    }

    public ToolPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tool_panel, this);
        toolView = (ScrollableToolView) findViewById(R.id.scrollable);
        toolView.init(this, this);
        shortcutContainer = findViewById(R.id.shortcut_app_container);
        shortcutGrid = (GridView) findViewById(R.id.grid_shortcut_apps);
        shortcutGrid.setAdapter(new ShortcutAdapter());
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shortcutApps, the same list the adapter reads. A package
                // with no launch intent, such as one that was uninstalled, is ignored.
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(shortcutApps.get(position));
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The new-task flag lets the activity start from outside an activity task. The
                    // launch goes through the lock screen manager.
                    LockScreenManager.getInstance().startActivity(intent, true);
                }
            }
        });
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        findViewById(R.id.btn_collapse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollapse();
                }
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the panel opens (true) or closes (false): the rows swipe only while it is
     * open, and the second-screen ad loads when it opens and goes when it closes.
     */
    public void refreshAd(boolean opened) {
        toolView.setScrollable(opened);
        if (opened) {
            AdManager adManager = BaseApplication.getInstance().createAdManager();
            // An ad is created only when none exists, an AdManager is available and the
            // second-screen ad switch is on. Reopening without a close in between therefore builds
            // no second banner.
            if (ad == null && adManager != null && ConfigManager.getInstance().isAdSecondScreenEnable()) {
                ad = adManager.createBanner(BaseApplication.getInstance().getCurrentActivity(), null);
                ad.loadAd();
            }
        } else if (ad != null) {
            // Closing dismisses the banner and drops it, so the next opening builds a fresh one.
            ad.dismiss();
            ad = null;
        }
    }

    public void refreshLines() {
        toolView.refreshLines();
    }

    /**
     * Shows the shortcut apps when the setting allows them, reading the chosen apps again.
     */
    public void updateShortcutVisibility() {
        // The show setting defaults to true, so the list appears unless it has been turned off.
        if (!PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_SHORTCUT_LIST", true)) {
            shortcutContainer.setVisibility(GONE);
            return;
        }
        shortcutContainer.setVisibility(VISIBLE);
        // With auto-recommend on (the setting's default follows usage access), the most used apps
        // of the last day are shown instead of the chosen ones.
        boolean recommend = PreferenceHelper.getBoolean2("PREFS_KEY_AUTO_SELECT_SHORTCUT_LIST",
                PermissionUtils.hasUsageStatsPermission(getContext()));
        (recommend ? ShortcutAppManager.getInstance().getRecentApps() : ShortcutAppManager.getInstance().getShortcutApps())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> apps) {
                        // observeOn puts this on the main thread, where the grid is notified.
                        // Clearing first drops apps that are no longer in the result.
                        shortcutApps.clear();
                        shortcutApps.addAll(apps);
                        ((BaseAdapter) shortcutGrid.getAdapter()).notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onToolUsed() {
        if (listener != null) {
            listener.onCollapse();
        }
    }

    @Override
    public View getView() {
        // Gives the brightness row the lock screen's window view, or null before setListener.
        return listener != null ? listener.getContentView() : null;
    }

    /**
     * Reads shortcutApps live, so callers must notify it after changing the list, as
     * updateShortcutVisibility does.
     */
    public class ShortcutAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shortcutApps.size();
        }

        @Override
        public Object getItem(int position) {
            return shortcutApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused directly, which holds because getView only ever creates
            // plain ImageViews.
            ImageView icon = convertView != null ? (ImageView) convertView : new ImageView(getContext());
            try {
                icon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(shortcutApps.get(position)));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed shows an empty cell, and clearing also
                // wipes a recycled view's old icon.
                icon.setImageDrawable(null);
            }
            return icon;
        }
    }
}
