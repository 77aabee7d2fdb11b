/*
 * Reads the page count from the pager's adapter on every measure and draw, so it never keeps its
 * own count. Selecting a page redraws the row so the opaque dot moves, and changing the adapter
 * also measures again, since the width depends on the count. Without a pager or adapter it
 * measures to its padding alone and draws nothing.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of round dots, one per page of the attached pager; the current page's dot is opaque and
 * the others translucent.
 */
public class RoundPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int gap;
    private ViewPager viewPager;

    public RoundPageIndicator(Context context) {
        this(context, null);
    }

    public RoundPageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundPageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the radius is 6 px and the gap 12 px.
        radius = Math.round(3 * density);
        gap = Math.round(6 * density);
        paint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Selecting a page only changes which dot is opaque, so a redraw is enough.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                // A new adapter may have another page count, hence a new width.
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        // Zero stands for no pager or no adapter; onMeasure and onDraw both depend on it.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Each dot is 2 * radius wide with a gap between neighbours: 3 pages, radius 6 and gap 12
        // give 36 + 24 = 60 px.
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
        // resolveSize keeps the wanted size unless the parent's spec forces or caps it.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // Centre of the first dot, with the row centred in the view's full width: width 100 and
        // row 60 give 20 + 6 = 26, and later dots follow at 44 and 62.
        float left = (getWidth() - (count * 2 * radius + (count - 1) * gap)) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // 100 out of 255 makes the other dots translucent.
            paint.setAlpha(i == current ? 255 : 100);
            canvas.drawCircle(left + i * (2 * radius + gap), cy, radius, paint);
        }
    }
}
