package com.norvotro.alligator.framework.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap between the cells of a grid with a fixed number of columns, and none along its
 * edges: with 3 columns the cells are (width - 2 * gap) / 3 wide.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int gap;
    private final int columns;

    public ItemDecorationAlbumColumns(int gap, int columns) {
        this.gap = gap;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % columns;
        // Every cell loses the same width: column c gives c/columns of a gap on its left.
        outRect.left = column * gap / columns;
        outRect.right = gap - (column + 1) * gap / columns;
        outRect.top = position >= columns ? gap : 0;
    }
}
