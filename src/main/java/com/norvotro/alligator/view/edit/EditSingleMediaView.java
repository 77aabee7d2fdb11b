/*
 * Shows one image or video for editing and turns drag, scroll, pinch and rotate gestures into a
 * transform for it. A base matrix fits the media to the view and a second matrix collects every
 * gesture. After each change, their product is pushed to the child media view through
 * IMediaView.updateMatrix, together with unrotated bounds and an angle. The same product, traced
 * as a corner outline and clipped to the view, decides frame mode, and the listener hears whenever
 * the media stops or starts covering the view. setMediaInfo must run before any gesture arrives,
 * and setup waits until both the view and the media report a size.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.edit.IModeAction;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.edit.ZveTimeLineWrap;
import com.norvotro.alligator.framework.utils.DisplayUtils;

public class EditSingleMediaView extends FrameLayout implements EditGestureView.OnGestureListener {
    EditDraftModel draftModel;
    private IMediaView mediaView;
    /**
     * Scratch buffer for getRotation, reused so gestures do not allocate on every event.
     */
    private final float[] matrixValues = new float[9];
    //播放画面的宽高
    private int baseWidth;
    private int baseHeight;
    private final RectF displayMediaBounds = new RectF();
    /**
     * Fits the media into the view; rebuilt by every successful setup.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Accumulates every drag, scroll, scale and rotation; setup does not reset it, so gestures
     * survive a refit.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused output of getDrawMatrix; callers get this shared instance, which the next call
     * overwrites.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final Region PARENT_REGION = new Region();
    private final Region mediaRegion = new Region();
    /**
     * View rect inset by one pixel on each side, so media whose edges land a fraction off the
     * border still counts as covering.
     */
    private final Rect screenBounds = new Rect();
    /**
     * True while the transformed media does not cover screenBounds.
     */
    private boolean isFrameModel;
    private FrameModelListener frameModelListener;
    private boolean openDragMode;
    /**
     * Last angle reported by the rotation detector, used to turn its running angle into per-event
     * deltas.
     */
    float lastRotation = 0f;
    private float lastFocusX;
    private float lastFocusY;
    /**
     * Raw screen point of the last down event or last applied drag step.
     */
    private float lastDownX;
    private float lastDownY;
    private ImageView coverView;
    private final Matrix coverMatrix = new Matrix();
    private IModeAction.ZveTimeLineAttachListener timeLineAttachListener;

    public EditSingleMediaView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditSingleMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditSingleMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The cover is added here first; setMediaInfo later inserts the media view at index 0, so the
     * cover always draws above it.
     */
    private void init() {
        setWillNotDraw(false);
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces any earlier media view with an image or video view for the model's first item and
     * refits it. The child's setMediaInfo runs before setup because setup reads the media size.
     * For video, that call also reaches setZveTimeLine, so the timeline listener must be set
     * beforehand.
     */
    public void setMediaInfo(EditDraftModel draftModel) {
        this.draftModel = draftModel;
        MediaWrapInfo info = draftModel.getFirst();

        if (mediaView instanceof View) {
            removeView((View) mediaView);
        }

        if (info.isImage())
            mediaView = new EditSingleImageView(getContext());
        else
            mediaView = new EditSingleVideoView(getContext());

        addView(((View) mediaView), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaView.setMediaInfo(info, this);

        setup();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (width != oldWidth || height != oldHeight) {
            screenBounds.set(1, 1, width - 1, height - 1);
            PARENT_REGION.setEmpty();
            PARENT_REGION.set(0, 0, width, height);
            // Refit after a resize; setup does nothing until the media size is known.
            setup();
        }
    }

    /**
     * Builds the base fit, centres the media, then pushes the combined matrix. In a 1080x1920
     * view, 720x1280 media (ratio 0.5625) gets scale 1.5 and fills the view exactly. 1920x1080
     * media (ratio 1.78) gets scale 1080/1920 = 0.5625, becomes 1080x607.5 and is moved down by
     * 656.25.
     */
    void setup() {
        // A zero size means layout or media loading is not done yet; a later onSizeChanged or
        // setMediaInfo call retries.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mediaView == null || mediaView.getMediaWidth() == 0 || mediaView.getMediaHeight() == 0) {
            return;
        }

        int w = mediaView.getMediaWidth();
        int h = mediaView.getMediaHeight();
        float scale;

        baseWidth = w;
        baseHeight = h;

        mBaseMatrix.reset();

        // media at most as wide as 9:16 fills the height, wider media fills the width
        if ((w * 1f / h) - 0.5625f <= 0.01) {
            // The 0.01 tolerance also sends ratios up to about 0.5725 down this branch.
            scale = getHeight() * 1f / h;
        } else {
            scale = getWidth() * 1f / w;

        }

        mBaseMatrix.setScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);

        updateMediaMatrix();
    }

    public boolean isFrameModel() {
        return isFrameModel;
    }

    /**
     * Recomputes the media outline and pushes the draw matrix, unrotated bounds and angle to the
     * media view. It flips frame mode only on a change, so the listener hears each transition
     * once. Region.quickContains is true only when the region is a single rectangle holding
     * screenBounds, so a rotation that leaves the outline non-rectangular enters frame mode.
     */
    private void updateMediaMatrix() {
        float rotation = getRotation();
        Path drawPath = getDrawPath();
        mediaRegion.setEmpty();
        mediaRegion.setPath(drawPath, PARENT_REGION);

        mediaView.updateMatrix(getDrawMatrix(), getMediaBounds(), rotation);

        if (isFrameModel) {
            if (mediaRegion.quickContains(screenBounds)) {
                isFrameModel = false;
                if (frameModelListener != null)
                    frameModelListener.onFrameMode(false);

            }
        } else {
            if (!mediaRegion.quickContains(screenBounds)) {
                isFrameModel = true;
                if (frameModelListener != null)
                    frameModelListener.onFrameMode(true);
            }
        }
    }

    /**
     * Returns the media's unrotated size centred on its on-screen centre. Width is the length of
     * the transformed top edge (corners one to two) and height is the right edge (two to four).
     * For 100x50 media rotated 90 degrees the axis-aligned box is 50x100, but this returns 100
     * wide and 50 tall, leaving the angle to the rotation argument.
     */
    public RectF getMediaBounds() {
        checkRegionPath();
        float width = (float) Math.sqrt(Math.abs(pointTwo[0] - pointOne[0]) * Math.abs(pointTwo[0] - pointOne[0])
                + Math.abs(pointTwo[1] - pointOne[1]) * Math.abs(pointTwo[1] - pointOne[1]));
        float height = (float) Math.sqrt(Math.abs(pointTwo[0] - pointFour[0]) * Math.abs(pointTwo[0] - pointFour[0])
                + Math.abs(pointTwo[1] - pointFour[1]) * Math.abs(pointTwo[1] - pointFour[1]));
        // The centre of the axis-aligned box equals the centre of the rotated rectangle. This call
        // overwrites the shared rect that checkRegionPath used, after its corners were already
        // copied.
        RectF rect = getDisplayBounds(getDrawMatrix());
        RectF outRect = new RectF();
        outRect.set(
                rect.centerX() - width / 2,
                rect.centerY() - height / 2,
                rect.centerX() + width / 2,
                rect.centerY() + height / 2);

        return outRect;
    }

    /**
     * Base fit first, then gestures: postConcat makes mSuppMatrix act on already-fitted
     * coordinates.
     */
    public Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Bounding box of the media rect under matrix, written into the shared displayMediaBounds, so
     * a result must be read before the next call.
     */
    private RectF getDisplayBounds(Matrix matrix) {
        displayMediaBounds.set(0, 0, baseWidth, baseHeight);
        matrix.mapRect(displayMediaBounds);
        return displayMediaBounds;
    }

    /**
     * Overrides View.getRotation, so every caller on this view gets the media angle in whole
     * degrees instead of the view's rotation property. A matrix built with postRotate(d) has
     * skew-x -sin d and scale-x cos d, so this returns -d. OnRotation rotates by -delta, so the
     * result is the summed gesture angle, e.g. 30 after a 30 degree twist.
     */
    @Override
    public float getRotation() {
        getDrawMatrix().getValues(matrixValues);
        return Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X])
                * (180 / Math.PI));
    }


    /**
     * Drag mode starts once a move lands below the last recorded point and is more vertical than
     * horizontal. From then on, each move translates the media by the raw screen delta and
     * advances the reference point. Before that, moves are compared with the down point, so a slow
     * downward drift still counts. The return value claims events only while dragging, and
     * ACTION_UP ends the mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openDragMode = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getRawY() - lastDownY > 0
                    && Math.abs(event.getRawX() - lastDownX) < Math.abs(event.getRawY() - lastDownY)
                    ) {
                openDragMode = true;
            }
            if (openDragMode) {
                mSuppMatrix.postTranslate(event.getRawX() - lastDownX, event.getRawY() - lastDownY);
                updateMediaMatrix();
                lastDownX = event.getRawX();
                lastDownY = event.getRawY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getRawX();
            lastDownY = event.getRawY();
        }

        return openDragMode;
    }

    /**
     * Pans by how far the pinch focus moved since the last callback, then scales about the media
     * centre taken before this pan. Example: focus moving from (500, 800) to (510, 790) with
     * factor 1.1 translates by (10, -10) and grows the media by 10 percent.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A NaN or infinite factor would corrupt the matrix, so such events are ignored.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }

        float focusY = detector.getFocusY();
        float focusX = detector.getFocusX();
        RectF displayBounds = getDisplayBounds(getDrawMatrix());

        mSuppMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
        mSuppMatrix.postScale(scaleFactor, scaleFactor, displayBounds.centerX(), displayBounds.centerY());
        updateMediaMatrix();
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }

        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Also resets the rotation baseline, so the first rotation reading after a pinch counts
        // from zero.
        lastRotation = 0;
    }

    /**
     * The detector's angle runs from the gesture start, so only the change since the last reading
     * is applied: readings 10 then 25 rotate by -10 then -15 about the media centre.
     */
    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        float delta = rotationDetector.getAngle() - lastRotation;
        lastRotation = rotationDetector.getAngle();
        RectF displayBounds = getDisplayBounds(getDrawMatrix());

        mSuppMatrix.postRotate(-delta, displayBounds.centerX(), displayBounds.centerY());

        updateMediaMatrix();
    }

    @Override
    public void onRotationStart(float x1, float y1, float x2, float y2) {
        lastRotation = 0;
    }

    /**
     * Distances are subtracted, so a positive distance moves the media toward smaller coordinates.
     */
    public void onScroll(float distanceX, float distanceY) {
        mSuppMatrix.postTranslate(-distanceX, -distanceY);
        updateMediaMatrix();
    }

    /**
     * Fits the cover bitmap with the same 9:16 rule as setup, but against the screen size from
     * DisplayUtils rather than this view's size. Cover and media therefore line up only when the
     * view spans the screen.
     */
    public void setCover(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scale;

        coverMatrix.reset();
        if ((bitmapWidth * 1f / bitmapHeight) - 0.5625f <= 0.01) {
            scale = DisplayUtils.getScreenHeight() * 1f / bitmapHeight;
        } else {
            scale = DisplayUtils.getScreenWidth() * 1f / bitmapWidth;

        }
        coverMatrix.setScale(scale, scale);
        coverMatrix.postTranslate((DisplayUtils.getScreenWidth() - bitmapWidth * scale) / 2, (DisplayUtils.getScreenHeight() - bitmapHeight * scale) / 2);
        coverView.setImageBitmap(bitmap);
        coverView.setImageMatrix(coverMatrix);
    }

    public void showCover() {
        // Posted so the change runs on the UI thread whichever thread calls, such as the video
        // playback listener.
        coverView.post(() -> coverView.setVisibility(VISIBLE));
    }

    void hideCover() {
        coverView.post(() -> coverView.setVisibility(GONE));
    }

    public void addFilter(Filter filter) {
        if (mediaView != null)
            mediaView.addFilter(filter);
    }

    /**
     * Contract for the child that renders the media. setMediaInfo receives this view for
     * callbacks, and updateMatrix gets the draw matrix, unrotated bounds and angle after each
     * change. A zero width or height makes setup wait.
     */
    public interface IMediaView {
        void setMediaInfo(MediaWrapInfo mediaWrapInfo, EditSingleMediaView parent);

        void updateMatrix(Matrix matrix, RectF rectF, float rotation);

        int getMediaWidth();

        int getMediaHeight();

        void addFilter(Filter filter);
    }

    private Path regionPath = new Path();

    /**
     * Rebuilt from the current matrices on every call; the returned Path is shared.
     */
    public Path getDrawPath() {
        checkRegionPath();
        return regionPath;
    }

    /**
     * Transformed media corners: one is top-left, two top-right, three bottom-left and four
     * bottom-right before transformation.
     */
    final float[] pointOne = new float[2];
    final float[] pointTwo = new float[2];
    final float[] pointThree = new float[2];
    final float[] pointFour = new float[2];
    final Matrix regionTempMatrix = new Matrix();

    /**
     * Maps the base-fitted corners through mSuppMatrix, which equals mapping the raw rect through
     * getDrawMatrix. The corners stay in the point fields for getMediaBounds.
     */
    public void checkRegionPath() {
        RectF displayBounds = getDisplayBounds(mBaseMatrix);
        pointOne[0] = displayBounds.left;
        pointOne[1] = displayBounds.top;
        pointTwo[0] = displayBounds.left + displayBounds.width();
        pointTwo[1] = displayBounds.top;
        pointThree[0] = displayBounds.left;
        pointThree[1] = displayBounds.bottom;
        pointFour[0] = displayBounds.left + displayBounds.width();
        pointFour[1] = displayBounds.bottom;

        regionTempMatrix.reset();
        regionTempMatrix.postConcat(mSuppMatrix);
        regionTempMatrix.mapPoints(pointOne);
        regionTempMatrix.mapPoints(pointTwo);
        regionTempMatrix.mapPoints(pointThree);
        regionTempMatrix.mapPoints(pointFour);
        // Traced one, two, four, three so the outline follows the perimeter instead of crossing
        // itself.
        regionPath.reset();
        regionPath.moveTo(pointOne[0], pointOne[1]);
        regionPath.lineTo(pointTwo[0], pointTwo[1]);
        regionPath.lineTo(pointFour[0], pointFour[1]);
        regionPath.lineTo(pointThree[0], pointThree[1]);
        regionPath.close();
    }

    public Matrix getSuppMatrix() {
        // A copy, so callers cannot alter the live gesture matrix.
        return new Matrix(mSuppMatrix);
    }


    public interface FrameModelListener {
        void onFrameMode(boolean isFrameModel);
    }

    public void setFrameModelListener(FrameModelListener frameModelListener) {
        this.frameModelListener = frameModelListener;
    }

    /**
     * Dropped when no listener is set; EditSingleVideoView calls this from its setMediaInfo.
     */
    void setZveTimeLine(ZveTimeLineWrap timeLine) {
        if (timeLineAttachListener != null)
            timeLineAttachListener.onAttach(timeLine);
    }

    public void setZveTimeLineAttachListener(IModeAction.ZveTimeLineAttachListener timeLineAttachListener) {
        this.timeLineAttachListener = timeLineAttachListener;
    }
}
