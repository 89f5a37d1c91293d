/*
 * Lets the user pick the lock-screen unlock method from a grid of six lock types, under a header
 * that holds a fingerprint switch and a background-blur switch. onCreate builds lockTypes, marks
 * the entry whose code equals DiyLauncher's selector type, and registers a receiver for the
 * lock-type-change broadcast. onCreateView then binds the grid to LockTypeAdapter, which renders
 * that same list. Tapping the no-password entry applies it at once; other entries open
 * LockDiyActivity with a family code. The broadcast, or clearPassword, re-marks the list and
 * redraws the grid, and onDestroy unregisters the receiver that onCreate registered.
 */
package com.yy.only.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.activity.FingerPrintActivity;
import com.yy.only.base.activity.LockDiyActivity;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.HeaderGridView;
import com.yy.only.diy.model.LockTypeModel;

import app.diy.element.Stage;
import app.install.ToastHelper;
import app.theme.PreferenceHelper;
import app.util.DiyLauncher;
import app.util.FingerPrintUtils;
import app.util.LockScreenManager;
import app.util.LockScreenUtils;
import app.util.PasswordUtils;

import java.util.ArrayList;
import java.util.List;

public class LockSelectorFragment extends BaseFragment {
    public HeaderGridView gridView;
    public CheckBox fingerPrintCheckBox;
    public CheckBox backgroundBlurCheckBox;
    public LockTypeAdapter adapter;

    /**
     * Filled only by createLockTypes and never cleared, so another call to createLockTypes would
     * append a second set of six entries.
     */
    public List<LockTypeModel> lockTypes = new ArrayList<>();
    public BroadcastReceiver lockTypeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is added to the filter in registerLockTypeReceiver, so the check is
            // a plain string match before re-marking the list.
            if (action.equals("com.yy.only.ACTION_LOCK_TYPE_CHANGE")) {
                refreshList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.fragment_lock_selector, container, false);
        gridView = (HeaderGridView) lay.findViewById(R.id.password_grid_view);
        View headerView = inflater.inflate(R.layout.header_lock_selector, container, false);
        // Both switches are looked up in the header view, not in the fragment layout, so they are
        // bound once here for this view.
        fingerPrintCheckBox = (CheckBox) headerView.findViewById(R.id.switch_open_finger_print);
        backgroundBlurCheckBox = (CheckBox) headerView.findViewById(R.id.switch_background_flur);
        gridView.addHeaderView(headerView);
        // The initial state is set before the listener is attached, so loading the saved value
        // does not run the listener or start FingerPrintActivity.
        fingerPrintCheckBox.setChecked(FingerPrintUtils.isFingerPrintLockEnabled());
        fingerPrintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If fingerprint cannot be used, the toast names the reason (not supported, or
                // nothing enrolled); if neither check fails, no toast is shown. Either way the box
                // is unchecked. When that setChecked(false) changes the state, it calls this
                // listener once more with isChecked false; the next setChecked(false) changes
                // nothing, so no further callback follows.
                if (!FingerPrintUtils.isFingerPrintUsable()) {
                    if (!FingerPrintUtils.isFingerPrintSupported()) {
                        ToastHelper.getInstance().showToast(getContext(), "不支持指纹解锁", Toast.LENGTH_SHORT);
                    } else if (!FingerPrintUtils.hasFingerPrintEnrolled()) {
                        ToastHelper.getInstance().showToast(getContext(), "设备没有录入指纹", Toast.LENGTH_SHORT);
                    }
                    fingerPrintCheckBox.setChecked(false);
                } else {
                    // Turning the switch on does not write the setting here; FingerPrintActivity
                    // is started with EXTRA_LOCK_AFTER_VERIFY false, and onResume later re-reads
                    // isFingerPrintLockEnabled so the box shows whatever that activity stored.
                    if (isChecked) {
                        Intent intent = new Intent(getContext(), FingerPrintActivity.class);
                        intent.putExtra("EXTRA_LOCK_AFTER_VERIFY", false);
                        startActivity(intent);
                    } else {
                        FingerPrintUtils.setFingerPrintLockEnabled(false);
                    }
                }
            }
        });
        // Blur counts as on while the preference has never been written.
        backgroundBlurCheckBox.setChecked(PreferenceHelper.getBoolean2("PREFERENCE_KEY_BKG_BLUR", true));
        backgroundBlurCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenManager.getInstance().invalidateLockScreen(false);
                PreferenceHelper.putBoolean("PREFERENCE_KEY_BKG_BLUR", isChecked);
            }
        });
        adapter = new LockTypeAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The codes match the entries built in createLockTypes: 4 is no password, 64 and
                // 128 are the two nine-grid pattern entries, 74 and 148 the image entries, 144 the
                // text lock. A code not listed here does nothing.
                int lockType = lockTypes.get(position).getLockType();
                switch (lockType) {
                    case 4:
                        LockSelectorFragment.this.clearPassword();
                        break;
                    case 64:
                    case 128:
                        startPatternLockDiy(lockType);
                        break;
                    case 74:
                    case 148:
                        startImageLockDiy(lockType);
                        break;
                    case 144:
                        startTextLockDiy(lockType);
                        break;
                }
            }
        });
        return lay;
    }

    /**
     * Builds the six entries in display order. Each entry pairs a label string, a preview drawable
     * and the lock type code that onItemClick and updateCheckedState compare against.
     */
    public final void createLockTypes() {
        LockTypeModel noPassword = new LockTypeModel(R.string.no_password, R.drawable
                .password_none, 4);
        LockTypeModel textLock = new LockTypeModel(R.string.text_lock, R.drawable
                .password_text_lock, 144);
        LockTypeModel imageLockSticky = new LockTypeModel(R.string.image_lock_sticky, R
                .drawable.password_tags, 148);
        LockTypeModel imageLock = new LockTypeModel(R.string.image_lock, R.drawable
                .password_image_lock, 74);
        LockTypeModel patternStickyLock = new LockTypeModel(R.string.pattern_lock_grid_nine_sticky,
                R.drawable.password_tags_pattern, 128);
        LockTypeModel patternImageLock = new LockTypeModel(R.string.pattern_lock_grid_nine_pic, R
                .drawable.password_picture_pattern, 64);

        lockTypes.add(noPassword);
        lockTypes.add(textLock);
        lockTypes.add(imageLockSticky);
        lockTypes.add(imageLock);
        lockTypes.add(patternStickyLock);
        lockTypes.add(patternImageLock);
    }

    /**
     * The six codes are distinct, so after this loop either exactly one entry is checked or, if
     * the selector type matches none, none is. For example, a selector type of 144 leaves only the
     * text-lock entry checked and clears all the others.
     */
    public final void updateCheckedState() {
        int type = DiyLauncher.getLockElementSelectorType();
        for (LockTypeModel model : lockTypes) {
            if (model.getLockType() == type) {
                model.setCheck(true);
            } else {
                model.setCheck(false);

            }
        }
    }

    /**
     * The receiver is registered on the host activity rather than on the fragment, so onDestroy
     * must unregister it from that same activity.
     */
    public final void registerLockTypeReceiver() {
        IntentFilter lockTypeChange = new IntentFilter();
        lockTypeChange.addAction("com.yy.only.ACTION_LOCK_TYPE_CHANGE");
        getActivity().registerReceiver(lockTypeChangeReceiver, lockTypeChange);
    }

    /**
     * Like startPatternLockDiy (32) and startTextLockDiy (36), this sends a fixed family code,
     * here 37, and forwards the tapped lock type as content, so LockDiyActivity receives both the
     * family and the exact variant.
     */
    public final void startImageLockDiy(int type) {
        Intent intent = new Intent(getActivity(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 37);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", type);
        startActivity(intent);
    }

    /**
     * Sets both the current and the selector type to 4 before refreshList, because
     * updateCheckedState reads the selector type to move the check mark onto the no-password
     * entry; with the steps reversed, the old entry would stay marked. The stored password is then
     * set to empty and the lock screen is invalidated.
     */
    public final void clearPassword() {
        DiyLauncher.setCurrentLockElementType(4);
        DiyLauncher.setLockElementSelectorType(4);
        PasswordUtils.setPassword("");
        ToastHelper.getInstance().showToast(getActivity(), getResources().getString(R.string.password_successfully), Toast.LENGTH_SHORT);
        refreshList();
        LockScreenUtils.invalidateLockScreen();
    }

    public final void startPatternLockDiy(int type) {
        Intent intent = new Intent(getActivity(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 32);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", type);
        startActivity(intent);
    }

    public final void startTextLockDiy(int type) {
        Intent intent = new Intent(getActivity(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 36);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", type);
        startActivity(intent);
    }

    /**
     * Runs before onCreateView, so the list and its check marks exist before the adapter is
     * created. A broadcast arriving in between is handled, because refreshList tolerates a null
     * adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createLockTypes();
        updateCheckedState();
        registerLockTypeReceiver();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(lockTypeChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Stage.loadThemeBitmap(getContext(), null, true);
        // Re-syncs the switch after returning from FingerPrintActivity. Because the listener is
        // attached, a change of state here goes through it like a tap would.
        if (fingerPrintCheckBox != null) {
            fingerPrintCheckBox.setChecked(FingerPrintUtils.isFingerPrintLockEnabled());
        }
    }

    /**
     * The adapter is null until onCreateView runs, while the receiver can fire from onCreate
     * onward, hence the check.
     */
    public final void refreshList() {
        updateCheckedState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-static, so it reads the fragment's lockTypes directly; changes to that list show after
     * notifyDataSetChanged.
     */
    public class LockTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lockTypes.size();
        }

        @Override
        public LockTypeModel getItem(int position) {
            return lockTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only freshly inflated rows get sized and given a holder; recycled rows keep both, so
            // this setup runs once for each row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .password_list_item_layout, null);
                FitScaleFrameLayout lay = (FitScaleFrameLayout) convertView;
                lay.setScaleMode(1);
                lay.setAspectRatio(9, 16);
                // The row is inflated with no parent, so the root's XML layout params are dropped;
                // GridView needs AbsListView.LayoutParams, which are set here.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lay.setLayoutParams(layoutParams);
                ViewHolder holder = new ViewHolder();
                holder.lockImageView = (ImageView) lay.findViewById(R.id.iv_lock_image);
                holder.checkedImageView = (ImageView) lay.findViewById(R.id.iv_lock_checked);
                holder.labelView = (TextView) lay.findViewById(R.id.tv_lock_type);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            LockTypeModel model = getItem(position);
            // The two-argument getDrawable, which takes a theme, exists from API 21; this branch
            // uses it only above LOLLIPOP and falls back to the deprecated calls otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                holder.lockImageView.setBackground(getResources().getDrawable(model
                        .getLockTypeImageId(), null));
            } else {
                holder.lockImageView.setBackgroundDrawable(getResources().getDrawable(model
                        .getLockTypeImageId()));
            }
            holder.labelView.setText(model.getLockTypeTextId());
            // Recycled rows may still show an earlier item's mark, so the visibility is set in
            // both branches, not only when the entry is checked.
            if (model.isCheck()) {
                holder.checkedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedImageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Cached in each row's tag so getView can skip findViewById on recycled rows.
     */
    public static class ViewHolder {
        public ImageView lockImageView;
        public ImageView checkedImageView;
        public TextView labelView;
    }
}
