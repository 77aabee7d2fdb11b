/*
 * Wraps a decoded bitmap as an editable widget that paints through a matrix supplied by its base
 * class. It sizes itself from the bitmap's pixel dimensions, and initMatrix fits it to 30% of the
 * parent's width, centered.
 */
package com.norvotro.alligator.view.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class StickerItem extends WidgetBaseView {

    private Bitmap mBitmap;

    private final boolean isPhoto;

    public StickerItem(Bitmap mBitmap, boolean isPhoto) {
        this.mBitmap = mBitmap;
        this.isPhoto = isPhoto;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, getDrawMatrix(), null);
    }

    @Override
    protected void initMatrix() {
        int width = (int) (parentRect.width() * 0.3f);
        int iwidth = getIntrinsicWidth();
        int iheight = getIntrinsicHeight();

        // For example, a 1000-wide parent and a 500×400 bitmap give width 300 and scale 0.6. The
        // scaled bitmap is 300×240 and is translated to x = 350.
        float scale = 1.0f * width / iwidth;

        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((parentRect.width() - iwidth * scale) / 2, (parentRect.height() - iheight * scale) / 2);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        canvas.drawBitmap(mBitmap, matrix, null);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    protected float getOffset() {
        // Photos get no offset and other stickers get 0.14; the base class reads this value.
        return isPhoto ? 0f : 0.14f;
    }
}
