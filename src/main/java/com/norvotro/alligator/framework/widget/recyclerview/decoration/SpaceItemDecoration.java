package com.norvotro.alligator.framework.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space around every cell of a grid (or list): between columns, between rows, and
 * along the list's edges. With 2 columns and 12px, a row reads 12 | cell | 12 | cell | 12.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        boolean firstRow = position == 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = grid.getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
            firstRow = position != RecyclerView.NO_POSITION
                    && grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        }
        // Each column gives up part of its left space to the column before it, so all gaps match.
        outRect.left = space - spanIndex * space / spanCount;
        outRect.right = (spanIndex + spanSize) * space / spanCount;
        outRect.top = firstRow ? space : 0;
        outRect.bottom = space;
    }
}
