/*
 * Draws a round colour swatch with a white border, plus a white ring in the middle when selected.
 * setColor changes the fill and redraws, and every radius derives from the view width.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norvotro.core.utils.STools;

public class ColorPickItemView extends View {

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pickColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;

    public ColorPickItemView(Context context) {
        this(context, null);
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL);

        colorPaint.setStyle(Paint.Style.FILL);

        pickColorPaint.setStyle(Paint.Style.FILL);
        pickColorPaint.setColor(Color.WHITE);
        pickColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Thickness of both the border and the selection ring.
        strokeWidth = STools.dip2px(2);
    }

    public void setColor(@ColorInt int color) {
        colorPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is a white disc of half the width with the colour disc strokeWidth smaller on
        // top, e.g. width 90 and stroke 6 give radii 45 and 39.
        int outerRadius = getWidth() / 2;
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, outerRadius, bgPaint);
        int innerRadius = outerRadius - strokeWidth;
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, innerRadius, colorPaint);
        if (isSelected()) {
            int selectRadius = getWidth() / 5;
            // Ring of radius width / 5 (18 for width 90, hole 12): the white disc is drawn in its
            // own layer and its centre erased with DST_OUT, so the swatch colour shows through the
            // hole rather than being erased.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, selectRadius, bgPaint);
            int innerSelectRadius = selectRadius - strokeWidth;
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, innerSelectRadius, pickColorPaint);
            canvas.restoreToCount(layer);
        }
    }
}
