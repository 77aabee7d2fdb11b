/*
 * Routes the touches of an edit screen to three detectors (tap/scroll, pinch-scale and rotation)
 * and passes their results to listeners. onInterceptTouchEvent decides whether to take a gesture
 * from the children. It takes it when the down lands inside an enabled registered view, or when a
 * second finger arrives, unless the fragment asked for the child to keep it. onTouchEvent feeds
 * every event to the detectors and resets the shared scroll and scale flags on up or cancel. An
 * upward, mostly vertical drag goes to the bottom layout, any other drag goes to the scroll
 * listener, and taps on registered views become clicks on those views.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;

import java.util.ArrayList;
import java.util.List;

public class EditGestureView extends FrameLayout {

    private MediaEditFragment fragment;

    /**
     * Views whose on-screen bounds decide both interception on down and redirection of single
     * taps.
     */
    private final List<View> needInterceptViews = new ArrayList<>();
    /**
     * Reused buffers for the screen hit test, so no objects are allocated per touch event.
     */
    final int[] viewLocation = new int[2];
    final RectF needInterceptBounds = new RectF();
    private GestureDetectorCompat gestureDetectorCompat;
    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector rotationGestureDetector;
    private BottomModelLayout modelLayout;
    private OnGestureListener gestureListener;

    /**
     * Becomes true on a down inside a registered view or on a second finger; once true, the rest
     * of the gesture is taken from the children, until up clears it.
     */
    private boolean needIntercept = false;

    /**
     * Marks that the current drag has already chosen its target; at most one of scrollModelLayout
     * and scrollOther is then set for the rest of that drag.
     */
    private boolean isScroll;
    private boolean scrollModelLayout;
    private boolean scrollOther;
    private OnScrollListener onScrollListener;
    /**
     * Set on a second finger or a scale callback; it blocks scrolling until the gesture ends with
     * up.
     */
    private boolean isScale = false;
    private OnClickListener singleTapListener;
    /**
     * The fragment's answer on down; it stops a later second finger from taking the gesture away
     * from a child.
     */
    private boolean childIntercept = false;

    public EditGestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    public EditGestureView(@NonNull Context context) {
        this(context, null);
    }

    public EditGestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setBottomModelLayout(BottomModelLayout modelLayout) {
        this.modelLayout = modelLayout;
    }

    public void setMediaEditFragment(MediaEditFragment fragment) {
        this.fragment = fragment;
    }

    public void addNeedInterceptView(View view) {
        needInterceptViews.add(view);
    }

    private void initGesture() {
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {

                // Returning true from onDown keeps the detector reporting scroll and tap callbacks
                // for the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isScale) return false;
                // e1 is the down event, so a drag that began with several fingers is ignored.
                if (e1.getPointerCount() > 1) return false;
                if (!isScroll) {
                    isScroll = true;
                    // distanceY is the previous position minus the current one, so a positive
                    // value means the finger moves up; for example distanceX 3 and distanceY 10
                    // picks the bottom layout, while a downward or mostly sideways drag picks the
                    // listener.
                    if (distanceY > 0 && Math.abs(distanceY) > Math.abs(distanceX)) {
                        scrollModelLayout = true;
                    } else {
                        scrollOther = true;
                        if (onScrollListener != null)
                        onScrollListener.onStartScroll(e1, e2, distanceX, distanceY);
                    }
                }
                if (scrollOther) {
                    if (onScrollListener != null)
                    onScrollListener.onScroll(e1, e2, distanceX, distanceY);
                }
                if (scrollModelLayout) {
                    if (modelLayout != null)
                        modelLayout.scroll(distanceY);
                }
                return true;
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Screen bounds are compared with raw coordinates, so registered views anywhere in
                // the window can be matched whatever their nesting.
                for (View view : needInterceptViews) {
                    if(!view.isEnabled()) continue;
                    view.getLocationOnScreen(viewLocation);
                    needInterceptBounds.set(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
                    if (needInterceptBounds.contains(e.getRawX(), e.getRawY())) {
                        view.performClick();
                        // The first enabled view that is hit gets the click, and the general tap
                        // listener is then skipped.
                        return false;
                    }
                }
                if (singleTapListener != null)
                singleTapListener.onClick(EditGestureView.this);
                return false;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch ends any drag in progress and tells the scroll listener to stop before
                // the scale is reported.
                isScale = true;
                isScroll = false;
                scrollModelLayout = false;
                scrollOther = false;
                if (onScrollListener != null)
                onScrollListener.onStopScroll();
                final float scaleFactor = detector.getScaleFactor();
                // Returning false leaves the detector's previous span in place, so the next factor
                // is measured against the last valid one.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                if (gestureListener != null)
                    gestureListener.onScale(detector);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Stops any movement of the bottom layout as soon as a pinch starts.
                if (modelLayout != null)
                    modelLayout.cancel();

                if (gestureListener != null)
                    gestureListener.onScaleBegin(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (gestureListener != null)
                    gestureListener.onScaleEnd(detector);
            }
        });
        rotationGestureDetector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                if (gestureListener != null)
                    gestureListener.OnRotation(rotationDetector);
            }

            @Override
            public void onRotationStart(float x1, float y1, float x2, float y2) {
                if (gestureListener != null)
                gestureListener.onRotationStart(x1, y1, x2, y2);
            }
        });

    }


    public void setOnSingleTapListener(OnClickListener tapListener) {
        this.singleTapListener = tapListener;
    }

    public void setOnScaleListener(OnGestureListener scaleListener) {
        this.gestureListener = scaleListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fragment != null) {
            // The fragment sees every event that passes through here before the interception
            // decision is made.
            fragment.needInterceptSave(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (View view : needInterceptViews) {
                    if(!view.isEnabled()) continue;
                    view.getLocationOnScreen(viewLocation);
                    needInterceptBounds.set(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
                    if (needInterceptBounds.contains(ev.getRawX(), ev.getRawY())) {
                        // There is no break, but the flag only turns true, so a hit on any enabled
                        // registered view is enough.
                        needIntercept = true;
                    }
                }
                childIntercept = fragment != null && fragment.needInterceptChild(ev);
                break;
            case MotionEvent.ACTION_UP:
                needIntercept = false;
                childIntercept = false;
                isScale = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger takes the gesture unless the fragment asked on down for the
                // child to keep it; for example, childIntercept true gives needIntercept false.
                needIntercept = !childIntercept;
                isScale = true;
                isScroll = false;
                scrollModelLayout = false;
                scrollOther = false;
                if (onScrollListener != null)
                onScrollListener.onStopScroll();
                break;
        }
        // Fed here as well so rotation is tracked while the events are still going to children.
        rotationGestureDetector.onTouchEvent(ev);

        if (needIntercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale is fed first, so isScale is already set when the gesture detector's onScroll
        // checks it for the same event.
        mScaleDetector.onTouchEvent(event);
        rotationGestureDetector.onTouchEvent(event);
        gestureDetectorCompat.onTouchEvent(event);
        // Up ends the gesture: the bottom layout is told to stop only if it owned the drag, and
        // every flag returns to its initial value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrollModelLayout && modelLayout != null)
                modelLayout.stopScroll();
            isScroll = false;
            scrollModelLayout = false;
            scrollOther = false;
            if (onScrollListener != null)
                onScrollListener.onStopScroll();
            needIntercept = false;
            isScale = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isScroll = false;
            scrollModelLayout = false;
            scrollOther = false;
            if (onScrollListener != null)
                onScrollListener.onStopScroll();
        }
        // Every event is consumed, so the detectors receive the whole stream of the gesture.
        return true;
    }

    /**
     * One listener receives both the scale and the rotation callbacks.
     */
    public interface OnGestureListener extends ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener
    {}

    /**
     * onStartScroll comes once per drag before its first onScroll; onStopScroll comes on up,
     * cancel, a second finger or a pinch, even when no scroll started.
     */
    public interface OnScrollListener {
        void onStartScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                           float distanceY);
        void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                      float distanceY);
        void onStopScroll();
    }
}
