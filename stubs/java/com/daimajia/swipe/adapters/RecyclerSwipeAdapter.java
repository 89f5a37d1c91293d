package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for AndroidSwipeLayout's RecyclerSwipeAdapter (com.daimajia.swipe, not served): a
 * RecyclerView adapter whose rows hold a SwipeLayout. Its item manager, given each row's layout
 * in onBindViewHolder, remembers which positions are open (in Single mode at most one) and
 * restores that state on rebind.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManagerer = new ItemManager();

    /**
     * This stub never calls it, because its bindView takes the SwipeLayout itself, whereas the
     * library's item manager takes the row view and finds the layout by this id.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        // Only sets the mode and keeps the open positions, whereas the library's manager also
        // forgets them when the mode changes.
        mItemManagerer.mode = mode;
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(mItemManagerer.openPositions);
    }

    public void closeAllItems() {
        mItemManagerer.openPositions.clear();
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(mItemManagerer.positions.keySet())) {
            layout.close(true);
        }
    }

    public void closeAllExcept(SwipeLayout except) {
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(mItemManagerer.positions.keySet())) {
            if (layout != except) {
                layout.close(true);
            }
        }
    }

    public class ItemManager {
        private Attributes.Mode mode = Attributes.Mode.Single;
        private final Set<Integer> openPositions = new LinkedHashSet<Integer>();
        private final Map<SwipeLayout, Integer> positions = new WeakHashMap<SwipeLayout, Integer>();

        public void bindView(SwipeLayout layout, int position) {
            if (positions.put(layout, position) == null) {
                layout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            closeAllExcept(layout);
                        }
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            openPositions.clear();
                        }
                        openPositions.add(positions.get(layout));
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        openPositions.remove(positions.get(layout));
                    }
                });
            }
            if (openPositions.contains(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }
    }
}
