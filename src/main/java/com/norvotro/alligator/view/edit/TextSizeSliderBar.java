/*
 * Draws a vertical slider: a white tapered wedge with a shadowed white knob that the user drags up
 * and down, reporting a 0..1 value in which the top is 1. onSizeChanged derives the wedge corners,
 * the knob radius and a narrow strip at the right edge (defaultBounds) from the view size. onDraw
 * interpolates every shape between the full wedge and that strip using animFraction. Touches call
 * startAnim to expand or collapse and setBarLocation to move the knob and notify the listener.
 * Progress is stored inverted, 0 at the top, so setProgress and the listener both flip it.
 */
package com.norvotro.alligator.view.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvotro.core.utils.STools;

public class TextSizeSliderBar extends View {

    /**
     * Knob position, from 0 at the top of the track to 1 at the bottom; the public value is 1
     * minus this.
     */
    private float progress;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barRadius;

    Path progressPath;

    private float[] topLeft = new float[2];
    private float[] topRight = new float[2];
    private float[] bottomLeft = new float[2];
    private float[] bottomRight = new float[2];
    private float[] barCenter = new float[2];

    private RectF defaultBounds = new RectF();

    /**
     * 0 draws the full wedge at the left; 1 draws it collapsed onto defaultBounds at the right
     * edge.
     */
    private float animFraction; // 0 .. 1


    public TextSizeSliderBar(final Context context) {
        this(context, null);
    }

    public TextSizeSliderBar(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSizeSliderBar(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progressPath = new Path();

        // Hardware acceleration on many Android versions does not draw shadow layers on paths and
        // circles, so a software layer keeps both shadows visible.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setShadowLayer(STools.dip2px(1), 0, STools.dip2px(1), 0x33000000);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(0xFFFFFFFF);
        barPaint.setShadowLayer(STools.dip2px(4), 0, STools.dip2px(2), 0x80000000);

        // The slider starts expanded and collapses to the right-hand strip one second after
        // construction.
        postDelayed(() -> TextSizeSliderBar.this.startAnim(false), 1000);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == oldw && h == oldh) return;

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // The track is 70% of the width and the knob's diameter equals it, so with w = 100 the
        // radius is 35 and the wedge spans x 0..70.
        barRadius = w * 0.7f / 2;

        topLeft[0] = 0;
        topLeft[1] = barRadius;

        topRight[0] = w * 0.7f;
        topRight[1] = barRadius;

        // The bottom edge is a short segment centred under the knob, 1/12 of the track wide; with
        // w = 100 it runs from about 32.1 to 37.9.
        bottomLeft[0] = w * 0.7f / 2 + w * 0.7f / 24;
        bottomLeft[1] = h - barRadius;

        bottomRight[0] = w * 0.7f / 2 - w * 0.7f / 24;
        bottomRight[1] = h - barRadius;

        // The collapsed strip is the rightmost sixth of the track width (w = 100 gives x
        // 88.3..100) and spans the knob's vertical travel, barRadius to h − barRadius;
        // setBarLocation uses its top and bottom as the touch range.
        defaultBounds.set(w - w * 0.7f / 6, barRadius, w, h - barRadius);

        barCenter[0] = w * 0.7f / 2;
        barCenter[1] = barRadius + progress * (h - 2 * barRadius);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        progressPath.reset();
        progressPath.moveTo(topLeft[0] - animFraction * (topLeft[0] - defaultBounds.left), topLeft[1]);
        progressPath.lineTo(topRight[0] - animFraction * (topRight[0] - defaultBounds.right), topRight[1]);
        progressPath.lineTo(bottomLeft[0] - animFraction * (bottomLeft[0] - defaultBounds.right), bottomLeft[1]);
        // When collapsed, this point lands a quarter of the strip's width left of its right edge,
        // so the wedge becomes a thin sliver rather than a line.
        progressPath.lineTo(bottomRight[0] - animFraction * (bottomRight[0] - defaultBounds.right + defaultBounds.width() / 4), bottomRight[1]);
        progressPath.close();

        // Alpha falls linearly from 255 when expanded to 77 when collapsed.
        progressPaint.setAlpha((int) (255 - animFraction * (255 - 77)));
        canvas.drawPath(progressPath, progressPaint);

        // The knob's x slides from the track centre to the right edge; its y is recomputed from
        // the current height, so it follows progress without waiting for onSizeChanged.
        canvas.drawCircle(barCenter[0] - animFraction * (barCenter[0] - defaultBounds.right),
                barRadius + progress * (getHeight() - 2 * barRadius), barRadius, barPaint);
    }

    ValueAnimator animator;

    private void startAnim(final boolean show) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Starting from the current fraction lets a reversed animation continue from wherever the
        // previous one stopped; show targets 0 (expanded) and hide targets 1.
        animator = ValueAnimator.ofFloat(animFraction, show ? 0 : 1);
        animator.setDuration(150);
        animator.addUpdateListener(animation -> {
            TextSizeSliderBar.this.animFraction = (float) animation.getAnimatedValue();
            TextSizeSliderBar.this.postInvalidate();
        });
        animator.start();
    }

    private ProgressChangeListener listener;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startAnim(true);
            setBarLocation(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startAnim(false);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setBarLocation(event);
        }
        // Returning true for every event keeps this view receiving the MOVE and UP events that
        // follow a DOWN.
        return true;

    }

    void setBarLocation(final MotionEvent event) {
        // Touches above or below the knob's travel leave progress unchanged. With h = 300 and w =
        // 100 the range is y 35..265, so y = 150 gives progress 0.5 and the listener gets 0.5,
        // while y = 35 gives progress 0 and the listener gets 1.
        if (event.getY() >= defaultBounds.top && event.getY() <= defaultBounds.bottom) {
            progress = (event.getY() - defaultBounds.top) / defaultBounds.height();

            if (listener != null) {
                listener.onChange(1 - progress);
            }
        }

        postInvalidate();
    }

    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        // Stored inverted so that 1 puts the knob at the top, matching the values the listener
        // reports.
        this.progress = 1 - progress;
        TextSizeSliderBar.this.postInvalidate();
    }

    public void setProgressChangeListener(final ProgressChangeListener listener) {
        this.listener = listener;
    }

    public interface ProgressChangeListener {
        void onChange(@FloatRange(from = 0, to = 1) float progress);
    }
}
