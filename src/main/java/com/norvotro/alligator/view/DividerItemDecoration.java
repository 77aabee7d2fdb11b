/*
 * Reads the theme's list divider once in the constructor; getItemOffsets reserves a gap of the
 * divider's intrinsic height below each item, or its intrinsic width to the right in a horizontal
 * list, and onDraw paints the divider into that gap for every child on screen. When the theme
 * gives no divider, items get no gap and nothing is drawn.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each item. In a vertical list the line starts
 * startInset pixels from the left edge (past an item's icon); in a horizontal list it starts
 * startInset pixels from the top.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int startInset;
    private final Rect bounds = new Rect();

    public DividerItemDecoration(Context context, int orientation, int startInset) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // May be null when the theme sets no listDivider, which is why both getItemOffsets and
        // onDraw check it first.
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.startInset = startInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The gap must match the drawn height, or the divider would overlap the next item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bounds include this decoration's offsets and the child's margins, so their
            // bottom edge is the bottom of the reserved gap; the shared Rect avoids an allocation
            // per child per frame.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation lets the divider follow an item during animations:
                // bounds.bottom 120, translationY 10.4 and a divider 2 high draw from 128 to 130.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft() + startInset, bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop() + startInset,
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
