/*
 * Runs the main tabbed screen. It builds a fragment tab host whose tab order depends on the
 * examine switch and on whether this is the main app. Incoming intents, both the launch intent and
 * later ones, are routed to the mask screen, a permission request, the DIY editor, or a tab
 * switch. The title bar's search and more buttons and the title text follow the selected tab. Back
 * presses go first to the superclass, then to ring playback checks, then to an optional exit ad,
 * and end by starting DummyActivity and finishing. setupTabs fills tabIndexMap, so tab lookups by
 * tag only work after it has run.
 */
package com.yy.only.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.LockSelectorFragment;
import com.yy.only.base.fragment.MyFragment;
import com.yy.only.base.fragment.ThemeFragment;
import com.yy.only.base.fragment.WallpaperFragment;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.model.AddressModel;
import com.yy.only.base.view.SafeFragmentTabHost;

import core.image.cache.PicassoReleaser;
import app.report.UmengInitializer;
import app.install.AddressLoader;
import app.install.AppInstallManager;
import app.install.LocationManager2;
import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import e.k.a.b.b.rom.RomTaskConfigManager;
import app.report.EventReporter;
import app.theme.install.ThemeInstaller;
import app.util.DeviceUtils;
import app.util.DiyLauncher;
import app.util.FilePaths;
import app.util.FileUtils;
import app.util.LanguageUtil;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MyActivity extends BaseThemeActivity implements OnTabChangeListener {

    /**
     * Static, so it lasts for the whole process across activity instances. Once the compatibility
     * hint has been shown, recreating the activity will not show it again until the process
     * restarts.
     */
    public static boolean hasShownCompatHint;

    /**
     * Assigned in onCreate before setupTabs, which depends on it. Every tab lookup goes through
     * it.
     */
    public SafeFragmentTabHost tabHost;
    /**
     * Built lazily on the first tap of the more button, then reused for later taps.
     */
    public PopupWindow morePopupWindow;
    public ImageView moreButton, searchButton;
    public TextView titleText;
    public View titleBar;
    /**
     * Stays null unless the config enables exit ads and the application returns an AdManager. A
     * null value makes back presses exit directly.
     */
    public AdManager.AdShower exitAdListener;
    /**
     * Maps a tab tag to its position in the tab widget and is filled by setupTabs. In the five-tab
     * main layout it holds TAB_THEME 0, TAB_WALLPAPER 1, dummy 2, TAB_PASSWORD 3 and TAB_MY 4.
     */
    public HashMap<String, Integer> tabIndexMap = new HashMap<>();

    /**
     * Finds the fragment for the current tab tag. FragmentTabHost commits tab switches as pending
     * transactions, so on a miss it flushes them and tries once more. Only the theme tab and the
     * my tab hold a theme list, so every other tab returns null.
     */
    @Override
    public BaseThemeListFragment getThemeListFragment() {
        String tabTag = tabHost.getCurrentTabTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        if (fragment == null) {
            getSupportFragmentManager().executePendingTransactions();
            fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        }
        if (fragment == null) {
            return null;
        }
        if (tabTag.equals("TAB_THEME")) {
            return ((ThemeFragment) fragment).getCurrentListFragment();
        } else if (tabTag.equals("TAB_MY")) {
            return ((MyFragment) fragment).getCurrentThemeFragment();
        }
        return null;
    }

    /**
     * Mirrors getThemeListFragment for wallpapers. Only the wallpaper tab and the my tab hold a
     * wallpaper list, and any other tab returns null.
     */
    @Override
    public BaseWallpaperListFragment getWallpaperListFragment() {
        String tabTag = tabHost.getCurrentTabTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        if (fragment == null) {
            getSupportFragmentManager().executePendingTransactions();
            fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        }
        if (fragment == null) {
            return null;
        }
        if (tabTag.equals("TAB_WALLPAPER")) {
            return ((WallpaperFragment) fragment).getCurrentListFragment();
        } else if (tabTag.equals("TAB_MY")) {
            return ((MyFragment) fragment).getCurrentWallpaperFragment();
        }
        return null;
    }

    /**
     * Returns true in every path, so the back press is always consumed. The order is: a fragment
     * the superclass dismisses, then a ringing theme or wallpaper fragment, which only blocks
     * exit, then the exit ad, then leaving.
     */
    @Override
    public boolean dismissTopFragment() {
        if (super.dismissTopFragment()) {
            return true;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Any attached theme fragment with a ring playing, or wallpaper fragment with an active
        // ring fragment, keeps the activity open. This covers fragments on tabs other than the
        // current one too.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ThemeFragment) {
                if (((ThemeFragment) fragment).isRingPlaying()) {
                    return true;
                }
            } else if (fragment instanceof WallpaperFragment) {
                if (((WallpaperFragment) fragment).hasActiveRingFragment()) {
                    return true;
                }
            }
        }
        // With no exit ad configured, the activity leaves at once by starting DummyActivity and
        // finishing.
        if (exitAdListener == null) {
            startActivity(new Intent(this, DummyActivity.class));
            finish();
            return true;
        }
        // The first runnable performs the same exit once the ad completes. The second does
        // nothing. A false result means the ad could not be shown, so the code below exits
        // straight away.
        boolean ret = exitAdListener.tryShow(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(MyActivity.this, DummyActivity.class));
                finish();
            }

        }, new Runnable() {

            @Override
            public void run() {
            }

        });
        if (!ret) {
            startActivity(new Intent(this, DummyActivity.class));
            finish();
            return true;
        }
        return ret;
    }

    /**
     * Uses the same flush-and-retry lookup as the list getters. It can still return null if the
     * tab's fragment was never created.
     */
    public Fragment getCurrentTabFragment() {
        String tabTag = tabHost.getCurrentTabTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        if (fragment == null) {
            getSupportFragmentManager().executePendingTransactions();
            fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        }
        return fragment;
    }

    /**
     * Returns -1 for tags that setupTabs did not add. For example, the three-tab non-main examine
     * layout has no TAB_THEME or TAB_PASSWORD.
     */
    public final int getTabIndex(String tab) {
        if (tabIndexMap.containsKey(tab)) {
            return tabIndexMap.get(tab);
        }
        return -1;
    }

    /**
     * Action strings are checked first, then bits of the KEY_ACTION_CODE extra, and only the first
     * branch that matches runs. With code 0x44 the 0x40 branch wins, so the password tab is not
     * selected.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_SETTING_PERMISSION")) {
            // The target intent is built from extras: optional action, optional data URI and
            // optional class. The class is resolved by reflection. An unknown class name is only
            // printed, and the intent goes on without a component.
            Bundle bundle = intent.getExtras();
            Intent targetIntent = new Intent();
            if (bundle.containsKey("EXTRA_KEY_TARGET_CLASS_ACTION")) {
                targetIntent.setAction(bundle.getString("EXTRA_KEY_TARGET_CLASS_ACTION"));
            }
            if (bundle.containsKey("EXTRA_KEY_TARGET_CLASS_DATA")) {
                targetIntent.setData(Uri.parse(bundle.getString("EXTRA_KEY_TARGET_CLASS_DATA")));
            }
            if (bundle.containsKey("EXTRA_KEY_TARGET_CLASS_NAME")
                    && !bundle.getString("EXTRA_KEY_TARGET_CLASS_NAME").equals("")) {
                try {
                    targetIntent.setClass(this, Class.forName(bundle.getString("EXTRA_KEY_TARGET_CLASS_NAME")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // MaskActivity receives the title, the content and the target intent to launch.
            MaskActivity.launchMask(this, bundle.getString("EXTRA_KEY_MARKACTIVITY_TITILE"),
                    bundle.getString("EXTRA_KEY_MARKACTIVITY_CONTENT"), targetIntent);
        } else if (action != null && action.equals("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_REQUEST_PERMISSION")) {
            // The permission to request comes from the intent's "permission" extra, and 0x67 is
            // the request code passed along with it.
            PermissionActivity.requestPermissions(this, getString(R.string.camera_permission_explain), 0x67,
                    intent.getStringExtra("permission"));
        } else if (action != null && action.equals("com.yy.only.action.DIY")) {
            // The DIY action is ignored entirely unless DeviceUtils reports the main app.
            if (DeviceUtils.isMainApp()) {
                String themeId = intent.getStringExtra("EXTRA_THEME_ID");
                // An empty id or the NEW_THEME_ID marker opens a blank DIY session instead of
                // loading an existing theme.
                if (TextUtils.isEmpty(themeId) || themeId.equals("NEW_THEME_ID")) {
                    DiyLauncher.startDiy(this, 1, "NEW_THEME_ID", null, false);
                } else {
                    // The id becomes a directory and file name under the theme storage. Any id
                    // that is not one plain name stops handling here, for example "a/b" or "..".
                    if (!isSingleNameSegment(themeId)) {
                        return;
                    }
                    String themeLocalPath = intent.getStringExtra("EXTRA_THEME_LOCAL_PATH");
                    String thumbnailLocalPath = intent.getStringExtra("EXTRA_THUMBNAIL_LOCAL_PATH");
                    // An absent flag counts as true. The value is passed to startDiy as its last
                    // argument.
                    boolean newTheme = intent.getBooleanExtra("EXTRA_SIMPLE_DIY_MODE", true);
                    // With a local theme path, the theme is copied into the directory for this id
                    // and the thumbnail into the snapshot path. Each copy is skipped when the
                    // source already equals the destination. The theme is then registered and
                    // added to ThemeManager before the editor opens.
                    if (!TextUtils.isEmpty(themeLocalPath)) {
                        String outThemePath = FilePaths.getThemeDir(themeId);
                        if (!outThemePath.equals(themeLocalPath)) {
                            new File(outThemePath).mkdirs();
                            FileUtils.copyFile(themeLocalPath, outThemePath);
                        }
                        String thumbnailPath = FilePaths.getSnapshotPath(themeId);
                        if (!TextUtils.isEmpty(thumbnailLocalPath) && !thumbnailLocalPath.equals(thumbnailPath)) {
                            new File(thumbnailPath).getParentFile().mkdirs();
                            FileUtils.copyFile(thumbnailLocalPath, thumbnailPath);
                        }
                        ThemeInstaller.registerInstalledTheme(themeId, 1);
                        ThemeManager.getInstance().addThemeId(themeId);
                    }
                    DiyLauncher.startDiy(this, 1, themeId, null, newTheme);
                }
            }
        } else if ((intent.getIntExtra("KEY_ACTION_CODE", 0) & 0x40) > 0) {
            // Action bit 0x40: switch to the "my" tab and optionally show the given theme
            showMyTab();
            final String themeId = intent.getStringExtra("KEY_THEME_ID");
            if (!TextUtils.isEmpty(themeId)) {
                // The my fragment may not be laid out right after the tab switch, so the request
                // waits for the next global layout. The listener removes itself first, so it fires
                // only once. It then asks the fragment to show the theme.
                tabHost.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        getTabHost(MyActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        MyFragment myFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag(
                                "TAB_MY");
                        if (myFragment != null) {
                            myFragment.showThemeById(themeId);
                        }
                    }
                });
            }
        } else if ((intent.getIntExtra("KEY_ACTION_CODE", 0) & 0x4) > 0) {
            // Action bit 0x4: "set the lock screen" from a web page opens the lock types tab
            tabHost.setCurrentTabByTag("TAB_PASSWORD");
        }
    }

    /**
     * new File(name).getName() keeps only the last path segment. "abc" passes, but "a/b" gives "b"
     * and fails. "." and ".." are rejected explicitly because getName returns them unchanged.
     */
    private static boolean isSingleNameSegment(String name) {
        return !name.equals(".") && !name.equals("..") && new File(name).getName().equals(name);
    }

    /**
     * Hides the red dot on the tab view at the given index. A tab view without a red_dot child,
     * such as the dummy tab's bare ImageView, is left alone.
     */
    public void hideTabRedDot(int index) {
        View tabView = tabHost.getTabWidget().getChildTabViewAt(index);
        if (tabView != null) {
            View redDot = tabView.findViewById(R.id.red_dot);
            if (redDot != null) {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses one of four tab layouts from the examine switch and the main-app check. The four
     * arrays are parallel by index, and dummy entries use 0 for the title and icon and a plain
     * Fragment. tabHost and titleBar must already be assigned.
     */
    @SuppressWarnings("deprecation")
    public void setupTabs() {
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        String[] tabTags;
        int[] titleArrays;
        int[] drawableArrays;
        Class<?>[] fragmentArrays;
        final boolean checkStatus = ConfigManager.getInstance().getExamineSwitch();
        if (checkStatus) {
            if (DeviceUtils.isMainApp()) {
                tabTags = new String[] { "TAB_THEME", "TAB_WALLPAPER", "dummy", "TAB_PASSWORD", "TAB_MY" };
                titleArrays = new int[] { R.string.theme, R.string.wallpaper, 0, R.string.password, R.string.my_theme };
                drawableArrays = new int[] { R.drawable.theme_tab_logo_examine, R.drawable.wallpaper_tab_logo_examine, 0,
                        R.drawable.password_tab_logo_examine, R.drawable.my_tab_logo_examine };
                fragmentArrays = new Class<?>[] { ThemeFragment.class, WallpaperFragment.class, Fragment.class,
                        LockSelectorFragment.class, MyFragment.class };
            } else {
                tabTags = new String[] { "TAB_WALLPAPER", "dummy", "TAB_MY" };
                titleArrays = new int[] { R.string.wallpaper, 0, R.string.my_theme };
                drawableArrays = new int[] { R.drawable.wallpaper_tab_logo_examine, 0, R.drawable.my_tab_logo_examine };
                fragmentArrays = new Class<?>[] { WallpaperFragment.class, Fragment.class, MyFragment.class };
            }
        } else {
            if (DeviceUtils.isMainApp()) {
                tabTags = new String[] { "TAB_THEME", "TAB_WALLPAPER", "dummy", "TAB_PASSWORD", "TAB_MY" };
                titleArrays = new int[] { R.string.theme, R.string.wallpaper, 0, R.string.password, R.string.my_theme };
                drawableArrays = new int[] { R.drawable.theme_tab_logo, R.drawable.wallpaper_tab_logo, 0,
                        R.drawable.password_tab_logo, R.drawable.my_tab_logo };
                fragmentArrays = new Class<?>[] { ThemeFragment.class, WallpaperFragment.class, Fragment.class,
                        LockSelectorFragment.class, MyFragment.class };
            } else {
                tabTags = new String[] { "TAB_WALLPAPER", "TAB_THEME", "dummy", "TAB_PASSWORD", "TAB_MY" };
                titleArrays = new int[] { R.string.wallpaper, R.string.theme, 0, R.string.password, R.string.my_theme };
                drawableArrays = new int[] { R.drawable.wallpaper_tab_logo, R.drawable.theme_tab_logo, 0,
                        R.drawable.password_tab_logo, R.drawable.my_tab_logo };
                fragmentArrays = new Class<?>[] { WallpaperFragment.class, ThemeFragment.class, Fragment.class,
                        LockSelectorFragment.class, MyFragment.class };
            }
        }

        // The dummy tab gets an invisible ImageView as its indicator, so its slot takes space in
        // the tab bar but shows nothing. It still gets a real fragment and an entry in tabIndexMap
        // like any other tab.
        for (int i = 0; i < tabTags.length; i++) {
            TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]);
            if (TextUtils.equals(tabTags[i], "dummy")) {
                // Invisible placeholder tab
                ImageView dummyIndicator = new ImageView(this);
                dummyIndicator.setVisibility(View.INVISIBLE);
                tabSpec.setIndicator(dummyIndicator);
                tabHost.addTab(tabSpec, fragmentArrays[i], null);
                tabIndexMap.put("dummy", i);
            } else {
                tabSpec.setIndicator(createTabIndicator(drawableArrays[i], titleArrays[i], checkStatus));
                tabHost.addTab(tabSpec, fragmentArrays[i], null);
                tabIndexMap.put(tabTags[i], i);
            }
        }

        // In examine mode the DIY button, top bar and status bar are restyled. The status bar
        // color is set only on Lollipop and later, where Window.setStatusBarColor exists.
        if (checkStatus) {
            ((ImageView) findViewById(R.id.btn_new_theme)).setImageResource(R.drawable.diy_examine);
            findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(R.color.titlebar_color_examine));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.titlebar_color_examine));
            }
        }

        tabHost.setOnTabChangedListener(this);
        // The start tab is theme for the main app and wallpaper otherwise. Both are the first
        // entry of their layout arrays.
        if (DeviceUtils.isMainApp()) {
            tabHost.setCurrentTabByTag("TAB_THEME");
        } else {
            tabHost.setCurrentTabByTag("TAB_WALLPAPER");
        }
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a fresh indicator view for each tab from the shared layout. In examine mode it
     * swaps in the examine text color state list.
     */
    public final View createTabIndicator(int iconId, int titleId, boolean checkStatus) {
        View view;
        view = View.inflate(this, R.layout.my_activity_tab_layout, null);
        ImageView icon = (ImageView) view.findViewById(R.id.tab_logo);
        icon.setImageResource(iconId);
        TextView text = (TextView) view.findViewById(R.id.tab_text);
        text.setText(titleId);
        if (checkStatus) {
            text.setTextColor(getResources().getColorStateList(R.color.tab_text_color_examine));
        }
        return view;
    }

    /**
     * The hint appears only if all of these hold: the stored service state is false (it defaults
     * to true), a theme is applied, the hint has not been shown in this process, and the user has
     * never tapped its setting link.
     */
    @SuppressWarnings("deprecation")
    public final void showCompatHint() {
        final View compatHint = findViewById(R.id.lock_compatibility_detection);
        TextView compatHintSetting = (TextView) findViewById(R.id.lock_compatibility_detection_setting);
        compatHintSetting.getPaint().setAntiAlias(true);
        compatHintSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        boolean isServiceEnable = PreferenceHelper.getBoolean2("KEY_OF_SERVICE_STATE", true);
        boolean hasAppliedTheme = !ThemeManager.getAppliedThemeId().equals("NO_THEME_ID");
        if (!isServiceEnable && hasAppliedTheme && !hasShownCompatHint
                && !PreferenceHelper.getBoolean2("PREFS_KEY_DID_CLICK_SETTING_FOR_COMPATIBILITY_HINT", false)) {
            hasShownCompatHint = true;
            compatHint.setVisibility(View.VISIBLE);
            compatHintSetting.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tap is stored, so the hint never returns. It then hides the hint and
                    // opens auto-fix if it has run before, otherwise the help screen.
                    PreferenceHelper.putBoolean("PREFS_KEY_DID_CLICK_SETTING_FOR_COMPATIBILITY_HINT", true);
                    compatHint.setVisibility(View.GONE);
                    if (AutoFixActivity.hasRunAutoFix()) {
                        AutoFixActivity.launch(false);
                        EventReporter.reportEvent("bannerClickCount");
                    } else {
                        HelpActivity.startDisappearHelp(MyActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Switches tabs only when TAB_MY is not already current. It then flushes pending transactions
     * so the fragment exists before the lookup. It returns null if tabHost is unset or TAB_MY was
     * never added.
     */
    public MyFragment showMyTab() {
        if (tabHost != null) {
            int myThemeIndex = getTabIndex("TAB_MY");
            if (myThemeIndex != -1) {
                if (tabHost.getCurrentTab() != myThemeIndex) {
                    tabHost.setCurrentTab(myThemeIndex);
                }
                getSupportFragmentManager().executePendingTransactions();
                return (MyFragment) getSupportFragmentManager().findFragmentByTag("TAB_MY");
            }
        }
        return null;
    }

    /**
     * Forwards the result only to the current tab's fragment. Request 103 with RESULT_OK then
     * opens the camera. Above API 17, when no activity matches the still-image camera action, the
     * intent falls back to the image capture action.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 103 && resultCode == RESULT_OK) {
            Intent intent1 = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent1,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos == null || resolveInfos.size() == 0) {
                    intent1.setAction("android.media.action.IMAGE_CAPTURE");
                }
            }
            startActivity(intent1);
        }
    }

    /**
     * Order matters here. The layout and views come first, then setupTabs, which needs tabHost,
     * titleBar and the top bar views. Intent handling is posted to the main handler so it runs
     * after onCreate returns and the tabs are in place.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity);
        setContainerId(R.id.root_container);
        TypefaceManager.getInstance(getApplicationContext()).markReady();
        UmengInitializer.init(this);
        AppInstallManager.getInstance().fetchApps();
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.app_name_text);
        searchButton = (ImageView) titleBar.findViewById(R.id.search_btn);
        tabHost = (SafeFragmentTabHost) findViewById(R.id.fragment_tab_host);
        moreButton = (ImageView) findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built once and kept in morePopupWindow. Selecting any menu item
                // dismisses it.
                if (morePopupWindow == null) {
                    FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(
                            R.layout.setting_menu, null);
                    SettingMenu settingMenu = (SettingMenu) contentView.findViewById(R.id.sm_setting_menu);
                    settingMenu.setup(MyActivity.this, new SettingMenu.OnMenuItemSelectedListener() {

                        @Override
                        public void onItemSelected(int id) {
                            morePopupWindow.dismiss();
                        }

                    });
                    morePopupWindow = new PopupWindow(contentView, ScreenUtils.dpToPx(120.0F),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Focusable, outside-touchable and a non-null transparent background together
                    // let a touch outside the popup dismiss it.
                    morePopupWindow.setFocusable(true);
                    morePopupWindow.setOutsideTouchable(true);
                    morePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                }
                MobclickAgent.onEvent(MyActivity.this, "info");
                // The popup is anchored at the top right, 6dp in from the edge, and placed below
                // the button. For example, with a 48px button, a 72px status bar and dpToPx(8)
                // giving 24, it sits at y = 144px.
                morePopupWindow.showAtLocation(moreButton, Gravity.TOP | Gravity.RIGHT,
                        ScreenUtils.dpToPx(6.0F),
                        moreButton.getHeight() + ScreenUtils.getStatusBarHeight() + ScreenUtils.dpToPx(8.0F));
            }

        });
        findViewById(R.id.btn_new_theme).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DiyLauncher.startDiy(MyActivity.this, 1, "NEW_THEME_ID", null, false);
            }

        });
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks theme search or wallpaper search by the type of the current tab fragment.
                // Other tabs start nothing, and onTabChanged hides the button there anyway.
                Fragment fragment = getCurrentTabFragment();
                Intent intent = null;
                if (fragment instanceof ThemeFragment) {
                    intent = new Intent(MyActivity.this, SearchActivity.class);
                } else if (fragment instanceof WallpaperFragment) {
                    intent = new Intent(MyActivity.this, WallpaperSearchActivity.class);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }

        });
        setupTabs();
        if (LanguageUtil.isChineseChannel()) {
            showCompatHint();
        }
        BaseApplication.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                handleIntent(getIntent());
            }
        });
        // The exit ad is created only when the config enables it and the application supplies an
        // AdManager. Otherwise exitAdListener stays null.
        AdManager adManager = BaseApplication.getInstance().createAdManager();
        if (ConfigManager.getInstance().isAdExitEnable() && adManager != null) {
            exitAdListener = adManager.createExit(this);
        }
        View appListBtn = findViewById(R.id.app_list_btn);
        // The app list button stays hidden, even though its click handler is still attached.
        appListBtn.setVisibility(View.GONE);
        appListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyActivity.this, AppListActivity.class);
                startActivity(intent);
            }
        });
        // Requests a location only when the permission is not denied and no address is cached. The
        // first address received is stored, and updates stop right away.
        if (!PermissionUtils.isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION) && LocationManager2.getInstance().getCurrentAddress() == null) {
            Logger.log("User first start app , try to get user current location , To prepare for weatherinfo!");
            LocationManager2.getInstance().requestLocation(new AddressLoader.AddressListenerAdapter() {
                @Override
                public void onAddressLoaded(AddressModel addressModel) {
                    LocationManager2.getInstance().setAddress(addressModel);
                    LocationManager2.getInstance().stopRequestLocation();
                }
            });
        }
    }

    /**
     * The new-user flag and the first recommend list are cleared once, on the first destroy. The
     * theme count is reported at most once every 24 hours (86,400,000 ms). Because the stored time
     * defaults to 0, the first destroy always reports.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RomTaskConfigManager.getInstance().resetInstance();
        PicassoReleaser.release(Picasso.with(this));
        if (DeviceUtils.isNewUser()) {
            DeviceUtils.setNewUserFlag(false);
            PreferenceHelper.putString("KEY_RECOMMEND_LIST-1", "");
        }

        long last = PreferenceHelper.getLong2("PREFERENCE_LAST_REPORT_MY_THEME_COUNT_TIME",  0);
        long now = System.currentTimeMillis();
        if (now - last >= 24 * 60 * 60 * 1000) {
            int count = ThemeManager.getInstance().getThemeCount();
            MobclickAgent.onEventValue(this, "user_localtheme_count", null, count);
            PreferenceHelper.putLong("PREFERENCE_LAST_REPORT_MY_THEME_COUNT_TIME", now);
        }
    }

    /**
     * A reused instance handles the new intent right away, not through the main-handler post used
     * in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.reportEvent("show_main_activity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only when every fragment's description contains " #"
        boolean doSaveInstanceState = true;
        // With no fragments the flag stays true and state is saved normally. One fragment whose
        // description lacks " #" skips the whole superclass save.
        for (Fragment fragment: getSupportFragmentManager().getFragments()) {
            if (!fragment.toString().contains(" #")) {
                doSaveInstanceState = false;
                break;
            }
        }
        if (doSaveInstanceState) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * The search button shows only on the theme and wallpaper tabs, and the more button on all
     * others. The main app and other builds swap which of those two tabs shows the app name. The
     * dummy tab leaves the title unchanged. The red dot is cleared on whichever tab is now
     * current.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals("TAB_THEME") || tabId.equals("TAB_WALLPAPER")) {
            searchButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
        if (tabId.equals("TAB_THEME")) {
            if (DeviceUtils.isMainApp()) {
                titleText.setText(R.string.app_name);
            } else {
                titleText.setText(R.string.theme);
            }
        } else if (tabId.equals("TAB_WALLPAPER")) {
            if (DeviceUtils.isMainApp()) {
                titleText.setText(R.string.wallpaper);
            } else {
                titleText.setText(R.string.app_name);
            }
        } else if (tabId.equals("TAB_PASSWORD")) {
            titleText.setText(R.string.password);
        } else if (tabId.equals("TAB_MY")) {
            titleText.setText(R.string.my_theme);
        }

        if (tabId.equals("TAB_WALLPAPER")) {
            EventReporter.reportEvent("switch_to_tab_catagory");
        }
        hideTabRedDot(tabHost.getCurrentTab());
    }

    /**
     * Static accessors on the activity's fields. getTabHost is what the global layout listener in
     * handleIntent uses to unregister itself.
     */
    public static SafeFragmentTabHost getTabHost(MyActivity activity) {
        return activity.tabHost;
    }

    public static void handleIntentFor(MyActivity activity, Intent intent) {
        activity.handleIntent(intent);
    }

    public static PopupWindow getMorePopupWindow(MyActivity activity) {
        return activity.morePopupWindow;
    }

    /**
     * Stores the popup on the activity and returns the same instance, so a caller can assign and
     * use it in one expression.
     */
    public static PopupWindow setMorePopupWindow(MyActivity activity, PopupWindow popupWindow) {
        activity.morePopupWindow = popupWindow;
        return popupWindow;
    }

    public static ImageView getMoreButton(MyActivity activity) {
        return activity.moreButton;
    }
}
