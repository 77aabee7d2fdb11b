/*
 * Shows a bitmap as a circle and, when the view is selected, marks it with a white ring. setBitmap
 * hands the bitmap to Glide with a circle crop to load into this ImageView, and onDraw adds the
 * ring over whatever the superclass drew.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.core.utils.STools;

public class BitmapPickItemView extends AppCompatImageView {

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pickColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;

    public BitmapPickItemView(Context context) {
        this(context, null);
    }

    public BitmapPickItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapPickItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL);

        colorPaint.setStyle(Paint.Style.FILL);

        pickColorPaint.setStyle(Paint.Style.FILL);
        pickColorPaint.setColor(Color.WHITE);
        // DST_OUT erases where it draws; onDraw uses it to punch the ring's centre out of the
        // white disc.
        pickColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        strokeWidth = STools.dip2px(2);
    }

    private Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Glide loads asynchronously, so the image can appear after this call returns.
        Glide.with(getContext()).load(mBitmap).apply(new RequestOptions().circleCrop()).into(this);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The ring's outer radius is a fifth of the width and it is strokeWidth thick: width
            // 100 with a 6 px stroke gives radii 20 and 14. The layer confines the DST_OUT erase
            // to the white disc, so the image shows through the hole instead of being erased too.
            // Both centre coordinates use the width.
            int selectRadius = getWidth() / 5;
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, selectRadius, bgPaint);
            int innerSelectRadius = selectRadius - strokeWidth;
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, innerSelectRadius, pickColorPaint);
            canvas.restoreToCount(layer);
        }
    }
}
