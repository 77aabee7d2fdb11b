/*
 * Turns touch events into a two-finger rotation angle. It keeps two pointer ids: the first finger
 * down and the next one to join it. When the second finger arrives, the starting direction of the
 * line between them is fixed, the angle is reset to 0 and onRotationStart is called. Each move
 * compares against that start, folds the difference into -180 to 180 and calls OnRotation.
 */
package com.norvotro.alligator.view.edit;

import android.view.MotionEvent;

/**
 * Follows a two-finger turn: from the moment the second finger comes down, getAngle is how far
 * the line between the two fingers has turned, in degrees from -180 to 180, positive
 * counter-clockwise on screen (so content turned by -angle follows the fingers).
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);

        /**
         * The second finger came down: the two fingers' positions.
         */
        void onRotationStart(float x1, float y1, float x2, float y2);
    }

    /**
     * Marks a pointer slot as empty; real pointer ids are never negative.
     */
    private static final int INVALID = -1;
    private final OnRotationGestureListener listener;
    private int firstId = INVALID;
    private int secondId = INVALID;
    /**
     * Direction of the line when the second finger came down, in radians from atan2.
     */
    private double startLine;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(event.getActionIndex());
                secondId = INVALID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (firstId != INVALID && secondId == INVALID) {
                    secondId = event.getPointerId(event.getActionIndex());
                    int first = event.findPointerIndex(firstId);
                    int second = event.findPointerIndex(secondId);
                    // The first finger's id is absent from this event, so no pair is formed and
                    // the new finger is not kept.
                    if (first < 0) {
                        secondId = INVALID;
                        break;
                    }
                    startLine = line(event, first, second);
                    angle = 0;
                    listener.onRotationStart(event.getX(first), event.getY(first), event.getX(second), event.getY(second));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != INVALID && secondId != INVALID) {
                    int first = event.findPointerIndex(firstId);
                    int second = event.findPointerIndex(secondId);
                    if (first >= 0 && second >= 0) {
                        // Start minus now, so a clockwise turn on screen (where y grows downward)
                        // is negative. The difference lies in -360 to 360 and the fold brings it
                        // into -180 to 180: a start of 170 and a current direction of -170 give
                        // 340, then -20.
                        float degrees = (float) Math.toDegrees(startLine - line(event, first, second)) % 360f;
                        if (degrees < -180f) {
                            degrees += 360f;
                        } else if (degrees > 180f) {
                            degrees -= 360f;
                        }
                        angle = degrees;
                        listener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                // When the first finger lifts, the second becomes the first, and the next finger
                // down starts a new turn from 0.
                if (id == firstId) {
                    firstId = secondId;
                    secondId = INVALID;
                } else if (id == secondId) {
                    secondId = INVALID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = INVALID;
                secondId = INVALID;
                break;
            default:
                break;
        }
        // Every event is reported as handled.
        return true;
    }

    /**
     * The direction of the line from the second finger to the first, in screen coordinates.
     */
    private static double line(MotionEvent event, int first, int second) {
        return Math.atan2(event.getY(first) - event.getY(second), event.getX(first) - event.getX(second));
    }
}
