/*
 * Shows a swipeable pager of theme previews, with ad pages placed among them by AdHelper, and
 * turns button taps into theme actions. Edit and apply taps may first need a reward ad, whose
 * callbacks run the stored pendingAction; then applyOrDownload hands the theme to a
 * ThemeDownloadTask state machine that downloads, installs and fetches fonts before its success
 * callback. Editing opens the DIY editor through DiyLauncher, while applying loads the stage model
 * on an io thread and hands it to ApplyOptionsCallback for the option dialog. The isApplying flag
 * blocks dismissAndNotify during that flow, and results reach the host activity through
 * ThemeFragmentListener.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.view.LoadingView;
import com.yy.only.base.view.ProgressView;
import com.yy.only.base.view.ScrollableViewPager;
import com.yy.only.diy.ThemeExtraInfo;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;

import ads.adapter.AdHelper;
import app.remote.api.ApiRequests;
import app.diy.element.Stage;
import app.theme.install.ThemeInstaller;
import app.install.ThemeManager;
import app.install.ToastHelper;
import app.report.EventReporter;
import app.report.ThemeEventReporter;
import app.session.manager.SessionManager;
import app.share.ThemeShareDialog;
import app.share.VipThemeHintDialog;
import app.share.WeChatShare;
import wallpaper.support.NoSpaceErrorHandler;
import app.ui.settings.ClickSlopListener;
import app.ui.settings.LoadingDialog2;
import app.util.AlertDialogBuilder;
import app.util.BitmapLoader;
import app.util.BitmapUtils;
import app.util.DiyLauncher;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ThemeShareHistory;
import app.util.TypefaceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThemeViewPagerFragment extends Fragment {
    public ScrollableViewPager viewPager;
    /**
     * Task of the running download, or null when none runs; cancelDownload checks it, and
     * hideProgress resets it to null when a download ends.
     */
    public ThemeDownloadTask downloader;
    /**
     * Subscription of the latest loadThemeStage chain; onDetach unsubscribes it if it is still
     * active, so no apply dialog is built after detach.
     */
    public Subscription subscription;
    public WeChatShare loadHelper;
    public LoadingDialog2 loadingDialog;
    /**
     * Theme ids that no longer need a reward ad. onCreateView fills it from ThemeManager and the
     * reward ad callbacks add to it, also saving the id through ThemeManager.addUnlockedId so it
     * survives this fragment.
     */
    public List<String> unlockedThemeIds = new ArrayList<>();
    /**
     * Created by the first loadAd call and reused by every later call.
     */
    public AdManager.RewardAd rewardAd;

    /**
     * Apply action deferred until a reward ad ends. It reads the pager's current page when it runs
     * and maps it through AdHelper.getAdSlot to a theme index, so it acts on whatever theme page
     * is showing at that moment.
     */
    public Runnable applyCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            int position = AdHelper.getAdSlot(viewPager.getCurrentItem(), themePackages.size(), adItems.size());
            applyThemeAt(position);
        }
    };

    /**
     * Edit counterpart of applyCurrentRunnable, going through unlockThemeAt instead of
     * applyThemeAt.
     */
    public Runnable unlockCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            int position = AdHelper.getAdSlot(viewPager.getCurrentItem(), themePackages.size(), adItems.size());
            unlockThemeAt(position);
        }
    };

    /**
     * Set by a button handler just before loadAd and run once by the reward ad listener, which
     * then clears it.
     */
    public Runnable pendingAction = null;
    /**
     * Read from ConfigManager in onCreateView; while it is false, every button acts at once
     * without asking for a reward ad.
     */
    public boolean rewardVideoEnabled = false;

    /**
     * Host callbacks: onShown and onDismissed bracket a share by loadHelper, onResult carries the
     * applied-theme intent, and onRequestClose asks the host to close this pager.
     */
    public interface ThemeFragmentListener {
        void onDismissed();

        void onShown();

        void onResult(Intent intent);

        void onRequestClose(ThemeViewPagerFragment fragment);
    }

    /**
     * Theme pages in display order. Pager positions include ad pages, so they are mapped to
     * indices here with AdHelper.getAdSlot and to indices of adItems with getAdPosition.
     */
    public final ArrayList<ThemePackageModel> themePackages = new ArrayList<ThemePackageModel>();
    public final ArrayList<AdManager.AdItem> adItems = new ArrayList<>();
    public PagerAdapter adapter;
    public ImageLoader imageLoader = new ImageLoader();
    /**
     * Page shown first; onCreateView reads it once, so it must be set through setStartPosition
     * before the view is created.
     */
    public int startPosition;
    public ThemeFragmentListener listener;
    /**
     * Mode 2 shows the remove and upload buttons and hides the info button; any other mode hides
     * remove and shows info when the package has extra info.
     */
    public int mode;
    /**
     * Id that was applied before the last apply or reset. getItemPosition compares pages with both
     * this and the current id so the old and new pages are rebuilt; it starts as the same
     * NO_THEME_ID value that resetTheme applies.
     */
    public String appliedThemeId = "NO_THEME_ID";
    public ThemeShareDialog wallpaperDialog;
    public ProgressView downloadProgress;
    /**
     * True from loadThemeStage until an option or cancel listener of the apply dialog clears it;
     * while set, dismissAndNotify does nothing.
     */
    public boolean isApplying;
    public ImageView gameIcon;
    public AnimationDrawable gameAnimation = null;

    /**
     * Copies the given themes and ad items into the fragment's own lists, treating a null list as
     * empty, and keeps the mode as given.
     */
    public static ThemeViewPagerFragment newInstance(List<ThemePackageModel> themes, List<AdManager.AdItem> adItems, int mode) {
        ThemeViewPagerFragment fragment = new ThemeViewPagerFragment();
        if (themes != null) {
            fragment.themePackages.addAll(themes);
        }
        if (adItems != null) {
            fragment.adItems.addAll(adItems);
        }
        fragment.mode = mode;
        return fragment;
    }

    /**
     * Animated progress for the download task; ignored before onCreateView has found the progress
     * view.
     */
    public void setDownloadPercent(int percent) {
        if (downloadProgress != null) {
            downloadProgress.setProgressAnimated(percent);
        }
    }

    /**
     * position is a theme index, not a pager position; diy=false means a successful download task
     * ends in loadThemeStage and the apply dialog.
     */
    public final void applyThemeAt(int position) {
        applyOrDownload(themePackages.get(position), false);
    }

    /**
     * Sets isApplying before anything else, so taps that would close the pager are ignored until a
     * listener of the apply dialog clears it. The theme is loaded by id from ThemeManager on an io
     * thread, giving its stage model or null when it cannot be loaded; retry resubscribes after an
     * error, and observeOn moves delivery to the main thread, where ApplyOptionsCallback builds
     * the dialog. A null package subscribes nothing.
     */
    public final void loadThemeStage(final ThemePackageModel themePackage) {
        isApplying = true;
        if (themePackage != null) {
            subscription = Observable.just(themePackage)
                    .subscribeOn(Schedulers.io())
                    .retry(27L).map(new Func1<ThemePackageModel, StageModel>() {
                        @Override
                        public StageModel call(ThemePackageModel themePackageModel) {
                            final ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(themePackageModel.getThemeID());
                            return themeModel != null ? themeModel.getStageModel() : null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<StageModel, StageModel>() {
                        @Override
                        public StageModel call(StageModel stageModel) {
                            return stageModel;
                        }
                    }).retry(28L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApplyOptionsCallback(this, themePackage));
        }
    }

    public final void applyStageTheme(StageModel stageModel, ThemePackageModel themePackage) {
        // The previous id is stored before the new theme is applied, so getItemPosition can
        // rebuild both the page that lost the applied state and the one that gained it.
        appliedThemeId = ThemeManager.getAppliedThemeId();
        ThemeManager.applyTheme(stageModel.getThemeID());
        sendResultIntent(themePackage);
        // The Handler belongs to the calling thread's Looper, the main thread here, and the
        // refresh waits 1500 ms after the result intent has already gone to the host.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1500L);
    }

    /**
     * Same bookkeeping as applyStageTheme, but applies NO_THEME_ID and refreshes at once; the page
     * of the theme that was applied then returns POSITION_NONE and is rebuilt with edit and apply
     * buttons.
     */
    public final void resetTheme() {
        appliedThemeId = ThemeManager.getAppliedThemeId();
        ThemeManager.applyTheme("NO_THEME_ID");

        adapter.notifyDataSetChanged();
    }

    /**
     * position is an index into adItems, and container is not used; the ad view is wrapped in a
     * new RelativeLayout, centered, with full width and wrapped height.
     */
    public final View createAdView(ViewGroup container, int position) {
        AdManager.AdItem item = adItems.get(position);
        View currentView = item.getAdView();
        // A View can have only one parent, and the pager may instantiate the same ad page again
        // after destroying it, so the ad view is first removed from any earlier parent or addView
        // would throw.
        if (currentView.getParent() != null) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        item.setSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        item.render();
        RelativeLayout root = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(currentView, lpRoot);

        return root;
    }

    /**
     * Builds the page for theme index position: edit, apply, share, cancel and remove buttons, the
     * VIP flag, the info button, and a thumbnail loaded asynchronously with a blurred copy behind
     * it. The buttons are chosen once from the applied theme id, so getItemPosition must force a
     * rebuild when that id changes.
     */
    public final View createThemeView(ViewGroup container, int position) {
        final ThemePackageModel themePackage = themePackages.get(position);
        final String themeId = themePackage.getThemeID();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.theme_view_pager_item, container, false);
        final ImageView thumbnail = (ImageView) viewGroup.findViewById(R.id.large_thumbnail);

        final View btnDiyCenter = viewGroup.findViewById(R.id.btn_diy_center);
        btnDiyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reward ad is needed only when the theme is not yet unlocked, is not an
                // original theme and reward video is enabled; if any of these fails the tap acts
                // at once.
                final boolean has_ad = !unlockedThemeIds.contains(themeId) && !themePackage.isOriginalTheme() && rewardVideoEnabled;
                if (!has_ad) {
                    unlockThemeAt(position);
                } else {
                    // The stored runnable reads the pager's current page when the ad ends instead
                    // of using this captured position.
                    pendingAction = unlockCurrentRunnable;
                    loadAd(themeId);
                }
            }
        });
        final View btnShare = viewGroup.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(position);
            }
        });
        final View btnApplyCenter = viewGroup.findViewById(R.id.btn_apply_center);
        btnApplyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean has_ad = !unlockedThemeIds.contains(themeId) && !themePackage.isOriginalTheme() && rewardVideoEnabled;
                if (!has_ad) {
                    applyThemeAt(position);
                } else {
                    pendingAction = applyCurrentRunnable;
                    loadAd(themeId);
                }
            }
        });
        final View btnDiyLeft = viewGroup.findViewById(R.id.btn_diy_left);
        btnDiyLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean has_ad = !unlockedThemeIds.contains(themeId) && !themePackage.isOriginalTheme() && rewardVideoEnabled;
                if (!has_ad) {
                    unlockThemeAt(position);
                } else {
                    pendingAction = unlockCurrentRunnable;
                    loadAd(themeId);
                }
            }
        });
        final View btnResetPWD = viewGroup.findViewById(R.id.btn_reset_pwd);
        // Goes straight to loadThemeAt, skipping the download task, so the theme must already be
        // installed for a stage to load.
        btnResetPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadThemeAt(position);
            }
        });

        final View btnCancelApply = viewGroup.findViewById(R.id.btn_cancel_apply);
        btnCancelApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTheme();
            }
        });

        final View vipFlag = viewGroup.findViewById(R.id.vip_flag);
        // The VIP flag stays visible until the theme has been shared, the same test selectTheme
        // uses to offer purchase instead of sharing.
        vipFlag.setVisibility(themePackage.isVip() && !ThemeShareHistory.getInstance().hasShared(themePackage.getThemeID()) ? View.VISIBLE : View.INVISIBLE);

        final View btnInfo = viewGroup.findViewById(R.id.view_info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showThemeInfo(view, position);
            }
        });
        // Info is hidden in mode 2 and when the package has no extra info, since showThemeInfo
        // returns early without it.
        btnInfo.setVisibility(mode != 2 ? (themePackage.getExtraInfo() != null ? View.VISIBLE : View.GONE) : View.GONE);
        final View removeBtn = viewGroup.findViewById(R.id.remove_btn);
        // Only mode 2 gets a click listener, so the button is both hidden and inert in other
        // modes.
        removeBtn.setVisibility(mode == 2 ? View.VISIBLE : View.INVISIBLE);
        if (mode == 2) {
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.delete_theme_tips));
                    alertDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Original themes are removed through the theme collection and others
                            // through the theme sync collection. The pager then asks to close.
                            ThemePackageModel theme = themePackages.get(position);
                            if (theme.isOriginalTheme()) {
                                SessionManager.getInstance().getThemeCollection().removeTheme(theme.getThemeID());
                            } else {
                                SessionManager.getInstance().getThemeSyncCollection().removeTheme(theme);
                            }
                            dialog.dismiss();
                            dismissAndNotify();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setButtonStyle(1);
                    alertDialogBuilder.create().show();
                }
            });
        }
        final LoadingView loadingView = (LoadingView) viewGroup.findViewById(R.id.thumbnail_loading);
        // Load theme thumbnail
        String thumbnailUrl = themePackage.getThumbUrl();
        final String thumbnailPath = FilePaths.getSnapshotPath(themePackage.getThemeID());
        // An empty thumbnail url falls back to the local snapshot path, which is also passed to
        // the loader as a separate path argument.
        if (TextUtils.isEmpty(thumbnailUrl)) {
            thumbnailUrl = thumbnailPath;
        }

        imageLoader.loadImage(thumbnail, loadingView, null, TextUtils.isEmpty(thumbnailUrl) ? thumbnailPath : thumbnailUrl, thumbnailPath, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(String path, Bitmap bitmap) {
                loadingView.stop();
                Bitmap img = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                Bitmap blurBitmap = BitmapUtils.blur(BaseApplication.getInstance().getBaseContext(), img, 4);
                ((ImageView) viewGroup.findViewById(R.id.blur_image)).setImageBitmap(blurBitmap);
                float vWidth = thumbnail.getWidth();
                float vHeight = thumbnail.getHeight();
                // Before layout the view's width and height are 0, so the thumbnail keeps its
                // layout params and only the blurred backdrop is set.
                if (vWidth <= 0 || vHeight <= 0 || img == null) {
                    return;
                }
                // Fits the view to the image's aspect ratio inside its current bounds. For a
                // 1080x1920 image (ratio 0.5625) in a 600x800 view (ratio 0.75) the view is
                // relatively wider, so width becomes 800*0.5625 = 450 and height stays 800; a
                // relatively narrower view keeps its width and gets width/ratio as height.
                float bRatio = img.getWidth() / (float) img.getHeight();
                float vRatio = vWidth / vHeight;
                if (vRatio > bRatio) {
                    vWidth = vHeight * bRatio;
                } else {
                    vHeight = vWidth / bRatio;
                }
                ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams((int) vWidth, (int) vHeight);
                } else {
                    lp.width = (int) vWidth;
                    lp.height = (int) vHeight;
                }
                thumbnail.setLayoutParams(lp);
            }
        }, true);
        thumbnail.setOnTouchListener(new ClickSlopListener(new Runnable() {
            @Override
            public void run() {
                dismissAndNotify();
            }
        }));
        // The applied theme's page offers edit and cancel-apply; every other page offers edit on
        // the left and apply. Reset stays hidden in both cases.
        if (ThemeManager.getAppliedThemeId().equals(themeId)) {
            btnResetPWD.setVisibility(View.INVISIBLE);
            btnCancelApply.setVisibility(View.VISIBLE);
            btnDiyCenter.setVisibility(View.VISIBLE);
            btnDiyLeft.setVisibility(View.INVISIBLE);
            btnApplyCenter.setVisibility(View.INVISIBLE);
        } else {
            btnResetPWD.setVisibility(View.INVISIBLE);
            btnCancelApply.setVisibility(View.INVISIBLE);
            btnDiyCenter.setVisibility(View.INVISIBLE);
            btnDiyLeft.setVisibility(View.VISIBLE);
            btnApplyCenter.setVisibility(View.VISIBLE);
        }
        return viewGroup;
    }

    /**
     * Returns a pager position, which counts ad pages; map it with AdHelper.getAdSlot before
     * indexing themePackages, as the deferred runnables do.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Ignored while isApplying, so a stray page tap cannot close the pager during the apply
     * dialog; otherwise progress is hidden and touches restored before the host is asked to close
     * this fragment.
     */
    public final void dismissAndNotify() {
        if (!isApplying) {
            hideProgress();
            if (listener != null) {
                listener.onRequestClose(this);
            }
        }
    }

    /**
     * Builds the pager, its adapter and start page, the page-change listener, the share helper,
     * the unlocked ids, the optional game icon and the reward-video switch. Buttons read
     * unlockedThemeIds and rewardVideoEnabled at tap time, so filling them after the adapter is
     * attached still takes effect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_view_pager, container, false);
        viewPager = (ScrollableViewPager) view.findViewById(R.id.my_viewpager);
        downloadProgress = (ProgressView) view.findViewById(R.id.theme_download_progress);

        setupPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Layout types from AdHelper for the selected page and the page before it, plus the
            // selected position, recorded on each selection and read while scrolling.
            int currentType;
            int previousType;
            int selectedPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With the previous page of type 1 and the selected one of type 2, scrolling jumps
                // two pages forward; with both of type 2 it jumps two back. Before any selection
                // both types are 0 and nothing moves.
                if (previousType == 1 && currentType == 2) {
                    viewPager.setCurrentItem(selectedPosition + 2);
                } else if (previousType == 2 && currentType == 2) {
                    viewPager.setCurrentItem(selectedPosition - 2);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentType = AdHelper.getAdLayoutId(position, themePackages.size(), adItems.size());
                previousType = AdHelper.getAdLayoutId(position - 1, themePackages.size(), adItems.size());
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupLoadHelper();
        unlockedThemeIds.addAll(ThemeManager.getInstance().getUnlockedThemeIds());
        gameIcon = (ImageView) view.findViewById(R.id.iv_game);
        // The animation exists only when the game switch is on; onResume starts it, onPause stops
        // it and onDestroy detaches its callback.
        if (ConfigManager.getInstance().isGameEnable()) {
            gameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_game_list);
            gameIcon.setImageDrawable(gameAnimation);
            gameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseApplication.getInstance().createAdManager().openGame(getActivity());
                }
            });
        } else {
            gameIcon.setVisibility(View.GONE);
        }
        rewardVideoEnabled = ConfigManager.getInstance().isAdRewardVideoEnable();

        return view;
    }

    /**
     * Page count and the kind of each page come from AdHelper using the theme and ad counts. Each
     * page's view is its own key object, which is why isViewFromObject compares the view with the
     * key.
     */
    public final void setupPagerAdapter() {
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return AdHelper.getSpanSize(themePackages.size(), adItems.size());
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0.equals(arg1);
            }

            // Theme pages carry their package as tag. A page whose theme is the applied one now,
            // or was before the last apply or reset, returns POSITION_NONE so notifyDataSetChanged
            // destroys and rebuilds it with the right buttons; ad pages and all other theme pages
            // keep their views.
            @Override
            public int getItemPosition(Object object) {
                Object tag = ((View) object).getTag();
                if (tag != null && tag instanceof ThemePackageModel) {
                    ThemePackageModel aPackage = (ThemePackageModel) tag;
                    final String tagThemeId = aPackage.getThemeID();
                    final String diyTheme = ThemeManager.getAppliedThemeId();
                    if (diyTheme.equals(tagThemeId) || appliedThemeId.equals(tagThemeId))
                        return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                AdHelper.getAdLayoutId(position, themePackages.size(), adItems.size());
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                // Layout id 0 is a theme page, mapped to a theme index with getAdSlot and tagged
                // with its package for getItemPosition; id 1 is an ad page mapped to an ad index
                // with getAdPosition. Any other id leaves the view null, so nothing is added and
                // null is returned.
                int layoutId = AdHelper.getAdLayoutId(position, themePackages.size(), adItems.size());
                if (layoutId == 0) {
                    view = createThemeView(container, AdHelper.getAdSlot(position, themePackages.size(), adItems.size()));
                    view.setTag(themePackages.get(AdHelper.getAdSlot(position, themePackages.size(), adItems.size())));
                } else if (layoutId == 1) {
                    view = createAdView(container, AdHelper.getAdPosition(position, themePackages.size(), adItems.size()));
                } else if (layoutId == 1) {
                    view = createAdView(container, AdHelper.getAdPosition(position, themePackages.size(), adItems.size()));
                }
                // A tap on the page itself, outside children that take their own clicks, asks to
                // close the pager through dismissAndNotify.
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAndNotify();
                        }
                    });
                    container.addView(view);
                }
                return view;
            }
        };
        viewPager.setAdapter(adapter);
    }

    /**
     * Share helper used by the share dialog and by option 2 of the apply dialog. Its listener
     * tells the host a share is starting or has ended, and shows a non-empty message as a short
     * toast.
     */
    public final void setupLoadHelper() {
        loadHelper = new WeChatShare(getContext());
        loadHelper.setListener(new WeChatShare.ShareListener() {
            @Override
            public void onBeforeShare() {
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onLaunch() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onMessage(String text) {
                if (listener != null) {
                    listener.onDismissed();
                }
                if (!TextUtils.isEmpty(text)) {
                    ToastHelper.getInstance().showToast(getContext(), text, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Ready means ThemeManager can load the theme and it has a stage model; the download task then
     * skips both downloading and installing and goes straight to fonts.
     */
    public final boolean isThemeReady(ThemePackageModel theme) {
        final ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(theme.getThemeID());
        return themeModel != null && themeModel.getStageModel() != null;
    }

    /**
     * Edit path for theme index position: diy=true makes a successful download task end in
     * applyThemeIfReady, which opens the editor.
     */
    public final void unlockThemeAt(int position) {
        applyOrDownload(themePackages.get(position), true);
    }

    /**
     * Requests a reward ad for themeId. On failure the unlock dialog offers to show it; on reward
     * or on close the id is unlocked in memory and in ThemeManager and pendingAction runs once.
     */
    public final void loadAd(final String themeId) {
        if (rewardAd == null) {
            rewardAd = BaseApplication.getInstance().createAdManager().createRewardAd(getActivity(), new AdManager.RewardAdListener() {
                @Override
                public void onAdFailed() {
                    showUnlockDialog();
                }

                @Override
                public void onRewardEarned() {
                    unlockedThemeIds.add(themeId);
                    ThemeManager.getInstance().addUnlockedId(themeId);
                    // The action is cleared after it runs, so when both onRewardEarned and
                    // onAdClose fire for one ad, the second only adds the id again.
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }

                @Override
                public void onAdClose() {
                    unlockedThemeIds.add(themeId);
                    ThemeManager.getInstance().addUnlockedId(themeId);
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }
            });
        }
        rewardAd.loadAd();
    }

    /**
     * A package whose extra info asks for a minVersion above 5 gets the upgrade dialog and nothing
     * is downloaded; any other package starts the download task, told whether the theme is already
     * installed.
     */
    public final void applyOrDownload(ThemePackageModel themePackage, boolean diy) {
        if (themePackage.getExtraInfo() != null &&
                (themePackage.getExtraInfo().minVersion > 5)) {
            Log.v("ThemeViewPagerFragment", "theme version is larger than app version, forceUpgrade");
            showUpgradeDialog();
        } else {
            startDownload(themePackage, isThemeReady(themePackage), diy);
        }
    }

    /**
     * Falls back to the application context when detached, because the task needs a Context for
     * connectivity, toasts and the font dialog. The constructor takes its runnables in the order
     * cancel, fail, success, and only success continues into applyOrLoad.
     */
    public final void startDownload(final ThemePackageModel themePackage, final boolean themeReady, final boolean diy) {
        Context context = getActivity();
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        downloader = new ThemeDownloadTask(context, themePackage, themeReady,
                new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        hideProgressOnCancelled();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        applyOrLoad(themePackage, diy);
                    }
                });
        downloader.start();
        // Progress appears after start, which returns once the typeface list update is pending;
        // showProgress also blocks touches on the window until hideProgress.
        showProgress();
    }

    /**
     * Returns true only when a task was running and has been cancelled; the toast needs the
     * fragment attached, since it reads its string through getActivity.
     */
    public boolean cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
            ToastHelper.getInstance().showToast(getActivity(), getActivity().getString(R.string.already_cancel_download), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    public final void hideProgressDialog() {
        hideProgress();
    }

    public final void hideProgressOnCancelled() {
        hideProgress();
    }

    /**
     * Success path of the download task: hide the progress first, then either open the editor
     * (diy) or load the stage for the apply dialog.
     */
    public final void applyOrLoad(ThemePackageModel theme, final boolean diy) {
        hideProgress();
        if (diy) {
            applyThemeIfReady(theme);
        } else {
            loadThemeStage(theme);
        }
    }

    public final void loadThemeAt(int position) {
        loadThemeStage(themePackages.get(position));
    }

    /**
     * Needs a non-null package with a non-empty id that ThemeManager can load; otherwise nothing
     * happens. On success the editor starts, an edit event is reported and the pager asks to
     * close, unless isApplying is set.
     */
    public final void applyThemeIfReady(ThemePackageModel theme) {
        if (theme != null &&
                !TextUtils.isEmpty(theme.getThemeID()) &&
                ThemeManager.getInstance().loadThemeById(theme.getThemeID()) != null) {
            DiyLauncher.startDiy(getActivity(), 1, theme.getThemeID(), theme, true);
            ThemeEventReporter.getInstance().reportEdit(getActivity(), theme.getThemeID());
            dismissAndNotify();
        }
    }

    /**
     * Result for the host describing an applied and unmodified theme; putting the package itself
     * as an extra means ThemePackageModel must be Serializable or Parcelable.
     */
    public final void sendResultIntent(ThemePackageModel theme) {
        Intent intent = new Intent();
        intent.putExtra("KEY_THEME_PACKAGE_MODEL", theme);
        intent.putExtra("KEY_THEME_ID", theme.getThemeID());
        intent.putExtra("KEY_SERVER_ID", theme.getServerID());
        intent.putExtra("KEY_THEME_APPLIED", true);
        intent.putExtra("KEY_THEME_MODIFIED", false);
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    /**
     * The window and progress view are touched only while attached, but downloader is cleared
     * either way, so a later cancelDownload finds nothing to cancel.
     */
    public final void hideProgress() {
        if (getActivity() != null && isAdded()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            downloadProgress.setVisibility(View.INVISIBLE);
            downloadProgress.reset();
        }
        downloader = null;
    }

    /**
     * Only an activity implementing ThemeFragmentListener becomes the listener; with any other
     * host each listener call is skipped by its null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ThemeFragmentListener) {
            listener = (ThemeFragmentListener) activity;
        }
    }

    /**
     * Cancels pending share requests and detaches the animation's callback, so the drawable no
     * longer refers back to the game icon view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadHelper != null) {
            loadHelper.cancelRequests();
        }
        gameIcon.setImageDrawable(null);
        if (gameAnimation != null) {
            gameAnimation.setCallback(null);
            gameAnimation = null;
        }
    }

    /**
     * Unsubscribes an active stage load, so ApplyOptionsCallback is not called after detach, and
     * drops the host listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameAnimation != null) {
            gameAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameAnimation != null) {
            gameAnimation.start();
        }
    }

    /**
     * Read once in onCreateView; calling it afterwards does not move the pager.
     */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    /**
     * Renders the theme's stage into a bitmap and passes it to BitmapUtils.saveBitmap, whose
     * Boolean picks the success or failure toast. No scheduler is given, so the render and save
     * run on the subscribing thread, which is the main thread when called from the option
     * listeners, after doOnSubscribe has shown the loading dialog.
     */
    public final void setDesktopWallpaper(final String themeId) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                BitmapLoader bitmapLoader = new BitmapLoader(FilePaths.getThemeDir(themeId));
                ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(themeId);
                StageModel stageModel = null;
                if (themeModel != null) {
                    stageModel = themeModel.getStageModel();
                }
                Bitmap bitmap = Stage.renderElementsBitmap(getContext(), stageModel, bitmapLoader);
                Boolean result = BitmapUtils.saveBitmap(bitmap);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (isAdded()) {
                    loadingDialog = new LoadingDialog2(getContext());
                    loadingDialog.show();
                }
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                // The loading dialog was created in doOnSubscribe under the same isAdded check, so
                // it exists here whenever the fragment is still attached.
                if (isAdded()) {
                    loadingDialog.dismiss();
                    if (success) {
                        showMessage(R.string.set_desktop_wallpaper_succeed);
                    } else {
                        showMessage(R.string.set_desktop_wallpaper_fail);
                    }
                }
            }
        });
    }

    /**
     * Share tap for theme index position: an unshared VIP theme opens the purchase hint instead;
     * otherwise the theme's recent-share record is removed before the share dialog opens.
     */
    public void selectTheme(int position) {
        ThemePackageModel model = themePackages.get(position);
        if (model.isVip() && !ThemeShareHistory.getInstance().hasShared(model.getThemeID())) {
            showPurchase(model);
        } else {
            ThemeShareHistory.getInstance().removeRecentShare(model.getThemeID());
            showApplyDialog(model);
        }
    }

    /**
     * One ThemeShareDialog is created on first use with loadHelper as its callback and reused;
     * each call only updates its theme, the upload button (shown in mode 2) and the send-theme
     * button.
     */
    public final void showApplyDialog(ThemePackageModel themePackage) {
        if (isAdded() && getActivity() != null) {
            if (wallpaperDialog == null) {
                wallpaperDialog = new ThemeShareDialog(getActivity());
                wallpaperDialog.setCallback(loadHelper);
            }
            wallpaperDialog.setThemePackage(themePackage);
            if (mode == 2) {
                wallpaperDialog.showUploadButton();
            } else {
                wallpaperDialog.hideUploadButton();
            }
            wallpaperDialog.setSendThemeVisible(true);
            wallpaperDialog.show();
        }
    }

    /**
     * Reached only from the unlock dialog, which is shown from the reward ad listener, so rewardAd
     * already exists.
     */
    public final void showRewardAd() {
        rewardAd.show();
    }

    /**
     * Shown when a reward ad fails to load: the unlock button cancels the dialog and shows the
     * reward ad, the close button only cancels it. The window is sized to 324 by 245 dp.
     */
    public final void showUnlockDialog() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tt_video_ad, null);
        final Dialog dialog = new Dialog(getContext(), R.style.appDialog);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.iv_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                showRewardAd();
            }
        });
        TextView tvTip = (TextView) contentView.findViewById(R.id.tv_tip);
        tvTip.setText("看一段广告永久解锁该主题");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_tt_video_dialog);
        window.setLayout(ScreenUtils.dpToPx(324f), ScreenUtils.dpToPx(245f));
        dialog.show();
    }

    /**
     * Popup with author and title rows, each hidden when empty, the package size and whether the
     * theme's typefaces are already available; it returns early for a package without extra info.
     */
    public final void showThemeInfo(View invoker, int position) {
        ThemePackageModel theme = themePackages.get(position);
        ThemeExtraInfo extraInfo = theme.getExtraInfo();
        if (extraInfo == null) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.theme_info_popup, null);
        View authorContainer = view.findViewById(R.id.author_container);
        if (TextUtils.isEmpty(extraInfo.author)) {
            authorContainer.setVisibility(View.GONE);
        } else {
            authorContainer.setVisibility(View.VISIBLE);
            ((TextView) authorContainer.findViewById(R.id.author)).setText(extraInfo.author);
        }
        View titleContainer = view.findViewById(R.id.title_container);
        if (TextUtils.isEmpty(extraInfo.title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            ((TextView) titleContainer.findViewById(R.id.title)).setText(extraInfo.title);
        }
        // The size is in bytes and shown as MB with two decimals in the default locale: 3,145,728
        // bytes gives 3.00MB.
        float size = theme.getSize() / 1024f / 1024f;
        ((TextView) view.findViewById(R.id.theme_size)).setText(String.format("%.2fMB", size));
        TypefaceManager manager = TypefaceManager.getInstance(getActivity());
        ((TextView) view.findViewById(R.id.theme_typeface)).setText(manager.areAvailable(extraInfo.typefaceIds) ? R.string.noneed_download_typeface :
                R.string.need_download_typeface);

        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored to the window's top right, 20 dp in from the right edge and 40 dp plus the
        // status bar height down from the top.
        window.showAtLocation(invoker, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dpToPx(20f), ScreenUtils.dpToPx(40f) + ScreenUtils.getStatusBarHeight());
    }

    /**
     * The progress text is hidden and the cancel button closes the dialog.
     */
    public final void showUpgradeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.package_upgrade_dialog, null);
        dialog.setContentView(root);
        View cancel = root.findViewById(R.id.cancel);
        root.findViewById(R.id.confirm);
        TextView progress = (TextView) root.findViewById(R.id.progress);
        root.findViewById(R.id.action_container);
        progress.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public final void showPurchase(ThemePackageModel theme) {
        VipThemeHintDialog dialog = new VipThemeHintDialog(getActivity(), theme);
        dialog.show();
    }

    /**
     * Blocks touches on the whole activity window until hideProgress clears the flag, so no other
     * page action can start while a download runs.
     */
    public final void showProgress() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.reset();
        }
    }

    public final void showMessage(int msgId) {
        ToastHelper.getInstance().showResToast(getContext(), msgId, Toast.LENGTH_SHORT);
    }

    /**
     * State machine that prepares one theme: refresh the typeface list, estimate font bytes,
     * download the zip unless the theme is installed or its file exists, install it, fetch missing
     * fonts, then run the success callback if the theme loaded or the fail callback otherwise.
     * Steps that wait return true to leave runStateMachine, and their callbacks set the next state
     * and call it again.
     */
    public class ThemeDownloadTask {
        public Context context;
        public ThemePackageModel themePackage;
        public FileDownloader.DownloadController themeDownload;
        public FileDownloader.DownloadController fontDownload;
        public TypefaceManager typefaceManager;
        public Runnable failCallback;
        public Runnable successCallback;
        public Runnable cancelCallback;
        /**
         * Current step, 0 to 12 as labelled in runStateMachine; 12 ends the loop.
         */
        public int state;
        /**
         * Set by cancel; the download, typeface-list and font callbacks test it so a cancelled
         * task stops advancing.
         */
        public boolean cancelled = false;
        /**
         * Set when the font dialog is cancelled; it stops the font chain, yet the task still
         * finishes with hasFonts set, so the theme is used without the missing fonts.
         */
        public boolean dialogCancelled = false;
        /**
         * Estimated font bytes added to the theme file size when computing download percent; 0
         * when the estimate exceeds the network limit.
         */
        public int totalBytes;
        /**
         * Set once prepareFonts can load the installed theme; finishDownload uses it to choose
         * success over failure.
         */
        public boolean hasFonts = false;
        /**
         * Read in start; picks a 3 MB limit on Wi-Fi or 500 KB otherwise for font size checks.
         */
        public boolean onWifi;
        /**
         * Font being requested, kept so cancel and the font dialog can stop its loading.
         */
        public int currentTypeface;
        // The theme is already installed, so downloading is skipped
        public boolean themeReady;

        public TypefaceDownloadDialog fontDialog;

        public ThemeDownloadTask(Context context, ThemePackageModel themePackage, boolean themeReady, Runnable cancelCallback, Runnable failCallback, Runnable successCallback) {
            this.context = context;
            this.themePackage = themePackage;
            this.cancelCallback = cancelCallback;
            this.failCallback = failCallback;
            this.successCallback = successCallback;
            this.themeReady = themeReady;
            typefaceManager = TypefaceManager.getInstance(context);
        }

        /**
         * Marks the task cancelled, stops the theme download or the current font load, closes the
         * font dialog and then runs the cancel callback.
         */
        public void cancel() {
            cancelled = true;
            if (themeDownload != null) {
                themeDownload.cancel();
                themeDownload = null;
            }
            if (fontDownload != null) {
                typefaceManager.cancelLoading(currentTypeface);
                fontDownload = null;
            }
            if (fontDialog != null) {
                // dismiss, not cancel, so the dialog's cancel listener does not drive the machine
                // on to FINISH_DOWNLOAD.
                fontDialog.dismissDialog();
            }
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        }

        /**
         * Loops over synchronous states until one returns true, meaning it now waits for a
         * callback, or FINISH_DOWNLOAD sets state 12. A fresh install goes 0, then after the list
         * update 1 and 2, then after the zip download 3, 5, 6 and 8, then 9 directly or after the
         * font chain, then 11 and 12; an installed theme goes from 2 straight to 8.
         */
        public final void runStateMachine() {
            while (true) {
                boolean shouldBreak = false;
                switch (state) {
                    case 0: // LOAD_TYPEFACES
                    {
                        // The list update is asynchronous; its callback resumes at COMPUTE_SIZE
                        // unless the task was cancelled, and this loop exits now.
                        typefaceManager.updateList(new TypefaceManager.UpdateListener() {
                            @Override
                            public void onUpdated() {
                                if (!cancelled) {
                                    state = 1;
                                    runStateMachine();
                                }
                            }
                        });
                        shouldBreak = true;
                    }
                    break;
                    case 1: // COMPUTE_SIZE
                        shouldBreak = computeSize();
                        break;
                    case 2: // DOWNLOAD_THEME
                        shouldBreak = downloadTheme();
                        break;
                    case 3: // DOWNLOADED
                        Logger.info("downloadsuccess");
                        if (themeReady)
                            state = 6;
                        else
                            state = 5;
                        break;
                    case 4: // FAIL_THEME_DOWNLOAD
                        shouldBreak = failThemeDownload();
                        break;
                    case 5: // INSTALL_THEME
                        shouldBreak = installTheme();
                        break;
                    case 6: // INSTALLED
                        shouldBreak = onInstalled();
                        break;
                    case 7: // FAIL_INSTALL
                        shouldBreak = failInstall();
                        break;
                    case 8: // PREPARE_FONTS
                        shouldBreak = prepareFonts();
                        break;
                    case 9: // FONTS_READY
                        shouldBreak = onFontsReady();
                        break;
                    case 10: // FAIL_DOWNLOAD_FONT
                        shouldBreak = failFontDownload();
                        break;
                    case 11: // FINISH_DOWNLOAD
                        finishDownload();
                        state = 12;
                        break;
                }
                if (shouldBreak || state == 12) {
                    break;
                }
            }
        }

        public final boolean themeFileExists(String themeId) {
            return new File(FilePaths.getThemePackagePath(themeId)).exists();
        }

        public final void reportDownloadEvent(String themeId) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("theme_id", themeId);
            MobclickAgent.onEvent(context, "theme_download", map);
        }

        /**
         * Sums TypefaceManager sizes of the ids not yet available and appends those ids to
         * fontList when one is given; null typefaces give 0. For ids 3 and 7 where only 7 is
         * missing with size 200000, it returns 200000 and fontList gains 7.
         */
        public final int collectMissingFonts(int[] typefaces, ArrayList<Integer> fontList) {
            if (typefaces == null) {
                return 0;
            }
            int result = 0;
            for (int id : typefaces) {
                if (!typefaceManager.isAvailable(id)) {
                    if (fontList != null) {
                        fontList.add(Integer.valueOf(id));
                    }
                    result += typefaceManager.getSize(id);
                }
            }
            return result;
        }

        /**
         * Returns false after moving to a synchronous next state, or true when the zip request is
         * in flight; its callbacks resume at DOWNLOADED on success or FAIL_THEME_DOWNLOAD on
         * error.
         */
        public final boolean downloadTheme() {
            if (themeReady) {
                state = 8;//prepareFonts
                return false;
            }
            // A package file already at the theme's path skips the network request and goes on to
            // install.
            if (themeFileExists(themePackage.getThemeID())) {
                state = 3;
                return false;
            }
            reportDownloadEvent(themePackage.getThemeID());
            themeDownload = ApiRequests.downloadThemeZip(themePackage.getThemeID(), themePackage.getDownloadUrl(), new NoSpaceErrorHandler<Void>(context) {

                @Override
                public void onSuccess(Void response) {
                    if (!cancelled) {
                        state = 3;
                        runStateMachine();
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    Logger.error(error.getMessage());
                    super.onError(error);
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        map.put("device_model", Build.MODEL);
                        map.put("system_version", Build.VERSION.RELEASE);
                        map.put("network_error", error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventReporter.reportEvent("download_theme_error", map);
                    if (!cancelled) {
                        state = 4;
                        runStateMachine();
                    }
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    if (!cancelled) {
                        // Percent of theme bytes over theme bytes plus estimated font bytes, so
                        // the bar stays short of 100 when fonts follow: 4 MB done of a 4 MB file
                        // with 1 MB of fonts gives 400/5 = 80.
                        int progress = (int) ((downloadedSize) * 100f / (fileSize + totalBytes));
                        setDownloadPercent(progress);
                    }
                }
            });
            return true;
        }

        /**
         * Finishes at once when the theme cannot be loaded, leaving hasFonts false so the fail
         * callback runs. Otherwise hasFonts is set and the stage's typeface ids are split into
         * missing ones with their total size; with none missing it goes to FONTS_READY, else the
         * font chain starts and true is returned.
         */
        public final boolean prepareFonts() {
            final ThemeModel theme = ThemeManager.getInstance().loadThemeById(themePackage.getThemeID());
            if (theme == null) {
                state = 11; // FINISH_DOWNLOAD
                return false;
            }
            hasFonts = true;
            Set<Integer> typefaceIds = theme.getStageModel().getTypefaceIdsSet();
            if (typefaceIds == null || typefaceIds.isEmpty()) {
                state = 9; // FONTS_READY
                return false;
            }
            ArrayList<Integer> totalList = new ArrayList<>();
            final ArrayList<Integer> missingList = new ArrayList<>();
            totalList.addAll(typefaceIds);
            boolean allLoaded = true;
            int totalFontSize = 0;
            for (int i = 0; i < totalList.size(); i++) {
                final int typefaceId = totalList.get(i);
                if (!typefaceManager.isAvailable(typefaceId)) {
                    allLoaded = false;
                    totalFontSize += typefaceManager.getSize(typefaceId);
                    missingList.add(typefaceId);
                }
            }
            if (allLoaded) {
                state = 9; // FONTS_READY
                return false;
            }

            // Large font downloads ask the user first
            if (totalFontSize > (onWifi ? 3 * 1024 * 1024 : 500 * 1024)) {
                // Off Wi-Fi the limit is 512,000 bytes, so 600 KB of missing fonts opens the
                // dialog while 400 KB downloads straight away; on Wi-Fi the limit is 3,145,728
                // bytes. The main bar is filled because progress now shows in the dialog.
                setDownloadPercent(100);
                fontDialog = new TypefaceDownloadDialog(context);
                // Cancelling the dialog, by its close button or the confirm step's cancel, stops
                // the current font and jumps to FINISH_DOWNLOAD; hasFonts is already set, so the
                // success callback still runs.
                fontDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogCancelled = true;
                        if (fontDownload != null) {
                            typefaceManager.cancelLoading(currentTypeface);
                            fontDownload = null;
                        }
                        state = 11; // FINISH_DOWNLOAD
                        runStateMachine();
                    }
                });
                fontDialog.showDialog();
                final int fontSize = totalFontSize;
                // The hint is formatted with the size in MB as a float. Cancel cancels the dialog,
                // which fires the listener above; confirm switches the dialog to progress at 0 and
                // starts the chain.
                fontDialog.showConfirm(String.format(context.getString(R.string.download_font_tips), fontSize / 1024f / 1024f), new Runnable() {
                    @Override
                    public void run() {
                        if (fontDialog != null) {
                            fontDialog.cancelDialog();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (fontDialog != null) {
                            fontDialog.updateProgress(0);
                        }
                        postFontDownload(fontSize, missingList);
                    }
                });
            } else {
                // Below the limit fontDialog stays null, so font progress goes to the main bar.
                postFontDownload(totalFontSize, missingList);
            }
            return true;
        }

        public final boolean onFontsReady() {
            state = 11; // FINISH_DOWNLOAD
            return false;
        }

        /**
         * A font failure still finishes with hasFonts set, so after the toast the theme is applied
         * or edited without that font.
         */
        public final boolean failFontDownload() {
            state = 11; // FINISH_DOWNLOAD
            ToastHelper.getInstance().showToast(context, context.getString(R.string.font_download_fail_tips), Toast.LENGTH_SHORT);
            return false;
        }

        /**
         * Posting to the main handler starts the chain only after the current runStateMachine call
         * has returned true and left its loop, beginning at index 0 with no bytes done.
         */
        public final void postFontDownload(final int totalSize, final ArrayList<Integer> fonts) {
            BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    downloadFontAt(totalSize, 0, fonts, 0);
                }
            });
        }

        /**
         * Downloads fonts one at a time: each onLoaded adds that font's size to totalProgress and
         * recurses with index + 1, and past the last index the machine moves to FONTS_READY. A
         * failure jumps to FAIL_DOWNLOAD_FONT, and both routes stop once the task or the dialog is
         * cancelled.
         */
        public final void downloadFontAt(final int totalSize, final int totalProgress, final ArrayList<Integer> fonts, final int index) {
            if (index >= fonts.size()) {
                state = 9; // FONTS_READY
                runStateMachine();
                return;
            }
            final int typefaceId = fonts.get(index);
            fontDownload = typefaceManager.requestFont(typefaceId, new TypefaceManager.TypefaceCallback() {

                @Override
                public void onLoaded(int id) {
                    if (!cancelled && !dialogCancelled) {
                        int progress = totalProgress + typefaceManager.getSize(id);
                        downloadFontAt(totalSize, progress, fonts, index + 1);
                    }
                }

                @Override
                public void onProgress(int id, int progress) {
                    if (!cancelled && !dialogCancelled) {
                        int currentProgress = typefaceManager.getSize(id);
                        currentProgress = totalProgress + currentProgress * progress / 100;
                        // Scales one font's percent into the whole: with totalSize 1000, 400 bytes
                        // done and a 600-byte font at 50, it shows (400 + 300) * 100 / 1000 = 70;
                        // a totalSize of 0 shows 50.
                        int iProgress = totalSize == 0 ? 50 : currentProgress * 100 / totalSize;
                        if (fontDialog != null) {
                            fontDialog.updateProgress(iProgress);
                        } else {
                            setDownloadPercent(iProgress);
                        }
                    }
                }

                @Override
                public void onFailed(int id) {
                    if (!cancelled && !dialogCancelled) {
                        state = 10; // FAIL_DOWNLOAD_FONT
                        runStateMachine();
                    }
                }
            });
            currentTypeface = typefaceId;
            // When requestFont returns null without a callback (a font it can't fetch), the chain
            // moves to the next font through a post; a font already on disk was answered above.
            if (fontDownload == null && !typefaceManager.isAvailable(typefaceId)) {
                BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadFontAt(totalSize, totalProgress, fonts, index + 1);
                    }
                });
            }
        }

        /**
         * Installs synchronously through ThemeInstaller, and its result alone picks INSTALLED or
         * FAIL_INSTALL.
         */
        public final boolean installTheme() {
            if (ThemeInstaller.installTheme(themePackage, null, 2)) {
                state = 6; // INSTALLED
            } else {
                state = 7; // FAIL_INSTALL
            }
            return false;
        }

        public final boolean onInstalled() {
            state = 8;//prepareFonts
            return false;
        }

        /**
         * Estimates extra font bytes for the progress bar: missing fonts listed in extra info, or
         * 10% of the package size without extra info. An estimate above the network limit counts
         * as 0. A 2,000,000-byte package without extra info gives 200,000, under the 512,000 limit
         * off Wi-Fi, and the bar is set to 20 before the download.
         */
        public final boolean computeSize() {
            int totalSize = 0;
            if (themePackage.getExtraInfo() != null) {
                totalSize = collectMissingFonts(themePackage.getExtraInfo().typefaceIds, null);
            } else {
                totalSize = (int) (themePackage.getSize() * 0.1f);
            }
            themePackage.getSize();
            boolean allow = onWifi ? totalSize <= 1024 * 1024 * 3 : totalSize <= 1024 * 500;
            if (!allow) {
                totalSize = 0;
            }
            setDownloadPercent(20);
            totalBytes = totalSize;
            state = 2;
            return false;
        }

        public final boolean failThemeDownload() {
            state = 11; // FINISH_DOWNLOAD
            ToastHelper.getInstance().showToast(context, context.getString(R.string.theme_download_fail), Toast.LENGTH_LONG);
            return false;
        }

        public final boolean failInstall() {
            state = 11; // FINISH_DOWNLOAD
            ToastHelper.getInstance().showToast(context, context.getString(R.string.theme_install_fail), Toast.LENGTH_LONG);
            return false;
        }

        /**
         * Closes any font dialog and picks the callback by hasFonts: success once prepareFonts
         * loaded the theme, failure after a download or install error or an unloadable theme. Both
         * runnables passed by startDownload end in hideProgress.
         */
        public final void finishDownload() {
            if (fontDialog != null) {
                fontDialog.dismissDialog();
            }
            if (hasFonts) {
                setDownloadPercent(100);
            }
            if (hasFonts) {
                if (successCallback != null) {
                    successCallback.run();
                }
            } else {
                if (failCallback != null) {
                    failCallback.run();
                }
            }
            if (fontDialog != null) {
                fontDialog.dismissDialog();
            }
        }

        /**
         * Reads the Wi-Fi state once for the size limits, then enters the machine at
         * LOAD_TYPEFACES.
         */
        public void start() {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            onWifi = networkInfo.isConnectedOrConnecting();

            state = 0;
            runStateMachine();
        }
    }

    /**
     * Two-phase dialog: showConfirm shows a hint with cancel and confirm actions, then
     * updateProgress hides them and shows a percent or, at 100, the completion view. Outside
     * touches don't cancel it; the close button cancels, which fires the listener given to
     * setCancelListener.
     */
    public class TypefaceDownloadDialog {
        public Dialog dialog;
        public TextView progressText;
        public View actionContainer;
        public View cancelButton;
        public TextView confirmButton;
        public TextView hintText;
        public View closeButton;
        public View completeView;
        public int minProgress;
        public int maxProgress;

        public TypefaceDownloadDialog(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(context).inflate(R.layout.theme_typefaces_download_dialog, null);
            dialog.setContentView(view);
            // Width is the smaller of the screen width minus 30 px and the common popup width.
            dialog.getWindow().setLayout(Math.min(ScreenUtils.getScreenWidth() - 30, context.getResources().getDimensionPixelSize(R.dimen.common_popup_width)),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            progressText = (TextView) view.findViewById(R.id.typeface_progress);
            actionContainer = view.findViewById(R.id.action_container);
            hintText = (TextView) view.findViewById(R.id.hint_message);
            cancelButton = view.findViewById(R.id.cancel);
            confirmButton = (TextView) view.findViewById(R.id.confirm);
            closeButton = view.findViewById(R.id.close);
            completeView = view.findViewById(R.id.download_complete);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelDialog();
                }
            });
            setRange(0, 100);
        }

        public void cancelDialog() {
            dialog.cancel();
        }

        public void dismissDialog() {
            dialog.dismiss();
        }

        public void setCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
        }

        public void setRange(int minProgress, int maxProgress) {
            this.minProgress = minProgress;
            this.maxProgress = maxProgress;
        }

        public void showDialog() {
            dialog.show();
        }

        public void showConfirm(String hint, final Runnable cancel, final Runnable confirm) {
            actionContainer.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            completeView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            hintText.setText(hint);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel != null) {
                        cancel.run();
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirm != null) {
                        confirm.run();
                    }
                }
            });
        }

        public void updateProgress(int progress) {
            closeButton.setVisibility(View.VISIBLE);
            actionContainer.setVisibility(View.INVISIBLE);
            // With the default 0 to 100 range the input passes through unchanged; with 20 to 80,
            // an input of 25 becomes 25 * 60 / 100 + 20 = 35 and 100 becomes 80, which stays below
            // the 100 that shows the completion view.
            progress = progress * (maxProgress - minProgress) / 100 + minProgress;
            if (progress >= 100) {
                progressText.setVisibility(View.INVISIBLE);
                completeView.setVisibility(View.VISIBLE);
            } else {
                progressText.setVisibility(View.VISIBLE);
                completeView.setVisibility(View.INVISIBLE);
                progressText.setText(progress + "%");
            }

        }
    }

}
