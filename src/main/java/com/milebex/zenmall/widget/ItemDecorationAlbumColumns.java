package com.milebex.zenmall.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Equal gaps of spacingPx between the columns of a grid and below each row, none at the outer
 * edges. Items spanning several columns (full-width headers too) are handled by their span.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final int mColumns;

    public ItemDecorationAlbumColumns(int spacingPx, int columns) {
        mSpacing = spacingPx;
        mColumns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanIndex;
        int spanSize = 1;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof GridLayoutManager.LayoutParams) {
            spanIndex = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
            spanSize = ((GridLayoutManager.LayoutParams) params).getSpanSize();
        } else {
            spanIndex = parent.getChildAdapterPosition(view) % mColumns;
        }
        if (spanIndex < 0) {
            spanIndex = 0;
        }
        // Each column gives up the same width: e.g. 3 columns, 12px: left/right 0/8, 4/4, 8/0.
        outRect.left = mSpacing * spanIndex / mColumns;
        outRect.right = mSpacing - mSpacing * (spanIndex + spanSize) / mColumns;
        outRect.top = 0;
        outRect.bottom = mSpacing;
    }
}
