/*
 * Small working replacement for RecyclerBindableAdapter (com.danil.recyclerbindableadapter), a
 * library not served by any registry here. Written from how the app calls it.
 */
package com.danil.recyclerbindableadapter.library;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with header views shown before the items and footer
 * views after them. Subclasses name the row layout (layoutId), make the holder (viewHolder) and
 * bind it (onBindItemViewHolder).
 * <p>
 * Item positions (getItem, add, set, indexOf, removeChild and the position passed to
 * onBindItemViewHolder) are indexes in the item list, headers not counted. getItemType is asked
 * with the adapter position, headers counted. Changes are reported to the RecyclerView at the
 * adapter positions, i.e. offset by the headers.
 */
public abstract class RecyclerBindableAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by items that take more than one column where a GridLayoutManager lays the list
     * out.
     */
    public interface SpanItemInterface {
        int getGridSpan();
    }

    // Header and footer rows have these view types, item types come from getItemType.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    // Payload for rows whose item position moved: they are bound again in place, so the position
    // their holder got in bindView stays right, without a change animation.
    private static final Object POSITION_MOVED = new Object();

    private final List<T> mItems = new ArrayList<>();
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    protected abstract int layoutId(int type);

    protected abstract VH viewHolder(View view, int type);

    protected abstract void onBindItemViewHolder(VH viewHolder, int position, int type);

    /**
     * View type of the item row at this adapter position. All items share type 0 unless a
     * subclass says otherwise.
     */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mItems.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER;
        }
        if (position >= mHeaders.size() + mItems.size()) {
            return TYPE_FOOTER;
        }
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return new HeaderFooterHolder(new FrameLayout(parent.getContext()));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId(viewType), parent, false);
        return viewHolder(view, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = mHeaders.size();
        if (position < headers) {
            ((HeaderFooterHolder) holder).show(mHeaders.get(position));
        } else if (position >= headers + mItems.size()) {
            ((HeaderFooterHolder) holder).show(mFooters.get(position - headers - mItems.size()));
        } else {
            onBindItemViewHolder((VH) holder, position - headers, holder.getItemViewType());
        }
    }

    /**
     * In a GridLayoutManager headers and footers take the whole row and an item takes the columns
     * its getGridSpan asks for (one for items that don't say). A span lookup the app set itself is
     * kept.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            if (lookup instanceof GridLayoutManager.DefaultSpanSizeLookup || lookup instanceof SpanLookup) {
                gridLayoutManager.setSpanSizeLookup(new SpanLookup(this, gridLayoutManager));
            }
        }
    }

    public int getRealItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The adapter's own list: changing it directly needs a notify call afterwards.
     */
    public List<T> getItems() {
        return mItems;
    }

    public int indexOf(T item) {
        return mItems.indexOf(item);
    }

    public void add(T item) {
        mItems.add(item);
        notifyItemInserted(mHeaders.size() + mItems.size() - 1);
    }

    public void add(int position, T item) {
        mItems.add(position, item);
        notifyItemInserted(mHeaders.size() + position);
        notifyPositionsMoved(position + 1);
    }

    public void addAll(List<T> items) {
        int start = mHeaders.size() + mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void set(int position, T item) {
        mItems.set(position, item);
        notifyItemChanged(mHeaders.size() + position);
    }

    public void removeChild(int position) {
        mItems.remove(position);
        notifyItemRemoved(mHeaders.size() + position);
        notifyPositionsMoved(position);
    }

    /**
     * Removes all items; headers and footers stay.
     */
    public void clear() {
        int count = mItems.size();
        mItems.clear();
        notifyItemRangeRemoved(mHeaders.size(), count);
    }

    public void addHeader(View header) {
        mHeaders.add(header);
        notifyItemInserted(mHeaders.size() - 1);
    }

    public void removeHeader(View header) {
        int index = mHeaders.indexOf(header);
        if (index >= 0) {
            mHeaders.remove(index);
            notifyItemRemoved(index);
        }
    }

    public View getHeader(int index) {
        return mHeaders.get(index);
    }

    public int getHeadersCount() {
        return mHeaders.size();
    }

    public void addFooter(View footer) {
        mFooters.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooter(View footer) {
        int index = mFooters.indexOf(footer);
        if (index >= 0) {
            mFooters.remove(index);
            notifyItemRemoved(mHeaders.size() + mItems.size() + index);
        }
    }

    public View getFooter(int index) {
        return mFooters.get(index);
    }

    public int getFootersCount() {
        return mFooters.size();
    }

    private void notifyPositionsMoved(int fromPosition) {
        if (fromPosition < mItems.size()) {
            notifyItemRangeChanged(mHeaders.size() + fromPosition, mItems.size() - fromPosition, POSITION_MOVED);
        }
    }

    private static class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final RecyclerBindableAdapter<?, ?> mAdapter;
        private final GridLayoutManager mLayoutManager;

        SpanLookup(RecyclerBindableAdapter<?, ?> adapter, GridLayoutManager layoutManager) {
            mAdapter = adapter;
            mLayoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            int spanCount = mLayoutManager.getSpanCount();
            int itemPosition = position - mAdapter.mHeaders.size();
            if (itemPosition < 0 || itemPosition >= mAdapter.mItems.size()) {
                return spanCount;
            }
            Object item = mAdapter.mItems.get(itemPosition);
            if (item instanceof SpanItemInterface) {
                return Math.min(((SpanItemInterface) item).getGridSpan(), spanCount);
            }
            return 1;
        }
    }

    /**
     * Row of a header or footer view. The view is put into a frame at bind time rather than being
     * the row itself, so the same view can be removed and added again, or move to another list
     * (one loader view serves two lists in the app), while the row it left is still animating out.
     */
    private static class HeaderFooterHolder extends RecyclerView.ViewHolder {

        HeaderFooterHolder(FrameLayout frame) {
            super(frame);
        }

        void show(View view) {
            FrameLayout frame = (FrameLayout) itemView;
            if (view.getParent() == frame) {
                return;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            frame.removeAllViews();
            // The frame takes the width and height the view asks for in the list. A view that asks
            // for none is given the list's row size here and keeps it: otherwise the frame would
            // give it match-parent height, and the next frame it is shown in would take that on.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            frame.setLayoutParams(new RecyclerView.LayoutParams(params.width, params.height));
            frame.addView(view);
        }
    }
}
