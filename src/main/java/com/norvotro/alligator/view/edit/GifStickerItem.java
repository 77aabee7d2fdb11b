/*
 * Animated sticker that draws a looping GIF through the base widget's transform matrices. The
 * constructor starts the animation at once. onStart shows and runs the GIF, and onStop hides and
 * stops it.
 */
package com.norvotro.alligator.view.edit;

import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

public class GifStickerItem extends WidgetBaseView {
    private GifDrawable drawable;
    private final boolean isPhoto;
    public  String gifPath;

    public GifStickerItem(String gifPath, GifDrawable drawable, boolean isPhoto) {
        this.drawable = drawable;
        this.isPhoto = isPhoto;
        this.gifPath = gifPath;
        // A loop count of 0 makes the GIF repeat without end.
        drawable.setLoopCount(0);
        onStart();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // setMatrix replaces the canvas transform rather than combining with it; save and restore
        // put the old one back.
        canvas.setMatrix(getDrawMatrix());

        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Sizes the sticker to 30 percent of the parent width and centres it. A 200x100 GIF in a
     * 1000x1600 parent scales by 1.5 to 300x150 at (350, 725).
     */
    @Override
    protected void initMatrix() {
        int size = (int) (parentRect.width() * 0.3f);
        int intrinsicWidth = getIntrinsicWidth();
        int intrinsicHeight = getIntrinsicHeight();
        float scale = size * 1f / intrinsicWidth;
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((parentRect.width() - intrinsicWidth * scale) / 2, (parentRect.height() - intrinsicHeight * scale) / 2);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        canvas.save();
        canvas.setMatrix(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void onStart() {
        super.onStart();
        drawable.setVisible(true, true);
        drawable.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        drawable.setVisible(false, false);
        drawable.stop();
    }

    @Override
    public boolean isGif() {
        return true;
    }
}
