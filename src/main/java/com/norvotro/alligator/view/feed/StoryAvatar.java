/*
 * Avatar in the story strip with a loading ring: startLoadingAnim drives the ring from an endless
 * animator, and stopLoadingAnim goes through reset.
 */
package com.norvotro.alligator.view.feed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.norvotro.alligator.framework.view.CircleImageView;

/**
 * Story strip avatar. While the own story is publishing, a gap runs round its ring until
 * stopLoadingAnim (or reset).
 */
public class StoryAvatar extends CircleImageView {
    private static final long TURN_DURATION = 1000;

    public StoryAvatar(Context context) {
        this(context, null);
    }

    public StoryAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoadingAnim() {
        // One linear pass from 0 to 360 each second, repeated without end, so the value is the
        // angle reached in the current turn.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame passes that angle and a fixed 270 to setRing; the animator is then handed to
        // runRingAnimator.
        animator.addUpdateListener(a -> setRing((float) a.getAnimatedValue(), 270f));
        runRingAnimator(animator);
    }

    public void stopLoadingAnim() {
        reset();
    }
}
