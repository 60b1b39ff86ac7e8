/*
 * Drives paged loading for a RecyclerView with a LinearLayoutManager and pauses the shared image
 * loader while the list moves. onScrolled reacts only to downward scrolls: the loading flag stays
 * set until the item count grows past previousTotal, then near the end it calls onScrollEnd once
 * and sets the flag again until the next page arrives. onScrollStateChanged pauses image loading
 * on drag or fling as configured and resumes it when idle.
 */
package com.milebex.zenmall.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerPagingScrollListener extends RecyclerView.OnScrollListener {
    public static final int VISIBLE_THRESHOLD = 2;
    private OnScrollEndingListener externalListener;
    private int previousTotal = 0;
    /**
     * Starts true with previousTotal 0, so the first downward scroll over any items clears it. If
     * a requested page adds no items, it stays true and no further end calls fire.
     */
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    private final ImageLoader imageLoader;
    private boolean pauseOnScroll;
    private boolean pauseOnFling;

    public RecyclerPagingScrollListener(boolean pauseOnScroll, boolean pauseOnFling, LinearLayoutManager layoutManager, OnScrollEndingListener listener) {
        this.layoutManager = layoutManager;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        externalListener = listener;
        imageLoader = ImageLoader.getInstance();
    }

    public RecyclerPagingScrollListener(boolean pauseOnScroll, boolean pauseOnFling, LinearLayoutManager layoutManager) {
        this(pauseOnScroll, pauseOnFling, layoutManager, null);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resumes on every idle state, whichever pause flags are set.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        //Ver si se esta scroleando hacia abajo y si hay mas elementos debe seguir cargandose
        super.onScrolled(recyclerView, dx, dy);

        if (dy > 0) {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if ((totalItemCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Fires when the items left after the visible ones are within VISIBLE_THRESHOLD of the
            // first visible position: with 20 items, 5 visible and the first at 13, 15 <= 15
            // fires; with the first at 12, 15 <= 14 does not.
            if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD))) {
                Log.i("InfiniteScrollListener", "End reached");
                if(externalListener != null)
                    externalListener.onScrollEnd(totalItemCount);

                // Set even with no listener, so at most one end event is sent per growth in item
                // count.
                loading = true;
            }
        }
    }

    public interface OnScrollEndingListener {
        public void onScrollEnd(int itemCount);
    }

}
