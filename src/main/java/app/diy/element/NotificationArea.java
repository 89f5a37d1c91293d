/*
 * Shows a swipeable lock-screen list of app notifications, a permission prompt, news pushes and an
 * ad, fed by NotificationManager2 listener callbacks. Each callback filters the incoming item,
 * edits the shared notifications list under lock, and then refreshes the adapter, the clean button
 * and the height listener. Swiping a row left opens it through handleItemClick, and swiping it
 * right dismisses it through removeItem. Both then send a local broadcast so the notification
 * monitor can cancel the matching system notification. The constructor registers a listener and a
 * local receiver, which onDestroy removes, so onDestroy must run once this element is discarded.
 */
package app.diy.element;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.notification.LockScreenAdModel;
import com.yy.only.base.notification.NNewsModel;
import com.yy.only.base.notification.NewsPushModel;
import com.yy.only.base.notification.PushModel;
import com.yy.only.base.view.NotificationSwipeLayout;

import app.push.NotificationItem;
import app.push.NotificationManager2;
import app.push.NotificationCounter;
import app.install.ShortcutAppManager;
import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.util.DeviceUtils;
import app.util.LockScreenManager;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with NotificationManager2 in the constructor, so notification add and remove
 * callbacks arrive here for as long as the element lives.
 */
public class NotificationArea extends BaseElement implements NotificationManager2.NotificationListener {
    /**
     * Package names whose type 0 and type 1 items are accepted by onNotificationAdded; types 2, 3
     * and 4 bypass this set. The whole set is replaced when the app-list broadcast arrives.
     */
    private HashSet<String> allowedApps = new HashSet<String>();
    /**
     * Newest item at index 0, with any ad moved to index 1. The adapter reads positions straight
     * from this list, so every change must be followed by an adapter notify call.
     */
    private List<NotificationItem> notifications = Collections.synchronizedList(new ArrayList<NotificationItem>());
    private RecyclerView recyclerView;
    private ImageView cleanButton;
    private LinearLayout container;
    /**
     * Receives the container's top margin and the estimated list height after items are added,
     * removed or cleared.
     */
    private OnHeightChangedListener listener;

    /**
     * Held around iterations and multi-step edits of notifications, so that counting, view-type
     * lookup and remove-then-insert sequences see a consistent list.
     */
    private Object lock = new Object();
    // Item types: 0 app notification, 1 permission prompt, 2 news push, 3 NN news, 4 ad
    private RecyclerSwipeAdapter adapter = new RecyclerSwipeAdapter<BaseViewHolder>() {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        // Reads the size under lock so the count matches the list that getItemViewType indexes
        // into.
        public int getItemCount() {
            if (lock != null) {
                synchronized (lock) {
                    return notifications.size();
                }
            }
            return 0;
        }

        // viewType is the item's own type, returned by getItemViewType, so each type inflates its
        // own row layout. Types 0 to 3 share NormalViewHolder, which expects a swipe view, while
        // ads use AdViewHolder.
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_list_item, parent,
                        false);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_permission_list_item,
                        parent, false);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_notification_list_item,
                        parent, false);
            } else if (viewType == 3) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nnfnews_notification_list_item,
                        parent, false);
            } else if (viewType == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_ad,
                        parent, false);
            }
            if (viewType == 4) {
                return new AdViewHolder(view);
            }
            return new NormalViewHolder(view);
        }

        // Dispatches on the item's type. The casts hold because the holder was created from the
        // same type in onCreateViewHolder.
        public void onBindViewHolder(final BaseViewHolder viewHolder, final int position) {
            NotificationItem item = notifications.get(position);
            if (item.getType() == 0) {
                bindNotificationItem((NormalViewHolder) viewHolder, item);
            } else if (item.getType() == 1) {
                bindPermissionItem((NormalViewHolder) viewHolder);
            } else if (item.getType() == 2) {
                bindNewsItem((NormalViewHolder) viewHolder, item);
            } else if (item.getType() == 3) {
                bindNNewsModel((NormalViewHolder) viewHolder, item);
            } else if (item.getType() == 4) {
                ((AdViewHolder) viewHolder).bindAd(item);
            }

            // Only swipeable rows are registered with the item manager, so ad rows never take part
            // in the single-open tracking or in closeAllItems.
            if (viewHolder instanceof NormalViewHolder) {
                mItemManagerer.bindView(((NormalViewHolder) viewHolder).swipeLayout, position);
            }
        }

        // Alpha is reset to 1 because updateSwipeAlpha fades a row while it is dragged, and a
        // recycled row would otherwise keep that fade.
        private void bindNotificationItem(NormalViewHolder holder, NotificationItem item) {
            holder.swipeLayout.setAlpha(1.0f);
            holder.title.setText(item.getTitle());
            holder.content.setText(item.getContent());
            String time = formatTime(item.getPostTime());
            holder.time.setText(time);
            if (item.getIcon() != null) {
                holder.icon.setImageBitmap(item.getIcon());
            } else {
                holder.icon.setImageDrawable(null);
            }
        }

        // The model supplies a finished view that is placed into the row's container, replacing
        // whatever an earlier binding left there.
        private void bindNNewsModel(NormalViewHolder holder, NotificationItem item) {
            holder.swipeLayout.setAlpha(1.0f);
            PushModel pushModel = item.getPushModel();
            if (pushModel == null) {
                return;
            }
            if (pushModel instanceof NNewsModel) {
                NNewsModel model = (NNewsModel) pushModel;
                View view = model.getView();
                if (view == null) {
                    return;
                }

                LinearLayout layout = (LinearLayout) holder.swipeLayout.findViewById(R.id.ll_notification_container);
                layout.removeAllViews();
                // A view can have only one parent, so the view is detached from any row it was
                // bound to before; addView would throw otherwise.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layout.addView(view);

            }
        }

        private void bindNewsItem(NormalViewHolder holder, NotificationItem item) {
            holder.swipeLayout.setAlpha(1.0f);
            PushModel pushModel = item.getPushModel();
            if (pushModel == null) {
                return;
            }
            if (pushModel instanceof NewsPushModel) {
                bindNewsPushModel(holder, (NewsPushModel) pushModel);
            }
        }

        // Picasso loads the image asynchronously and sets it on the ImageView when ready.
        private void bindNewsPushModel(NormalViewHolder holder, NewsPushModel pushModel) {
            View view = holder.swipeLayout.findViewById(R.id.ll_notification_container);
            TextView title = (TextView) view.findViewById(R.id.tv_notification);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_notification);
            title.setText(pushModel.title);
            Picasso.with(getContext()).load(pushModel.img_url).into(imageView);
        }

        // The permission prompt carries no post time, so the current time is shown and changes on
        // every rebind.
        private void bindPermissionItem(NormalViewHolder holder) {
            holder.swipeLayout.setAlpha(1.0f);
            String time = formatTime(System.currentTimeMillis());
            holder.time.setText(time);
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            synchronized (lock) {
                NotificationItem item = notifications.get(position);
                type = item.getType();
            }
            return type;
        }

    };

    /**
     * newTopMargin comes from the container's FrameLayout params, and height comes from
     * calculateTotalHeight.
     */
    public interface OnHeightChangedListener {
        public void onHeightChanged(int newTopMargin, int height);
    }

    /**
     * Builds the view tree, wires the clean button and list, may queue the permission prompt,
     * starts listening for notifications, and loads the allowed-app set.
     */
    public NotificationArea(Context context) {
        super(context, 256);
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_area, null);
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(view);
        container = (LinearLayout) view.findViewById(R.id.ll_notification_container);
        cleanButton = (ImageView) view.findViewById(R.id.iv_notification_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 2.5dp above and below each row, giving 5dp between neighbouring rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, ScreenUtils.dpToPx(2.5f), 0, ScreenUtils.dpToPx(2.5f));
            }
        });

        // Single mode lets only one row be open at a time; onStartOpen also closes the others
        // explicitly.
        adapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(adapter);
        // Runs before the listener is registered. Any prompt is posted to the list's message
        // queue, so it is inserted later at index 0.
        checkAlarmNotification();
        NotificationManager2.getInstance().addListener(this);

        // The saved value is a JSON array of package names. An empty string means nothing was
        // saved, so the default shortcut packages are used instead.
        String allows = PreferenceHelper.getString2("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "");
        if (!TextUtils.isEmpty(allows)) {
            Gson gson = new Gson();
            ArrayList<String> allowedAppArr = gson.fromJson(allows, new TypeToken<ArrayList<String>>() {
            }.getType());
            allowedApps.clear();
            allowedApps.addAll(allowedAppArr);
        } else {
            ArrayList<String> allowedAppArr = new ArrayList<String>(ShortcutAppManager.getDefaultShortcutPackages());
            allowedApps.addAll(allowedAppArr);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NOTIFICATION_APP_LIST_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(appListReceiver, filter);

    }

    /**
     * Replaces the allowed set with the broadcast's list. If the extra is missing, the set stays
     * empty and every later type 0 or type 1 item is filtered out.
     */
    BroadcastReceiver appListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_NOTIFICATION_APP_LIST_CHANGED")) {
                ArrayList<String> allowedAppArr = intent
                        .getStringArrayListExtra("EXTRA_NOTIFICATION_APP_LIST");
                allowedApps.clear();
                if (allowedAppArr != null) {
                    allowedApps.addAll(allowedAppArr);
                }
            }
        }
    };

    /**
     * Sends nothing below API 18 (JELLY_BEAN_MR2). For a single item, package, tag, id and key are
     * sent so the receiver can identify the exact status-bar notification.
     */
    private void sendCancelCommand(boolean isAll, NotificationItem item) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent();
            intent.setAction("ACTION_NOTIFICATION_MONITOR");
            if (isAll) {
                intent.putExtra("EXTRA_KEY_COMMAND", "COMMAND_CANCEL_ALL");
            } else {
                intent.putExtra("EXTRA_KEY_COMMAND", "COMMAND_CANCEL_ONE");
                intent.putExtra("EXTRA_KEY_PKG", item.getPackageName());
                intent.putExtra("EXTRA_KEY_TAG", item.getTag());
                intent.putExtra("EXTRA_KEY_ID", item.getId());
                intent.putExtra("EXTRA_KEY", item.getKey());
            }
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to the valid alpha range, for example 1.4 becomes 1 and -0.2 becomes 0. Only the list
     * fades; the clean button is not touched.
     */
    public void setContentAlpha(float alpha) {
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        recyclerView.setAlpha(alpha);
    }

    /**
     * Returns true once the insert is queued, not once it has happened. The insert runs later on
     * the list's thread, at index 0.
     */
    private boolean addPermissionItemIfDenied() {
        if (!PermissionUtils.isNotificationListenerEnabled(getContext())) {
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        notifications.add(0, NotificationItem.createPermissionItem());
                        adapter.notifyItemInserted(0);
                        updateCleanButtonVisibility();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNotificationRemoved(final NotificationItem item) {
        Logger.log("remove  notification");
        synchronized (lock) {
            for (final NotificationItem n : notifications) {
                if (n.getId() == item.getId() && n.getPackageName().equals(item.getPackageName())) {
                    notifications.remove(n);
                    break;
                }
            }
            updateCleanButtonVisibility();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotificationRemovedById(String pkg, int id) {
        Logger.log("remove  notification");
        synchronized (lock) {
            for (final NotificationItem item : notifications) {
                if (item.getId() == id && item.getPackageName().equals(pkg)) {
                    notifications.remove(item);
                    // The ad is destroyed 500 ms after the row leaves the list, on the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (item.getPushModel() instanceof LockScreenAdModel) {
                                AdManager.AdItem adItem = ((LockScreenAdModel) item.getPushModel()).getINativeAd();
                                if (adItem != null) {
                                    adItem.destroy();
                                }
                            }
                        }
                    }, 500);
                    break;
                }
            }
            updateCleanButtonVisibility();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotificationAdded(NotificationItem item) {
        Logger.log("add  notification");
        if (!PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_NOTIFICATION_AREA", true)) {
            return;
        }
        if (item.getType() != 2 && item.getType() != 3 && item.getType() != 4) {
            // True only when the content contains all three fragments, in any order.
            boolean containIgnoreContent = item.getContent().contains("正在") && item.getContent().contains("后台")
                    && item.getContent().contains("运行");
            if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getContent())
                    || item.getTitle().contains("正在运行") || containIgnoreContent) {// 去除 “正在运行的通知
                return;
            }
            String pkg = item.getPackageName();
            // Packages outside the allowed set are ignored, and so are all type 0 and type 1 items
            // while the set is empty.
            if (!allowedApps.contains(pkg)) {
                return;
            }
        }

        if (item.getType() == 3) {
            EventReporter.reportEvent("notice_news_show");
        }


        synchronized (lock) {
            // An update with the same package and id replaces the old row, so a reposted
            // notification moves to the top instead of appearing twice.
            for (NotificationItem n : notifications) {
                if (n.getPackageName().equals(item.getPackageName()) && n.getId() == item.getId()) {
                    notifications.remove(n);
                    break;
                }
            }
            // Open rows are closed before positions shift, so an open state is not left on the
            // wrong row.
            if (adapter.getOpenItems().size() > 0) {
                adapter.closeAllItems();
            }
            notifications.add(0, item);
            // If the new item is itself an ad, it moves behind the previous top item: adding an ad
            // to [X] gives [Ad, X] and then [X, Ad].
            moveAdItemToSecond();
            adapter.notifyDataSetChanged();
        }

        notifyHeightChanged();
        updateCleanButtonVisibility();
        if (PreferenceHelper.getBoolean2("PREFS_KEY_TURN_SCREEN_ON_WHEN_NOTIFICATION_PUSHED", true)) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            // The 3000 ms timeout releases the wake lock on its own, so no release call is needed.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getContext()
                    .getPackageName());
            try {
                wl.acquire(3000);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Only type 0 notifications are counted; prompts, news and ads are not.
        if (item.getType() == 0) {
            NotificationCounter.getInstance().onNotificationAdded();
        }
    }

    @Override
    public void onDestroy() {
        NotificationManager2.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(appListReceiver);
    }

    /**
     * Moves only the first ad found. Trace: [A, B, Ad] becomes [A, B] after removal, then the ad
     * is inserted at index 1, giving [A, Ad, B]. If the ad was the only item, the list is empty
     * after removal, so Math.min puts it back at index 0.
     */
    private void moveAdItemToSecond() {
        int size = notifications.size();
        NotificationItem finalItem = null;
        for (int i = 0; i < size; i++) {
            NotificationItem item = notifications.get(i);
            if (item.getType() == 4) {
                finalItem = notifications.remove(i);
                break;
            }
        }
        if (finalItem != null) {
            notifications.add(Math.min(1, notifications.size()), finalItem);
        }
    }

    /**
     * Keeps the permission prompt and discards everything else, including ads. Type 2 rows fire
     * their delete intent first, and a cancel-all command is broadcast afterwards.
     */
    private void clearAll() {
        Logger.log("delete all notification");
        NotificationItem permissionItem = null;
        synchronized (lock) {
            for (NotificationItem n : notifications) {
                if (n.getType() == 1) {
                    // If several prompts are present, only the last one found survives the clear.
                    permissionItem = n;
                    continue;
                }
                if (n.getType() == 2) {
                    try {
                        n.getNotification().deleteIntent.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            notifications.clear();
            if (permissionItem != null) {
                notifications.add(permissionItem);
            }
            adapter.notifyDataSetChanged();
        }
        adapter.closeAllItems();
        sendCancelCommand(true, null);
        updateCleanButtonVisibility();
        notifyHeightChanged();
    }

    /**
     * Holder shared by item types 0 to 3. Each holder gets its own SwipeCallback when it is
     * created, and that callback reads the holder's current layout position when a swipe finishes.
     */
    private class NormalViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView time;
        public NotificationSwipeLayout swipeLayout;


        NormalViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            content = (TextView) itemView.findViewById(R.id.txt_content);
            time = (TextView) itemView.findViewById(R.id.txt_time);
            TextView delete = (TextView) itemView.findViewById(R.id.delete);
            TextView open = (TextView) itemView.findViewById(R.id.open);
            swipeLayout = (NotificationSwipeLayout) itemView.findViewById(R.id.swipe);


            swipeLayout.addSwipeListener(new SwipeCallback(this, NotificationArea.this));

        }

    }

    /**
     * Holds an ad row without a swipe layout. Dismissing it goes through the close icon instead of
     * swiping.
     */
    class AdViewHolder extends BaseViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Moves the ad's view into this row and renders it. The close listener later finds the
         * item by identity, removes it, and destroys the ad.
         */
        void bindAd(final NotificationItem item) {
            final AdManager.AdItem adItem;
            View closeIcon = itemView.findViewById(R.id.iv_close);

            final PushModel pushModel = item.getPushModel();
            if (pushModel == null) {
                return;
            }
            if (pushModel instanceof LockScreenAdModel) {
                LockScreenAdModel adModel = (LockScreenAdModel) pushModel;
                adItem = adModel.getINativeAd();
                if (adItem != null) {
                    ViewGroup wrapper = (ViewGroup) itemView.findViewById(R.id.ll_notification_container);
                    wrapper.removeAllViews();
                    View adView = adItem.getAdView();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    wrapper.addView(adView);

                    adItem.render();
                }
            } else {
                adItem = null;
            }
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the position at click time rather than at bind time, because
                    // earlier rows may have been removed since binding.
                    int position = notifications.indexOf(item);
                    if (position >= 0) {
                        notifications.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                    if (adItem != null) {
                        adItem.destroy();
                    }

                }
            });
        }
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so it holds the area only through the explicit field rather than an implicit outer
     * reference.
     */
    private static class SwipeCallback extends SimpleSwipeListener {
        private final NormalViewHolder holder;
        private final NotificationArea area;

        public SwipeCallback(NormalViewHolder holder, NotificationArea area) {
            this.holder = holder;
            this.area = area;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closes any other open row as this one starts to open.
            area.adapter.closeAllExcept(layout);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            updateSwipeAlpha(layout, leftOffset);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // Posting delays the open or remove work to a later main-loop turn, after the swipe
            // layout has finished dispatching its open callback.
            new Handler(Looper.getMainLooper()).post(new SwipeOpenRunnable(this, layout));
        }

        /**
         * Fades linearly over 360dp of drag. A left-edge offset of 180dp gives alpha 0.5, and a
         * right-edge offset of -90dp gives 1 + (-0.25) = 0.75.
         */
        private void updateSwipeAlpha(SwipeLayout layout, int leftOffset) {
            SwipeLayout.DragEdge dragEdge = layout.getDragEdge();
            if (dragEdge == SwipeLayout.DragEdge.Left) {
                layout.setAlpha(1 - leftOffset * 1.0f / ScreenUtils.dpToPx(360));
            } else if (dragEdge == SwipeLayout.DragEdge.Right) {
                layout.setAlpha(1 + leftOffset * 1.0f / ScreenUtils.dpToPx(360));
            }
        }

        /**
         * A position of -1 means the holder is not currently laid out. The size check covers a
         * position that went stale after the list shrank. A Left edge opens the item and a Right
         * edge dismisses it.
         */
        private void runSwipeOpen(SwipeLayout layout) {
            SwipeLayout.DragEdge dragEdge = layout.getDragEdge();
            int position = holder.getLayoutPosition();
            if (position == -1) {
                return;
            }
            if (area.notifications.size() <= position) {
                return;
            }
            NotificationItem item = area.notifications.get(position);
            if (dragEdge == SwipeLayout.DragEdge.Left) {
                area.handleItemClick(item);
            } else if (dragEdge == SwipeLayout.DragEdge.Right) {
                area.removeItem(item);
            }
        }

        /**
         * Carries the callback and layout to the main thread so runSwipeOpen runs there.
         */
        private static class SwipeOpenRunnable implements Runnable {
            private final SwipeCallback callback;
            private final SwipeLayout layout;

            public SwipeOpenRunnable(SwipeCallback callback, SwipeLayout layout) {
                this.callback = callback;
                this.layout = layout;
            }

            @Override
            public void run() {
                callback.runSwipeOpen(layout);
            }
        }
    }

    /**
     * Type 1 marks the prompt as handled and opens the notification-listener settings on API 18
     * and above, or the accessibility settings below it, via an unlock. Type 0 launches the app
     * and fires its content intent. Types 2 and 3 only fire the content intent. Every type is then
     * removed and cancelled.
     */
    private void handleItemClick(NotificationItem item) {
        switch (item.getType()) {
            case 1:
                PreferenceHelper.putInt("PREFS_KEY_ALARM_FLAG", 2);
                Bundle pendingIntentBundle = new Bundle();
                String action;
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    action = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
                } else {
                    action = "android.settings.ACCESSIBILITY_SETTINGS";
                }
                pendingIntentBundle.putString("EXTRA_KEY_TARGET_CLASS_ACTION",
                        action);
                pendingIntentBundle.putString("EXTRA_KEY_MARKACTIVITY_TITILE", getContext().getString(R.string.open_notifycation_permission));
                pendingIntentBundle.putString("EXTRA_KEY_MARKACTIVITY_CONTENT",
                        DeviceUtils.getStringWithAppName(getContext(), R.string.find_out_the_locker_and_check_the_service));
                LockScreenManager.getInstance().unlockForSettingPermission(pendingIntentBundle);
                break;
            case 0:
                String pkg = item.getPackageName();
                // The launch intent can be null for packages without a launcher activity; the
                // content intent is still sent either way.
                Intent intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent != null) {
                    LockScreenManager.getInstance().unlockForIntent(intent);
                }
                try {
                    Notification notification = item.getNotification();
                    if (notification != null && notification.contentIntent != null) {
                        notification.contentIntent.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
            case 3:
                try {
                    Notification notification = item.getNotification();
                    if (notification != null && notification.contentIntent != null) {
                        notification.contentIntent.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                break;
        }


        // The item is removed, and the cancel command sent, for every type, including those the
        // switch does not handle.
        notifications.remove(item);
        adapter.notifyDataSetChanged();
        sendCancelCommand(false, item);
        adapter.closeAllItems();
        updateCleanButtonVisibility();
    }

    /**
     * Dismisses without opening. A prompt is marked handled, type 2 and type 3 items fire their
     * delete intent, and an ad is destroyed after the list has been updated.
     */
    private void removeItem(NotificationItem item) {
        if (item.getType() == 1) {
            PreferenceHelper.putInt("PREFS_KEY_ALARM_FLAG", 2);
        }
        notifications.remove(item);
        if (item.getType() == 2 || item.getType() == 3) {
            try {
                item.getNotification().deleteIntent.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        adapter.closeAllItems();
        sendCancelCommand(false, item);
        updateCleanButtonVisibility();
        notifyHeightChanged();
        if (item.getPushModel() instanceof LockScreenAdModel) {
            ((LockScreenAdModel) item.getPushModel()).getINativeAd().destroy();
        }
    }

    /**
     * Shows the permission prompt at most 3 times. The first call records a baseline time and sets
     * the flag to 1. A prompt then requires at least an hour since the baseline and a day since
     * the last prompt. Trace: with the baseline 30 minutes ago, nothing happens. With the baseline
     * 65 minutes ago and no earlier prompt (last time 0), the prompt appears if the permission is
     * missing, and the count becomes 1.
     */
    public void checkAlarmNotification() {
        int count = PreferenceHelper.getInt2("PREFS_KEY_NOTIFICATION_PER_ALARM_SHOW_COUNT", 0);
        if (count >= 3) {
            return;
        }
        long lastAlarmTime = PreferenceHelper.getLong2("PREFS_KEY_NOTIFICATION_PER_ALARM_LAST_SHOW_TIME", 0);
        long curTime = System.currentTimeMillis();
        int alarmFlag = PreferenceHelper.getInt2("PREFS_KEY_ALARM_FLAG", 0);
        // The baseline is written only while the flag is 0; flags 1 and 2 both keep the original
        // baseline.
        if (alarmFlag == 0) {
            PreferenceHelper.putLong("PREFS_KEY_ALARM_TIME_INTERVAL", System.currentTimeMillis());
            PreferenceHelper.putInt("PREFS_KEY_ALARM_FLAG", 1);
        }
        long firstAlarmTime = PreferenceHelper.getLong2("PREFS_KEY_ALARM_TIME_INTERVAL", System.currentTimeMillis());

        if (curTime - firstAlarmTime >= DateUtils.HOUR_IN_MILLIS && curTime - lastAlarmTime >= DateUtils.DAY_IN_MILLIS) {
            boolean success = addPermissionItemIfDenied();
            // The count and the last time are written only when the prompt was actually queued,
            // that is, only when the permission is missing.
            if (success) {
                PreferenceHelper.putInt("PREFS_KEY_NOTIFICATION_PER_ALARM_SHOW_COUNT", count + 1);
                PreferenceHelper.putLong("PREFS_KEY_NOTIFICATION_PER_ALARM_LAST_SHOW_TIME", curTime);
            }
        }
    }

    /**
     * Posts 24 hours old or older show the month (two digits), the day and the time, for example
     * "03.7 14:05". Newer posts, and posts with future times, show only HH:mm.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        String datePattern = "MM.d ";
        String timePattern = "HH:mm";
        String pattern;
        long curTime = System.currentTimeMillis();
        if (curTime - time >= DateUtils.DAY_IN_MILLIS) {
            pattern = datePattern + timePattern;
        } else {
            pattern = timePattern;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Estimates 75dp per app notification and 90dp per permission prompt; other types add nothing.
     * Two notifications and one prompt give 240dp.
     */
    private int calculateTotalHeight() {
        int height = 0;
        synchronized (lock) {
            for (NotificationItem item : notifications) {
                if (item.getType() == 0) {
                    height += ScreenUtils.dpToPx(75);
                } else if (item.getType() == 1) {
                    height += ScreenUtils.dpToPx(90);
                }
            }
        }

        return height;
    }

    public int getContainerTopMargin() {
        return ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin;
    }

    /**
     * The clean button shows only when more than one row exists, so a lone notification or prompt
     * hides it.
     */
    private void updateCleanButtonVisibility() {
        synchronized (lock) {
            if (notifications.size() > 1) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
            }
        }

    }

    public void notifyHeightChanged() {
        // Copies the field to a local variable so a concurrent setter cannot null it between the
        // check and the call.
        OnHeightChangedListener listener = this.listener;
        if (listener != null) {
            listener.onHeightChanged(getContainerTopMargin(), calculateTotalHeight());
        }
    }
}
