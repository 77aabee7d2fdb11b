/*
 * Scrolls a RecyclerView quickly so that the target item's centre meets the centre of the list,
 * and can report when such a scroll has come to rest. onStart arms a flag. The scroll listener
 * added by setScrollListener calls the adapter on the next idle state and then disarms the flag.
 */
package com.norvotro.alligator.view.feed;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(final Context context) {
        super(context);
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    /**
     * Aligns the centres and ignores snapPreference. For example, box 0..1000 and view 100..300
     * give 500 − 200 = 300.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    /**
     * The value is milliseconds per pixel, so 1000 px takes about 100 ms.
     */
    @Override
    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        return 0.1f;
    }

    private boolean needCallListener;

    @Override
    protected void onStart() {
        super.onStart();
        needCallListener = true;
    }

    private AnimatorListenerAdapter listener;
    /**
     * Each call adds another scroll listener to the RecyclerView. All of them share one flag, so
     * only the first to see idle after a start calls the adapter.
     */
    public void setScrollListener(final RecyclerView recyclerView, AnimatorListenerAdapter listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (needCallListener && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    CenterSmoothScroller.this.listener.onAnimationEnd(null);
                    needCallListener = false;
                }
            }
        });
        this.listener = listener;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
