/*
 * Holds the geometry for an item drawn on an edit canvas. A subclass supplies the intrinsic size
 * and a base matrix, set by initMatrix whenever onBoundsChange records the parent view's size;
 * drag, scale and rotate gestures build up in a separate supplementary matrix. The effective
 * transform is the base matrix followed by the supplementary one, and display rects, sizes, scale
 * and rotation are all read back from that product. checkRegionPath maps the item's corners into a
 * quadrilateral path, and getFactRect turns those corners back into the item's unrotated size.
 * Several getters reuse shared Matrix, array and Path instances instead of allocating new ones.
 */
package com.norvotro.alligator.view.edit;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class WidgetBaseView {

    static final float DEFAULT_MIN_SCALE = 0.3f;

    /**
     * Placement set by initMatrix; gestures never change it.
     */
    final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds all user drags, scales and rotations, applied after the base matrix.
     */
    final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    final Rect parentRect = new Rect();

    private String mTag;

    private Path regionPath = new Path();
    final float[] pointOne = new float[2];
    final float[] pointTwo = new float[2];
    final float[] pointThree = new float[2];
    final float[] pointFour = new float[2];
    final Matrix regionTempMatrix = new Matrix();

    /**
     * Scratch buffer shared by getWidth, getHeight and getScale.
     */
    float[] matrixValues = new float[9];

    protected abstract void initMatrix();

    void onBoundsChange(final View view) {
        parentRect.set(0, 0, view.getWidth(), view.getHeight());
        initMatrix();
    }

    /**
     * postConcat applies the supplementary transform after the base one; the same Matrix instance
     * is returned every time, so its contents change on the next call.
     */
    Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    public Matrix getSuppMatrix() {
        return mSuppMatrix;
    }

    public Matrix getBaseMatrix() {
        return mBaseMatrix;
    }

    public RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Width is the length of the mapped top edge (pointOne to pointTwo) and height the length of
     * the right edge (pointTwo to pointFour), so rotation does not change them; the result is
     * centred on the bounding box. For a 100×50 item rotated 90°, the display rect is 50×100 but
     * this returns 100×50.
     */
    public RectF getFactRect() {
        checkRegionPath(0);

        float width = (float) Math.sqrt((pointTwo[0] - pointOne[0]) * (pointTwo[0] - pointOne[0]) + (pointTwo[1] - pointOne[1]) * (pointTwo[1] - pointOne[1]));
        float height = (float) Math.sqrt((pointTwo[0] - pointFour[0]) * (pointTwo[0] - pointFour[0]) + (pointTwo[1] - pointFour[1]) * (pointTwo[1] - pointFour[1]));
        RectF displayRect = getDisplayRect();
        RectF factRect = new RectF();
        factRect.set(displayRect.centerX() - width / 2, displayRect.centerY() - height / 2, displayRect.centerX() + width / 2, displayRect.centerY() + height / 2);
        return factRect;
    }

    /**
     * mapRect gives the axis-aligned bounding box of the transformed rect, so it grows with
     * rotation; each call returns a new RectF.
     */
    public RectF getDisplayRect(final Matrix matrix) {
        RectF rect = new RectF();
        rect.set(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        matrix.mapRect(rect);

        return rect;
    }

    public float getWidth() {
        getDrawMatrix().getValues(matrixValues);

        // Once the item is rotated, MSCALE_X holds scale × cos θ, so this equals the scaled width
        // only at zero rotation.
        return matrixValues[Matrix.MSCALE_X] * getIntrinsicWidth();
    }

    public float getHeight() {
        getDrawMatrix().getValues(matrixValues);

        return matrixValues[Matrix.MSCALE_Y] * getIntrinsicHeight();
    }

    public abstract int getIntrinsicWidth();

    public abstract int getIntrinsicHeight();

    public abstract void draw(Canvas canvas, Matrix matrix);

    public abstract void draw(Canvas canvas);

    /**
     * This and getRealDrawPath return the same Path, which the next call of either rebuilds.
     */
    public Path getDrawPath() {
        checkRegionPath(getOffset());

        return regionPath;
    }

    public Path getRealDrawPath() {
        checkRegionPath(0);

        return regionPath;
    }

    /**
     * Corners start from the base-mapped rect and then pass through the supplementary matrix
     * alone, because the base transform is already applied. The inset uses the rect width on both
     * axes: offset 0.1 on a 200-wide rect moves each corner 20 px inwards, both horizontally and
     * vertically.
     */
    public void checkRegionPath(float offset) {
        RectF displayRect = getDisplayRect(getBaseMatrix());
        float offsetLength = displayRect.width() * offset;

        pointOne[0] = displayRect.left + offsetLength;
        pointOne[1] = displayRect.top + offsetLength;
        pointTwo[0] = displayRect.left + displayRect.width() - offsetLength;
        pointTwo[1] = displayRect.top + offsetLength;
        pointThree[0] = displayRect.left + offsetLength;
        pointThree[1] = displayRect.bottom - offsetLength;
        pointFour[0] = displayRect.left + displayRect.width() - offsetLength;
        pointFour[1] = displayRect.bottom - offsetLength;

        regionTempMatrix.reset();
        regionTempMatrix.postConcat(mSuppMatrix);

        regionTempMatrix.mapPoints(pointOne);
        regionTempMatrix.mapPoints(pointTwo);
        regionTempMatrix.mapPoints(pointThree);
        regionTempMatrix.mapPoints(pointFour);

        // Corners are joined top-left, top-right, bottom-right, bottom-left so the outline does
        // not cross itself.
        regionPath.reset();
        regionPath.moveTo(pointOne[0], pointOne[1]);
        regionPath.lineTo(pointTwo[0], pointTwo[1]);
        regionPath.lineTo(pointFour[0], pointFour[1]);
        regionPath.lineTo(pointThree[0], pointThree[1]);
        regionPath.close();
    }

    protected float getOffset() {
        return 0;
    }

    /**
     * The deltas are negated, so a positive dx moves the item left.
     */
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(-dx, -dy);
    }

    public void onScale(float scaleFactor, float focusX, float focusY) {
        mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
    }

    /**
     * Rotates about the centre of the current bounding box, in the opposite sense to angle.
     */
    public void onRotation(float angle) {
        RectF rect = getDisplayRect();
        mSuppMatrix.postRotate(-angle, rect.centerX(), rect.centerY());
    }

    /**
     * As with getWidth, this is the true scale only while the item is unrotated.
     */
    public float getScale() {
        getDrawMatrix().getValues(matrixValues);

        return matrixValues[Matrix.MSCALE_X];
    }

    public float getRotation() {
        float[] values = new float[9];
        Matrix matrix = getDrawMatrix();
        matrix.getValues(values);
        //获取Tx/Ty
        float Tx = values[Matrix.MTRANS_X];
        float Ty = values[Matrix.MTRANS_Y];
        //获取ScaleX
        float ScaleX = values[Matrix.MSCALE_X];
        float SkewY = values[Matrix.MSKEW_Y];
        float scale = (float) Math.sqrt(ScaleX * ScaleX + SkewY * SkewY);
        // The Android matrix for rotation θ holds cos θ at MSCALE_X and −sin θ at MSKEW_X. So
        // this returns −θ, rounded to whole degrees.
        return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    /**
     * Replaces the gesture transform outright and leaves the base matrix unchanged.
     */
    public void cloneSuppMatrix(Matrix source) {
        this.mSuppMatrix.set(source);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Nullable
    public String getTag() {
        return mTag;
    }

    public boolean isGif() {
        return false;
    }
}
