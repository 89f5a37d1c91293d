/*
 * A horizontal list of font thumbnails driven by the shared TypefaceManager. The adapter reads
 * each font's state from the manager and pushes it into the item view setters. This view is also
 * the item listener, turning clicks into download requests, pause and resume, or selection.
 * setupView must run after construction: it registers for list-change notifications, which call
 * notifyDataSetChanged, and detaching unregisters. Download callbacks update only on-screen
 * children whose tag matches the font id, and selectedPosition holds a font id rather than a list
 * position.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yy.only.base.R;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.util.ScreenUtils;
import app.util.TypefaceManager;

public class TypefaceListView extends HListView implements TypefaceManager.ListChangeListener,
        TypefaceListItemView.ItemActionListener {
    /**
     * Receives the newly selected font id, or 0 when a click cleared the selection.
     */
    public static interface SelectionListener {
        void onSelected(int id);
    }

    /**
     * Attached as each item view's tag. itemId records which font the view currently shows, so
     * getView can tell whether a recycled view needs rebinding.
     */
    public class ViewHolder {
        public int itemId;
    }

    public class TypefaceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Read from the manager on each call, so it has to agree with the manager's data
            // whenever notifyDataSetChanged runs.
            return getDataManager().getCount();
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects; views bind by font id through getIdAt, and getItemId
            // returns the position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Re-applies activation to on-screen children without rebinding them. A child is activated
         * only if its holder id equals selectedPosition and that font is available. For example,
         * with id 7 selected and available, only the child tagged 7 is activated and every other
         * child is cleared.
         */
        public void refreshActivation() {
            final int begin = getFirstVisiblePosition();
            boolean available = getDataManager().isAvailable(selectedPosition);

            for (int i = 0; i < getChildCount(); i++) {
                int position = begin + i;

                // Children whose computed position falls outside the manager's current count are
                // left untouched.
                if (position < getDataManager().getCount() && position >= 0) {
                    View childView = getChildAt(i);
                    if (childView != null && childView instanceof TypefaceListItemView) {
                        ViewHolder holder = (ViewHolder) childView.getTag();
                        if (holder != null) {
                            if (available && selectedPosition == holder.itemId) {
                                childView.setActivated(true);
                            } else {
                                childView.setActivated(false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypefaceListItemView itemView = (TypefaceListItemView) convertView;
            boolean isNewView = false;

            if (itemView == null) {
                itemView = createItemView();
                convertView = itemView;
                isNewView = true;
            }

            int itemId = getDataManager().getIdAt(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Rebinds only new views or recycled views now showing a different font. A view reused
            // for the same id keeps its current state and thumbnail.
            if (isNewView || holder.itemId != itemId) {
                holder.itemId = itemId;

                boolean selectable = getDataManager().hasActiveRequest(itemId);
                // checked stands for paused, meaning not loading. This matches onItemChecked,
                // which pauses the download.
                boolean checked = !getDataManager().isLoading(itemId);
                boolean finished = getDataManager().isAvailable(itemId);
                int progress = getDataManager().getProgress(itemId);

                // Order matters because the setters are gated. finished goes first so the later
                // gates see the new value, and selectable comes before checked and progress, which
                // are ignored unless selectable.
                itemView.setFinished(finished);
                itemView.setSelectable(selectable);
                itemView.setChecked(checked);
                itemView.setProgress(progress);

                if (finished && selectedPosition == itemId) {
                    itemView.setActivated(true);
                } else {
                    itemView.setActivated(false);
                }

                // The old thumbnail is cleared first so a recycled view does not show the previous
                // font's image; the view itself is then handed to loadThumbnail.
                itemView.setImageBitmap(null);
                getDataManager().loadThumbnail(itemId, itemView);
            }

            return convertView;
        }
    }

    public TypefaceListAdapter adapter;
    public SelectionListener selectionListener;
    /**
     * Despite its name, this holds a font id and is compared with ViewHolder.itemId throughout; it
     * is set to 0 when the selection is cleared.
     */
    public int selectedPosition = 0;

    public TypefaceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TypefaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceListView(Context context) {
        super(context);
    }

    /**
     * Each item is a 75dp square with this list as its action listener and a fresh ViewHolder tag,
     * which getView and the download callbacks rely on.
     */
    public final TypefaceListItemView createItemView() {
        TypefaceListItemView itemView = new TypefaceListItemView(getContext());
        itemView.setItemActionListener(this);
        itemView.setTag(new ViewHolder());
        itemView.setLayoutParams(new AbsHListView.LayoutParams(ScreenUtils.dpToPx(75.0F),
                ScreenUtils.dpToPx(75.0F)));
        return itemView;
    }

    public final void initAdapter() {
        adapter = new TypefaceListAdapter();
        setAdapter(adapter);
    }

    /**
     * Looked up again on every call instead of being cached in a field.
     */
    public final TypefaceManager getDataManager() {
        return TypefaceManager.getInstance(getContext());
    }

    /**
     * Must be called once before the list shows data. It registers for change notifications,
     * styles the list, creates the adapter and asks the manager to refresh with updateList(null).
     */
    public void setupView() {
        getDataManager().addChangeListener(this);

        setBackgroundColor(getResources().getColor(R.color.tab_menu_color_listview_background));
        setDivider(new ColorDrawable(Color.argb(30, 51, 51, 51)));
        setDividerWidth(1);
        setVerticalScrollBarEnabled(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        initAdapter();
        getDataManager().updateList(null);
    }

    /**
     * Stores the id and re-applies activation to visible children. Before setupView has created
     * the adapter, only the field changes.
     */
    public void setSelectedPosition(int id) {
        selectedPosition = id;

        if (adapter != null) {
            adapter.refreshActivation();
        }
    }

    public void setSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    @Override
    public void onItemClicked(TypefaceListItemView view) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // clicking the selected item again clears the selection
        if (selectedPosition == holder.itemId) {
            selectedPosition = 0;
            view.setActivated(false);
        } else {
            selectedPosition = holder.itemId;
            view.setActivated(true);
        }

        setSelectedPosition(selectedPosition);

        // The listener gets the new id, or 0 when this click cleared the selection.
        if (selectionListener != null) {
            selectionListener.onSelected(selectedPosition);
        }
    }

    @Override
    public void onItemSelectStart(TypefaceListItemView view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        getDataManager().requestFont(holder.itemId, new TypefaceManager.TypefaceCallback() {
            @Override
            public void onLoaded(int fontId) {
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    if (childView != null && childView instanceof TypefaceListItemView) {
                        ViewHolder childViewHolder = (ViewHolder) childView.getTag();
                        if (childViewHolder != null && childViewHolder.itemId == fontId) {
                            TypefaceListItemView itemView = (TypefaceListItemView) childView;
                            // Marks only the first matching child finished; from then on its other
                            // state setters are ignored.
                            itemView.setFinished(true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgress(int fontId, int progress) {
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    if (childView != null && childView instanceof TypefaceListItemView) {
                        ViewHolder childViewHolder = (ViewHolder) childView.getTag();
                        if (childViewHolder != null && childViewHolder.itemId == fontId) {
                            // Progress is read back from the manager by id rather than taken from
                            // the callback's progress argument.
                            int progress2 = getDataManager().getProgress(fontId);

                            TypefaceListItemView itemView = (TypefaceListItemView) childView;
                            itemView.setProgress(progress2);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int fontId) {
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    if (childView != null && childView instanceof TypefaceListItemView) {
                        ViewHolder childViewHolder = (ViewHolder) childView.getTag();
                        if (childViewHolder != null && childViewHolder.itemId == fontId) {
                            TypefaceListItemView itemView = (TypefaceListItemView) childView;
                            // Returns the item to the not-selectable state, so the next click on
                            // it calls onItemSelectStart and requests the font again.
                            itemView.setSelectable(false);
                        }
                    }
                }
            }
        });
        view.setSelectable(true);
    }

    @Override
    public void onItemChecked(TypefaceListItemView view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        getDataManager().pauseLoading(holder.itemId);
        view.setChecked(true);
    }

    @Override
    public void onItemUnchecked(TypefaceListItemView view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        getDataManager().resumeLoading(holder.itemId);
        view.setChecked(false);
    }

    @Override
    public void onListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getDataManager().removeChangeListener(this);
    }
}
