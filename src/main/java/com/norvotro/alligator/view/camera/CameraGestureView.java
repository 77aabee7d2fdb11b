/*
 * Every touch on this view and its children lands in onTouchEvent, because onInterceptTouchEvent
 * claims all of them. On ACTION_DOWN the first intercept view under the finger becomes the
 * gesture's target, and every later event of that gesture is shifted into its coordinates and
 * dispatched to it. With no target, each event goes first to the pinch detector and then to the
 * tap and drag detector. The per-gesture flags are set by the detectors and cleared at ACTION_UP
 * or ACTION_CANCEL, while the zoom level carries over from one pinch to the next.
 */
package com.norvotro.alligator.view.camera;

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

import com.norvotro.alligator.view.bottommodel.BottomModelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's touch layer, laid over the viewfinder and its controls. A gesture that starts on
 * one of the views added by {@link #addNeedInterceptView} (the record button, which handles holds and
 * drags itself) is handed to that view whole. Otherwise a tap on a view added by
 * {@link #addNeedTouchView} clicks it, a pinch zooms the camera, and an upward drag pulls up the bottom
 * sheet (the album).
 */
public class CameraGestureView extends FrameLayout {

    /**
     * Checked only on ACTION_DOWN, in the order the views were added; the first hit takes the
     * whole gesture.
     */
    private final List<View> needInterceptViews = new ArrayList<>();
    /**
     * Checked only when a single tap ends.
     */
    private final List<View> needTouchViews = new ArrayList<>();
    /**
     * Scratch buffers for screen positions, shared by viewAt and forward so a hit test allocates
     * nothing.
     */
    private final int[] location = new int[2];
    private final RectF bounds = new RectF();
    private CameraRecorderView2 cameraRecorderView;
    private BottomModelLayout modelLayout;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * The view that gets the current gesture; set on ACTION_DOWN and cleared at ACTION_UP or
     * ACTION_CANCEL.
     */
    private View target;
    /**
     * Zoom from 0 to 1, kept between pinches so a new pinch starts from the last value.
     */
    private float zoom;
    private boolean isScale;
    private boolean isScroll;
    private boolean scrollModelLayout;

    public CameraGestureView(@NonNull Context context) {
        this(context, null);
    }

    public CameraGestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraGestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    public void setCameraRecorderView(CameraRecorderView2 cameraRecorderView) {
        this.cameraRecorderView = cameraRecorderView;
    }

    public void setBottomModelLayout(BottomModelLayout modelLayout) {
        this.modelLayout = modelLayout;
    }

    public void addNeedInterceptView(View view) {
        needInterceptViews.add(view);
    }

    public void addNeedTouchView(View view) {
        needTouchViews.add(view);
    }

    private void initGesture() {
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector go on to report the scroll
                // and tap of this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a pinch has begun or a second finger is down, drags are ignored, so a pinch
                // never moves the sheet.
                if (isScale || e2.getPointerCount() > 1) {
                    return false;
                }
                // the direction is taken from the first move: up and mostly vertical pulls the sheet
                if (!isScroll) {
                    isScroll = true;
                    // distanceY is the previous Y minus the current Y, so a positive value means
                    // the finger moved up; a first move of dx 3, dy 10 pulls the sheet, while dx
                    // 12, dy 10 leaves it still for the rest of the gesture.
                    scrollModelLayout = distanceY > 0 && Math.abs(distanceY) > Math.abs(distanceX);
                }
                if (scrollModelLayout && modelLayout != null) {
                    modelLayout.scroll(distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View view = viewAt(needTouchViews, e);
                if (view != null) {
                    view.performClick();
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScale = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The change in pinch scale is added to the zoom, which is then held to [0, 1]; at
                // zoom 0.4 a factor of 1.1 gives 0.5, and a factor of 0.8 gives 0.2.
                zoom = Math.max(0f, Math.min(1f, zoom + (detector.getScaleFactor() - 1f)));
                if (cameraRecorderView != null) {
                    cameraRecorderView.zoomCamera(zoom);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Child views never get touches directly; only forward passes events on to them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The target is picked only at the down event, so the same view keeps getting the
            // gesture even after the finger leaves it.
            target = viewAt(needInterceptViews, event);
        }
        if (target != null) {
            // The detectors never see a forwarded gesture, so it can't zoom, tap or pull the
            // sheet.
            forward(target, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                target = null;
            }
            return true;
        }
        // The pinch detector runs first so that isScale is already set when onScroll checks it for
        // the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The sheet is told to settle only if this gesture was moving it.
            if (scrollModelLayout && modelLayout != null) {
                modelLayout.stopScroll();
            }
            isScroll = false;
            scrollModelLayout = false;
            isScale = false;
        }
        return true;
    }

    /** The first enabled, shown view of {@code views} under the event, or null. */
    private View viewAt(List<View> views, MotionEvent event) {
        for (View view : views) {
            // Disabled views and views that are INVISIBLE or GONE are skipped.
            if (!view.isEnabled() || view.getVisibility() != VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            // Raw screen coordinates are compared, so the test holds however deeply the view is
            // nested.
            if (bounds.contains(event.getRawX(), event.getRawY())) {
                return view;
            }
        }
        return null;
    }

    private void forward(View view, MotionEvent event) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        view.getLocationOnScreen(location);
        MotionEvent copy = MotionEvent.obtain(event);
        // Shifts from this view's coordinates into the target's; with this view at (0, 100) and
        // the target at (40, 900), a touch at (50, 820) here arrives at (10, 20) there.
        copy.offsetLocation(own[0] - location[0], own[1] - location[1]);
        view.dispatchTouchEvent(copy);
        // The copy came from MotionEvent.obtain and goes back to the pool once dispatched; the
        // original event is left unchanged.
        copy.recycle();
    }
}
