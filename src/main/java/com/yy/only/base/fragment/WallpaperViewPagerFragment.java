/*
 * Shows a full-screen, swipeable preview of wallpapers mixed with ad pages, and lets the user
 * download, apply, open in the DIY editor, share or delete the wallpaper on each page. Pager
 * positions are mapped to wallpaper or ad indices through AdHelper, and createWallpaperView builds
 * each wallpaper page with buttons whose visibility depends on whether its id is the applied
 * wallpaper. Apply and DIY clicks may first need a rewarded-ad unlock; they then create a
 * WallpaperApplier that downloads the large image with a progress view and either starts the DIY
 * editor or sets the wallpaper and offers an apply menu. The busy flag, the applier field and
 * currentThemeId are shared state: busy stops the preview from closing mid-apply, applier lets
 * cancelDownload stop a download, and currentThemeId marks the previously applied page so
 * notifyDataSetChanged rebuilds it. Results go back to the host activity through
 * WallpaperActionListener.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.view.FitScaleImageView;
import com.yy.only.base.view.LoadingView;
import com.yy.only.base.view.ProgressView;
import com.yy.only.base.view.ScrollableViewPager;
import com.yy.only.diy.WallpaperExtraInfo;
import com.yy.only.diy.model.WallpaperModel;

import ads.adapter.AdHelper;
import app.install.ThemeManager;
import app.install.ToastHelper;
import app.remote.api.ApiRequests;
import app.report.EventReporter;
import app.session.manager.SessionManager;
import app.share.ShareDialog2;
import app.share.WeChatShare;
import app.ui.settings.ClickSlopListener;
import app.ui.settings.LoadingDialog2;
import app.ui.OptionDialog;
import app.util.AlertDialogBuilder;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.DiyLauncher;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import wallpaper.support.NoSpaceErrorHandler;
import wallpaper.support.WallpaperSetter;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * Must be created through newInstance so the wallpaper and ad lists are filled before the pager is
 * built in onCreateView.
 */
public class WallpaperViewPagerFragment extends Fragment {

    /**
     * Set to the host activity in onCreate; downloads, toasts and the wallpaper setter all use it,
     * so they need onCreate to have run.
     */
    public Context context;

    /**
     * Host activity callback, set in onAttach only when the activity implements the interface and
     * cleared in onDetach, so every use checks it for null.
     */
    private WallpaperActionListener listener;
    private ScrollableViewPager viewPager;
    /**
     * Built in setupAdapter; applyWallpaper and resetThemeId call notifyDataSetChanged on it to
     * rebuild the pages whose applied state changed.
     */
    public PagerAdapter adapter;
    private ProgressView progressView;
    /**
     * Wallpaper list indexed by the slot that AdHelper.getAdSlot derives from a pager position,
     * not by the pager position itself.
     */
    private final ArrayList<WallpaperModel> wallpaperModels = new ArrayList<>();
    private final ArrayList<AdManager.AdItem> adItems = new ArrayList<>();
    /**
     * True from the start of downloadAndApply until an error, the apply menu is dismissed,
     * applyWallpaper finishes or setDesktopWallpaper completes; while it is true finishPreview
     * does nothing.
     */
    private boolean busy;
    private ImageLoader imageLoader = new ImageLoader();
    private WeChatShare setterHelper;
    private ShareDialog2 shareHelper;
    /**
     * Read only in onCreateView, so setStartPosition has to be called before the view is created
     * to take effect.
     */
    private int startPosition;
    /**
     * When mode is 1 each page shows the remove button and hides the info button; any other value
     * does the reverse, with info shown only if extra info exists.
     */
    private int mode;
    /**
     * Holds the wallpaper id that was applied before the latest apply or reset, so getItemPosition
     * can make the pager rebuild that page too.
     */
    public String currentThemeId = "NO_THEME_ID";
    /**
     * The applier whose download or apply is in progress; hideProgress and cancelDownload set it
     * back to null, so cancelDownload returns false once nothing is running.
     */
    private WallpaperApplier applier;
    private LoadingDialog2 resultDialog;
    private ImageView gameIcon;
    private AnimationDrawable gameAnimation = null;
    private AdManager.RewardAd rewardedAd;
    /**
     * Id to unlock when the rewarded ad reports back; kept in a field because the ad listener is
     * built once and reused for later wallpapers.
     */
    private String pendingUnlockId;


    /**
     * Ids the user has unlocked, seeded from ThemeManager in onCreateView and extended by the
     * reward callbacks; a page is locked only if its id is missing here and full-screen ads are
     * enabled.
     */
    private List<String> unlockedIds = new ArrayList<>();
    /**
     * Deferred apply action run after a reward; it maps the pager's current item to a wallpaper
     * slot at that moment instead of using the slot of the clicked button.
     */
    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: if the user swipes before the reward callback fires, the wallpaper on the
            // page now shown is applied, not the one whose button was tapped.
            int index = AdHelper.getAdSlot(viewPager.getCurrentItem(), wallpaperModels.size(), adItems.size());
            applyWallpaperAt(index);
        }
    };
    /**
     * Deferred DIY action, the counterpart of applyRunnable, which sends the current page's
     * wallpaper down the downloadWallpaperAt path.
     */
    private Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            int position = AdHelper.getAdSlot(viewPager.getCurrentItem(), wallpaperModels.size(), adItems.size());
            downloadWallpaperAt(position);
        }
    };
    /**
     * Action that the next reward callback runs once and then clears; each locked-button click
     * overwrites it, so only the latest request is carried out.
     */
    private Runnable pendingAction = null;
    /**
     * Read from ConfigManager in onCreateView; when false every wallpaper counts as unlocked and
     * no rewarded ad is shown.
     */
    private boolean adFullScreenEnabled = false;

    /**
     * Copies both lists into the new fragment's final fields; a null list leaves the matching list
     * empty, so a call with null models and null ads gives a pager with AdHelper.getSpanSize(0, 0)
     * pages.
     */
    public static WallpaperViewPagerFragment newInstance(List<WallpaperModel> models, List<AdManager.AdItem> adItemList, int mode) {
        WallpaperViewPagerFragment fragment = new WallpaperViewPagerFragment();
        if (models != null) {
            fragment.wallpaperModels.addAll(models);
        }
        if (adItemList != null) {
            fragment.adItems.addAll(adItemList);
        }
        fragment.mode = mode;
        return fragment;
    }

    /**
     * Expects a wallpaper slot, not a pager position; load(false) leads to downloadAndApply, which
     * sets the wallpaper and shows the apply menu.
     */
    void applyWallpaperAt(int slot) {
        WallpaperModel model = wallpaperModels.get(slot);
        applier = new WallpaperApplier(model);
        applier.load(false);
    }

    /**
     * Saves the applied id in currentThemeId before clearing the applied theme, so getItemPosition
     * returns POSITION_NONE for that page and it is rebuilt with its apply buttons visible again.
     */
    private void resetThemeId() {
        currentThemeId = ThemeManager.getAppliedWallpaperId();
        ThemeManager.applyTheme("NO_THEME_ID");
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the ad item's view in a new RelativeLayout centred vertically; position here is an ad
     * index from AdHelper.getAdPosition.
     */
    private View createAdView(ViewGroup topContainer, int position){
        AdManager.AdItem adItem = adItems.get(position);
        View adView = adItem.getAdView();
        // A View can have only one parent, and the same ad view is handed out again when the pager
        // rebuilds a page, so it is removed from its old container before being added to the new
        // one.
        if (adView.getParent() != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            parent.removeView(adView);
        }
        adItem.setSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adItem.render();


        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(adView, layoutParams);
        return container;
    }

    /**
     * Position here is already a wallpaper slot; every click listener below captures it, so each
     * button acts on the wallpaper this page was built for.
     */
    private View createWallpaperView(ViewGroup topContainer, final int position) {
        WallpaperModel wallpaperModel = wallpaperModels.get(position);
        final String themeId = wallpaperModel.getWallpaperId();
        final ViewGroup container = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.large_view_pager_item, topContainer, false);
        final FitScaleImageView thumbnail = (FitScaleImageView) container
                .findViewById(R.id.large_thumbnail);

        // The thumbnail starts at the screen's aspect ratio and is switched to the bitmap's own
        // ratio in onImageLoaded once the image arrives.
        thumbnail.setFitWidth(false);
        thumbnail.setAspectRatio(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        thumbnail.setCropEnabled(true);
        View btnDiy1 = container.findViewById(R.id.btn_diy_center);
        btnDiy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locked wallpapers need a rewarded ad before they can be used
                boolean isLocked = !unlockedIds.contains(themeId) && adFullScreenEnabled;
                if (isLocked) {
                    pendingAction = lockRunnable;
                    showRewardAd(themeId);
                } else {
                    downloadWallpaperAt(position);
                }
            }
        });
        container.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWallpaperAt(position);
            }
        });
        View applyCenterButton = container.findViewById(R.id.btn_apply_center);
        applyCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lock test as the DIY buttons, but a locked page stores applyRunnable so the
                // reward leads to applying rather than the DIY editor.
                boolean isLocked = !unlockedIds.contains(themeId) && adFullScreenEnabled;
                if (isLocked) {
                    pendingAction = applyRunnable;
                    showRewardAd(themeId);
                } else {
                    applyWallpaperAt(position);
                }
            }
        });
        View btnDiy2 = container.findViewById(R.id.btn_diy_left);
        btnDiy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLocked = !unlockedIds.contains(themeId) && adFullScreenEnabled;
                if (isLocked) {
                    pendingAction = lockRunnable;
                    showRewardAd(themeId);
                } else {
                    downloadWallpaperAt(position);
                }
            }
        });

        final View btnLockResetPassword = container.findViewById(R.id.btn_reset_pwd);
        // Only shown on the page of the applied wallpaper; tapping it clears the applied theme
        // through resetThemeId.
        final View btnLockChange = container.findViewById(R.id.btn_cancel_apply);
        btnLockChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetThemeId();
            }
        });

        View vipView = container.findViewById(R.id.vip_flag);
        vipView.setVisibility(View.INVISIBLE);


        // 主题信息
        View viewThemeInfo = container.findViewById(R.id.view_info);
        viewThemeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoPopup(v, position);
            }
        });
        // Hidden in mode 1; otherwise shown only when the model has extra info, since
        // showInfoPopup returns early without it.
        viewThemeInfo.setVisibility(mode == 1 ? View.GONE : wallpaperModel.getWallpaperExtraInfo() != null ? View.VISIBLE : View.GONE);

        // 删除按钮
        View removeBtn = container.findViewById(R.id.remove_btn);
        // In mode 1 the remove button is visible and gets a confirmation dialog; in other modes it
        // stays invisible and has no listener.
        removeBtn.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        if (mode == 1) {
            removeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setMessage(getString(R.string.delete_wallpaper_tips));
                    builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the wallpaper from the saved collection and, if it is the
                            // applied one, clears the applied theme before closing the preview
                            // through finishPreview.
                            WallpaperModel model = wallpaperModels.get(position);
                            SessionManager.getInstance().getWallpaperCollection().removeWallpaper(model);
                            if (ThemeManager.getAppliedWallpaperId().equals(model.getWallpaperId())) {
                                ThemeManager.applyTheme("NO_THEME_ID");
                            }
                            dialog.dismiss();
                            finishPreview();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setButtonStyle(1);
                    builder.create().show();
                }

            });
        }

        final String url = wallpaperModel.getMiddleUrl();
        final String wallpaperId = wallpaperModel.getWallpaperId();
        final String path = FilePaths.getImageCachePath(wallpaperId);
        final LoadingView loadingView = (LoadingView) container.findViewById(R.id.thumbnail_loading);
        // Loads from the middle-size URL, or from the local cache path when that URL is empty; the
        // cache path is also passed as the second path argument.
        imageLoader.loadImage(thumbnail, loadingView, null, TextUtils.isEmpty(url) ? path : url, path, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(String imageUrl, Bitmap loadedImage) {
                loadingView.stop();
                // Reads the bitmap back from the thumbnail instead of using loadedImage, then sets
                // the thumbnail ratio to the real image size, e.g. 1080x1920 instead of the
                // screen's ratio.
                Bitmap bitmap = ((BitmapDrawable)thumbnail.getDrawable()).getBitmap();
                if (bitmap != null) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    thumbnail.setAspectRatio(width, height);
                }

                // The blurred copy fills the blur_image view behind the thumbnail.
                Bitmap blurBitmap = BitmapUtils.blur(BaseApplication.getInstance().getBaseContext(), bitmap, 4);
                ImageView blurView = (ImageView)container.findViewById(R.id.blur_image);
                blurView.setImageBitmap(blurBitmap);
            }
        }, true);

        // ClickSlopListener runs finishPreview for a tap on the thumbnail, so a tap anywhere on
        // the image closes the preview unless busy is set.
        thumbnail.setOnTouchListener(new ClickSlopListener(new Runnable() {
            @Override
            public void run() {
                finishPreview();
            }
        }));


        // The applied wallpaper's page shows the cancel button and the centre DIY button; every
        // other page shows the left DIY button and the apply button; the reset-password button is
        // hidden on both.
        if (ThemeManager.getAppliedWallpaperId().equals(themeId)) {
            btnLockResetPassword.setVisibility(View.INVISIBLE);
            btnLockChange.setVisibility(View.VISIBLE);
            btnDiy1.setVisibility(View.VISIBLE);
            btnDiy2.setVisibility(View.INVISIBLE);
            applyCenterButton.setVisibility(View.INVISIBLE);
        } else {
            btnLockResetPassword.setVisibility(View.INVISIBLE);
            btnLockChange.setVisibility(View.INVISIBLE);
            btnDiy1.setVisibility(View.INVISIBLE);
            btnDiy2.setVisibility(View.VISIBLE);
            applyCenterButton.setVisibility(View.VISIBLE);
        }

        return container;
    }

    /**
     * Implemented by the host activity and picked up in onAttach; onShown and onDismissed follow
     * the share flow, onSetWallpaper closes the preview and onResult carries the apply result.
     */
    public interface WallpaperActionListener {

        void onShown();

        void onDismissed();

        void onSetWallpaper(WallpaperViewPagerFragment fragment);

        void onResult(Intent data);
    }

    /**
     * Returns the raw pager position, which counts ad pages; map it with AdHelper.getAdSlot before
     * indexing wallpaperModels.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Ignored while busy so the preview cannot close during a download-and-apply; otherwise it
     * hides the progress, drops the applier and asks the host to close via onSetWallpaper.
     */
    private void finishPreview() {
        if (busy) {
            return;
        }
        hideProgress();
        if (listener != null) {
            listener.onSetWallpaper(this);
        }
    }

    /**
     * load(true) leads to applyLocal, which opens the DIY editor with this wallpaper instead of
     * setting it.
     */
    private void downloadWallpaperAt(int slot) {
        WallpaperModel model = wallpaperModels.get(slot);
        applier = new WallpaperApplier(model);
        applier.load(true);
    }

    /**
     * Sends the applied theme and wallpaper ids plus the current page's model to the host; the
     * slot is worked out again from the current pager item, not taken from the applier.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("KEY_THEME_ID", ThemeManager.getAppliedThemeId());
        data.putExtra("KEY_WALLPAPER_ID", ThemeManager.getAppliedWallpaperId());

        int slot = AdHelper.getAdSlot(viewPager.getCurrentItem(), wallpaperModels.size(), adItems.size());
        data.putExtra("KEY_WALLPAPER_MODEL", wallpaperModels.get(slot));

        data.putExtra("KEY_THEME_APPLIED", true);
        data.putExtra("KEY_THEME_MODIFIED", false);

        if (listener != null) {
            listener.onResult(data);
        }
    }

    /**
     * Undoes showProgress by clearing FLAG_NOT_TOUCHABLE; without it the window would keep
     * ignoring touches after a download. The view work is skipped when detached, but applier is
     * always cleared.
     */
    private void hideProgress() {
        if (isAdded() && getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressView.setVisibility(View.INVISIBLE);
            progressView.reset();
        }
        applier = null;
    }

    /**
     * Builds the adapter that interleaves wallpaper and ad pages; page count and the type of each
     * position both come from AdHelper.
     */
    private void setupAdapter() {
        adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return AdHelper.getSpanSize(wallpaperModels.size(), adItems.size());
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0.equals(arg1);
            }

            // Ad pages have no tag and keep their position; wallpaper pages whose id is the
            // applied one or currentThemeId return POSITION_NONE, so notifyDataSetChanged
            // recreates them and their buttons are set up again.
            @Override
            public int getItemPosition(Object object) {
                Object tag = (((View) object).getTag());
                if (tag != null && tag instanceof WallpaperModel) {
                    WallpaperModel m = (WallpaperModel) tag;
                    String themeId = m.getWallpaperId();
                    if (ThemeManager.getAppliedWallpaperId().equals(themeId) || currentThemeId.equals(themeId)) {
                        return POSITION_NONE;
                    }
                }
                // The base PagerAdapter returns POSITION_UNCHANGED, so every other page is kept as
                // it is.
                return super.getItemPosition(object);
            }

            @SuppressWarnings("deprecation")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                // type 0 is a wallpaper page, type 1 an ad page
                int type = AdHelper.getAdLayoutId(position, wallpaperModels.size(), adItems.size());
                if (type == 0) {
                    // The slot is computed from the pager position, and the model stored as the
                    // tag is what getItemPosition reads later.
                    view = createWallpaperView(container, AdHelper.getAdSlot(position, wallpaperModels.size(), adItems.size()));
                    view.setTag(wallpaperModels.get(AdHelper.getAdSlot(position, wallpaperModels.size(), adItems.size())));
                }else if (type == 1) {
                    // Any type other than 0 or 1 leaves view null, so nothing is added and null is
                    // returned as the page object.
                    view = createAdView(container, AdHelper.getAdPosition(position, wallpaperModels.size(), adItems.size()));
                }

                if (view != null) {
                    // A tap on the page's empty area also closes the preview through
                    // finishPreview.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishPreview();
                        }
                    });
                    container.addView(view);
                }

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // The object is the View returned by instantiateItem, so removing it from the
                // pager undoes the addView there.
                container.removeView(((View) object));
            }
        };
        viewPager.setAdapter(adapter);
    }

    /**
     * Links the share helper's callbacks to the host listener: onShown before sharing, onDismissed
     * on launch or on a message, with a toast for any non-empty message.
     */
    private void setupShareHelper() {
        setterHelper = new WeChatShare(getContext());
        setterHelper.setListener(new WeChatShare.ShareListener() {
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
            public void onMessage(String message) {
                if (listener != null) {
                    listener.onDismissed();
                }
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.getInstance().showToast(context, message, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /**
     * Creates the rewarded ad and its listener only the first time; each call stores the id in
     * pendingUnlockId and loads the ad again.
     */
    private void showRewardAd(final String wid) {
        // the listener is created only once, so the id to unlock is kept in a field
        pendingUnlockId = wid;
        if (null == rewardedAd) {
            final AdManager adManager = BaseApplication.getInstance().createAdManager();
            rewardedAd = adManager.createRewardAd(getActivity(), new AdManager.RewardAdListener() {
                @Override
                public void onAdFailed() {
                    // On a failed load the listener calls showRewardedAd, which calls show on the
                    // same rewarded ad object.
                    showRewardedAd();
                }

                @Override
                public void onRewardEarned() {
                    unlockedIds.add(pendingUnlockId);
                    ThemeManager.getInstance().addUnlockedId(pendingUnlockId);
                    if (pendingAction != null) {
                        pendingAction.run();
                        // Setting pendingAction to null after it runs keeps the action from
                        // running a second time when both onRewardEarned and onAdClose fire. The id
                        // may then be added twice, which contains() does not mind.
                        pendingAction = null;
                    }
                }

                @Override
                public void onAdClose() {
                    // Same handling as onRewardEarned, so closing the ad also unlocks the id and
                    // runs the pending action if it is still set.
                    unlockedIds.add(pendingUnlockId);
                    ThemeManager.getInstance().addUnlockedId(pendingUnlockId);
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }
            });
        }
        rewardedAd.loadAd();
    }

    /**
     * Returns true and shows a toast only when an applier was active; the host can use the result
     * to decide whether a back press was used up.
     */
    public boolean cancelDownload() {
        if (applier != null) {
            applier.cancelLoad();
            applier = null;
            showToast(R.string.already_cancel_download);
            return true;
        }
        return false;
    }

    public void setStartPosition(int pos) {
        startPosition = pos;
    }

    /**
     * Carries one wallpaper through download, then either the DIY editor or setting it and showing
     * the apply menu; a new instance is made for each button action and stored in applier.
     */
    private class WallpaperApplier {

        private WallpaperModel wallpaper;
        private FileDownloader.DownloadController loadTask;
        /**
         * Path reported by WallpaperSetter.onSuccess; applyWallpaper passes it to
         * ThemeManager.applyTheme.
         */
        private String savedPath;

        public WallpaperApplier(WallpaperModel model) {
            wallpaper = model;
        }

        /**
         * Records the previous applied id before applying so both the old and the new applied
         * pages are rebuilt when the adapter is notified.
         */
        private void applyWallpaper() {
            currentThemeId = ThemeManager.getAppliedWallpaperId();
            String wid = wallpaper.getWallpaperId();
            if (DeviceUtils.isMainApp()) {
                // The use counter is only raised when DeviceUtils.isMainApp() returns true.
                ApiRequests.incrementWallpaperUseCount(wid);
            }
            ThemeManager.applyTheme(savedPath);
            SessionManager.getInstance().getWallpaperCollection().addWallpaper(wallpaper);

            returnResult();

            // notifyDataSetChanged runs 1500 ms later on a Handler bound to the calling thread's
            // looper, while busy is cleared right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 1500);
            busy = false;
        }

        /**
         * Cancels the running network download if there is one, then always hides the progress and
         * clears the fragment's applier field.
         */
        public void cancelLoad() {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }
            hideProgress();
        }

        /**
         * Sets busy before starting, so the preview cannot close until the setter reports back or
         * the following menu and apply steps clear it.
         */
        private void downloadAndApply() {
            busy = true;
            WallpaperSetter setter = new WallpaperSetter(context);
            setter.setWallpaperName(wallpaper.getWallpaperId());
            setter.setCallback(new WallpaperSetter.WallpaperCallback() {
                @Override
                public void onError() {
                    // On failure busy is cleared here because no apply menu will be shown to clear
                    // it.
                    busy = false;
                    hideProgress();
                }

                @Override
                public void onSuccess(String path) {
                    // Stores the path first because the menu options that follow call
                    // applyWallpaper, which reads it.
                    savedPath = path;
                    hideProgress();
                    showApplyMenu();
                }
            });
            setter.start();
        }

        /**
         * Asks the saved wallpaper collection whether the id is stored locally; if so, load skips
         * the network download.
         */
        private boolean isDownloaded() {
            String wid = wallpaper.getWallpaperId();
            return SessionManager.getInstance().getWallpaperCollection().isLocalWallpaper(wid);
        }

        /**
         * Opens the DIY editor with savedPath and the wallpaper id, then hides the progress; busy
         * is not touched on this path.
         */
        private void applyLocal() {
            DiyLauncher.startDiyWithWallpaper(getActivity(), 9,
                    savedPath, wallpaper.getWallpaperId());
            hideProgress();
        }

        /**
         * Shows the progress, downloads the large image only if it is not stored locally, then
         * takes the DIY path when isLocked is true and the set-and-apply path otherwise.
         */
        public void load(final boolean isLocked) {
            showProgress();
            if (!isDownloaded()) {
                loadTask = ApiRequests.downloadImageFile(wallpaper.getWallpaperId(),
                        wallpaper.getLargeUrl(), new NoSpaceErrorHandler<Void>(context) {
                            @Override
                            public void onSuccess(Void response) {
                                // If the fragment has been detached when the download finishes,
                                // nothing further is done.
                                if (getActivity() == null) {
                                    return;
                                }
                                if (isLocked) {
                                    applyLocal();
                                } else {
                                    downloadAndApply();
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                showToast(R.string.wallpaper_download_fail_tips);
                                hideProgress();
                            }

                            @Override
                            public void onProgressChange(long fileSize, long downloadedSize) {
                                // Percentage from byte counts, e.g. 512 of 2048 bytes gives 25;
                                // with fileSize 0 the float division gives NaN or infinity, which
                                // the int cast turns into 0 or Integer.MAX_VALUE.
                                setProgress((int) (downloadedSize * 100.0f / fileSize));
                            }
                        });
            } else {
                // Already downloaded: the same choice as after a download is made at once, without
                // a network call.
                if (isLocked) {
                    applyLocal();
                } else {
                    downloadAndApply();
                }
            }
        }

        /**
         * Does nothing when the fragment is not added; otherwise picks between a one-option menu
         * and a three-option menu from the config switch.
         */
        private void showApplyMenu() {
            if (isAdded()) {
                // With the examine switch on, the only option, at position 0, sets the desktop
                // wallpaper and does not call applyWallpaper.
                if (ConfigManager.getInstance().getExamineSwitch()) {
                    OptionDialog.Builder builder = new OptionDialog.Builder(getContext());
                    builder.addOption("应用为桌面壁纸");
                    // Dismissing the menu clears busy, so the preview can be closed again even if
                    // no option was picked.
                    builder.setDismissListener(new OptionDialog.OptionListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            busy = false;
                        }
                    });
                    builder.setOptionListener(new OptionDialog.OptionListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            if (position == 0) {
                                setDesktopWallpaper(wallpaper.getWallpaperId());
                            }
                        }
                    });
                    OptionDialog optionDialog = builder.create();
                    optionDialog.show();
                } else {
                    boolean isPhoneCaseEnable = ConfigManager.getInstance().isPhoneCaseApplyMenuSwitch();
                    OptionDialog.Builder builder = new OptionDialog.Builder(getContext());
                    builder.addOption(getString(R.string.apply_for_lock_wallpaper));
                    builder.addOption(getString(R.string.apply_for_lock_and_desktop_wallpaper));
                    // When the phone-case switch is off, null is passed as the third option.
                    builder.addOption(isPhoneCaseEnable ? getString(R.string.apply_for_custom_phone_case) : null);
                    builder.setDismissListener(new OptionDialog.OptionListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            busy = false;
                        }
                    });
                    // Position 0 only calls applyWallpaper, 1 also sets the desktop wallpaper, and
                    // 2 shares the image through setterHelper and reports the click.
                    builder.setOptionListener(new OptionDialog.OptionListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            if (position == 0) {
                                applyWallpaper();
                            } else if (position == 1) {
                                applyWallpaper();
                                setDesktopWallpaper(wallpaper.getWallpaperId());
                            } else if (position == 2) {
                                setterHelper.shareImage(wallpaper.getWallpaperId());
                                EventReporter.reportDiyApplyMenuClick();
                            }
                        }
                    });
                    OptionDialog optionDialog = builder.create();
                    optionDialog.show();
                }
            }
        }

    }

    /**
     * Shows the rewarded ad created in showRewardAd; called from the ad listener, so rewardedAd is
     * already set.
     */
    private void showRewardedAd() {
        rewardedAd.show();
    }

    /**
     * Decodes the saved wallpaper file on an IO thread and sets it as the desktop wallpaper on the
     * main thread, showing a loading dialog meanwhile.
     */
    private void setDesktopWallpaper(final String uid) {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                String desktopWallpaperPath = FilePaths.getWallpaperPath(uid);
                File file = new File(desktopWallpaperPath);
                // A missing file emits null rather than an error, so the filter step can show the
                // failure toast and the stream still completes.
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtils.decodeFile(desktopWallpaperPath);
                    subscriber.onNext(bitmap);
                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the thread that subscribes, before the work is scheduled, so the
                        // dialog exists before onNext or onCompleted try to dismiss it.
                        if (isAdded()) {
                            resultDialog = new LoadingDialog2(context);
                            resultDialog.show();

                        }
                    }
                })
                .filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (isAdded()) {
                            if (bitmap == null) {
                                showToast(R.string.set_desktop_wallpaper_fail);
                            }
                        }
                        // Null bitmaps are dropped here after the failure toast, so onNext only
                        // ever receives a decoded bitmap.
                        return bitmap == null ? false : true;
                    }
                })
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        // Completion clears busy and dismisses the dialog both after success and
                        // after a missing file.
                        busy = false;
                        if (isAdded() && resultDialog != null) {
                            resultDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        busy = false;
                        if (isAdded() && resultDialog != null) {
                            resultDialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Runs on the main thread because of observeOn; the toast reports what
                        // setAsWallpaper returned.
                        boolean result = BitmapUtils.setAsWallpaper(bitmap);
                        if (isAdded()) {
                            if (result) {
                                showToast(R.string.set_desktop_wallpaper_succeed);
                            } else {
                                showToast(R.string.set_desktop_wallpaper_fail);
                            }
                            resultDialog.dismiss();
                        }
                    }
                });
    }

    private void shareWallpaperAt(int slot) {

        WallpaperModel model = wallpaperModels.get(slot);
        shareWallpaper(model);
    }

    /**
     * Returns early when the fragment is detached; the share dialog is created once and reused,
     * with setterHelper as its callback.
     */
    private void shareWallpaper(WallpaperModel model) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // setterHelper must already exist, which holds because onCreateView calls setupShareHelper
        // before any page can be tapped.
        if (shareHelper == null) {
            shareHelper = new ShareDialog2(getActivity());
            shareHelper.setCallback(setterHelper);
        }
        shareHelper.setWallpaperModel(model);
        shareHelper.show();
    }

    /**
     * Shows a popup with the wallpaper's author and title, hiding a row whose text is empty;
     * returns at once if the model has no extra info.
     */
    private void showInfoPopup(final View anchor, int position) {
        WallpaperModel model = wallpaperModels.get(position);
        WallpaperExtraInfo extraInfo = model.getWallpaperExtraInfo();
        if (extraInfo == null) {
            return;
        }

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.theme_info_popup, null);
        View authorView = contentView.findViewById(R.id.author_container);
        if (TextUtils.isEmpty(extraInfo.author)) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setVisibility(View.VISIBLE);
            ((TextView) authorView.findViewById(R.id.author)).setText(extraInfo.author);
        }
        View titleView = contentView.findViewById(R.id.title_container);
        if (TextUtils.isEmpty(extraInfo.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            ((TextView) titleView.findViewById(R.id.title)).setText(extraInfo.title);
        }
        ((TextView) contentView.findViewById(R.id.theme_size)).setVisibility(View.GONE);

        // Focusable and outside-touchable, so a touch outside or the back key closes the popup.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, here transparent, is set so outside touches close the popup on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored to the window's top-right corner, 20 dp in from the right edge and 40 dp plus
        // the status bar height down from the top.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(40.0F) + ScreenUtils.getStatusBarHeight());
    }

    /**
     * Blocks all touches on the window while the download progress is shown; hideProgress has to
     * follow or the screen stays unresponsive.
     */
    private void showProgress() {
        if (isAdded() && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.reset();
        }
    }

    private void showToast(int resId) {
        ToastHelper.getInstance().showResToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Safe to call before the view exists because it checks progressView; the value is expected as
     * a percentage from load's progress callback.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgressAnimated(progress);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves listener null, and every
        // listener call is then skipped.
        if (activity instanceof WallpaperActionListener) {
            listener = (WallpaperActionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the activity as context here, so code that uses context must not run before
        // onCreate.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wallpaper_view_pager, container,
                false);
        viewPager = (ScrollableViewPager) rootView.findViewById(R.id.my_viewpager);
        progressView = (ProgressView) rootView.findViewById(R.id.wallpaper_download_progress);

        setupAdapter();
        viewPager.setAdapter(adapter);
        // Applies the position set through setStartPosition; it is a raw pager position, ad pages
        // included.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPosition;
            private int currentType;
            private int previousType;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // jumps over pages depending on the type of the selected page and the one before it
                if(previousType == 1 && currentType == 2){
                    viewPager.setCurrentItem(selectedPosition+2);
                }else if(previousType == 2 && currentType == 2){
                    viewPager.setCurrentItem(selectedPosition-2);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Records the type of the selected page and of the page before it; onPageScrolled
                // then uses them to jump two pages forward or back.
                currentType = AdHelper.getAdLayoutId(position, wallpaperModels.size(), adItems.size());
                previousType = AdHelper.getAdLayoutId(position-1, wallpaperModels.size(), adItems.size());
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupShareHelper();
        // Loads the unlocked ids saved earlier so pages unlocked in earlier sessions need no new
        // ad.
        unlockedIds.addAll(ThemeManager.getInstance().getUnlockedThemeIds());
        DeviceUtils.isMainApp();

        gameIcon = (ImageView) rootView.findViewById(R.id.iv_game);
        // When the game feature is on, the icon shows an animation started in onResume and stopped
        // in onPause; otherwise the icon is hidden.
        if (ConfigManager.getInstance().isGameEnable()) {
            gameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_game_list);
            gameIcon.setImageDrawable(gameAnimation);
            gameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager adManager = BaseApplication.getInstance().createAdManager();
                    adManager.openGame(getActivity());
                }
            });
        } else {
            gameIcon.setVisibility(View.GONE);
        }

        // Read last, after all page listeners are set up; it is only checked when a button is
        // tapped.
        adFullScreenEnabled = ConfigManager.getInstance().isAdFullScreenVideoEnable();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending share requests, then clears the icon drawable and the animation
        // callback so the animation no longer refers to the icon view.
        if (setterHelper != null) {
            setterHelper.cancelRequests();
        }
        gameIcon.setImageDrawable(null);
        if(gameAnimation != null){
            gameAnimation.setCallback(null);
            gameAnimation = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after the fragment leaves its activity do not reach it.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The game animation runs only while the fragment is resumed.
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
}
