/*
 * Clips the ImageView's image to a circle and strokes an arc of a ring around it in borderPaint.
 * onSizeChanged computes the clip circle and the ring bounds from the view size. onDraw clips,
 * draws the image, restores the canvas and then strokes the arc. setRing sets the arc's start and
 * sweep, and the progress animator drives the sweep from 0 to 360. reset, which also runs on
 * detach, cancels that animator and restores the full ring.
 */
package com.norvotro.alligator.framework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norvotro.alligator.framework.R;

/**
 * Round avatar: the image is clipped to a circle inside a ring drawn in the border colour
 * (transparent, so no ring, until setBorderColor). startProgressAnim draws the ring in over two
 * seconds, as an upload finishing.
 */
public class CircleImageView extends AppCompatImageView {
    private static final long PROGRESS_DURATION = 2000;
    /**
     * drawArc measures angles clockwise from 3 o'clock, so -90 is 12 o'clock, and the progress
     * ring grows from the top.
     */
    private static final float RING_START = -90f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF ringBounds = new RectF();
    private final int borderWidth;
    private float ringStart = RING_START;
    private float ringSweep = 360f;
    private ValueAnimator ringAnimator;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width,
                Math.round(2 * getResources().getDisplayMetrics().density));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Stops any ring animation and shows the whole ring again, for a recycled view.
     */
    public void reset() {
        if (ringAnimator != null) {
            ringAnimator.cancel();
            ringAnimator = null;
        }
        setRing(RING_START, 360f);
    }

    public void startProgressAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(PROGRESS_DURATION);
        animator.addUpdateListener(a -> setRing(RING_START, (float) a.getAnimatedValue()));
        runRingAnimator(animator);
    }

    /**
     * Runs animator as the ring's only animation; reset ends it.
     */
    protected void runRingAnimator(ValueAnimator animator) {
        // Cancelling the previous animator first means two animators never write the ring at once.
        reset();
        ringAnimator = animator;
        animator.start();
    }

    protected void setRing(float start, float sweep) {
        ringStart = start;
        ringSweep = sweep;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f;
        // A stroke is centred on its path, so the bounds move in by half the width to keep the
        // whole stroke inside the view: a 100x100 view with width 6 gets bounds from 3 to 97.
        ringBounds.set(cx - radius + borderWidth / 2f, cy - radius + borderWidth / 2f,
                cx + radius - borderWidth / 2f, cy + radius - borderWidth / 2f);
        // In that example, the ring covers radii 44 to 50 and the image is clipped to radius 38.
        // max keeps the radius from going negative in a view narrower than four ring widths.
        clipPath.reset();
        // A gap as wide as the ring keeps the image clear of it.
        clipPath.addCircle(cx, cy, Math.max(0f, radius - 2 * borderWidth), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // A fully transparent paint would draw nothing, so the arc is skipped until setBorderColor
        // gives it some alpha.
        if (borderPaint.getAlpha() != 0) {
            canvas.drawArc(ringBounds, ringStart, ringSweep, false, borderPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the animator from invalidating a detached view, and leaves the
        // ring full for a later attach.
        reset();
    }
}
