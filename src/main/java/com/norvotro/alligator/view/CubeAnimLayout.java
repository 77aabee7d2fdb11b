/*
 * Flips back and forth between the first two children tagged "cube_tag" by rotating them about the
 * X axis, and repeats while attached. A handler message posted 1500 ms after attach runs
 * switchAnim. The animator's end callback swaps oldIndex and newIndex and queues the next message,
 * which forms the loop. Other tagged children take no part.
 */
package com.norvotro.alligator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CubeAnimLayout extends FrameLayout {

  List<View> itemViews = new ArrayList<>();

  private int oldIndex;

  private int newIndex;

  ValueAnimator valueAnimator;

  public CubeAnimLayout(Context context) {
    super(context);
  }

  public CubeAnimLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CubeAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Tagged children are collected once after inflation, so children added later are not flipped.
    itemViews.clear();
    for (int i = 0; i < getChildCount(); i++) {
      View itemView = getChildAt(i);
      if ("cube_tag".equals(itemView.getTag())) {
        itemViews.add(itemView);
      }
    }
    oldIndex = 0;
    newIndex = 1;
    // With fewer than two tagged children there is nothing to flip, and switchAnim checks the same
    // count.
    if (itemViews.size() < 2) {
      return;
    }
    itemViews.get(oldIndex).setAlpha(1);
    itemViews.get(newIndex).setAlpha(0);
  }


  public void switchAnim() {
    if (itemViews.size() < 2) {
      return;
    }
    View oldView = itemViews.get(oldIndex);
    View newView = itemViews.get(newIndex);
    valueAnimator = ValueAnimator.ofFloat(0, 1);
    valueAnimator.setDuration(1000);
    valueAnimator.addUpdateListener(animation -> {
      float offset = (float) animation.getAnimatedValue();
      // The first half turns the old face from 0 to 90 degrees, edge-on. The second half hides it
      // and turns the new face from -90 to 0; at 0.75 the new face is at -45.
      if (offset <= 0.5f) {
        oldView.setRotationX(90 * offset / 0.5f);
      }
      if (offset >= 0.5f) {
        oldView.setAlpha(0);
        newView.setAlpha(1);
        newView.setRotationX(90 * (offset - 0.5f) / 0.5f - 90);
      }
    });
    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Swapping the indexes makes the next call flip back to the other face.
        int t = oldIndex;
        oldIndex = newIndex;
        newIndex = t;
        oldView.setAlpha(0);
        newView.setAlpha(1);
        mHandler.sendEmptyMessageDelayed(110, 1500);
      }
    });
    valueAnimator.start();
  }


  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Attaching starts the flip loop.
    mHandler.sendEmptyMessageDelayed(110, 1500);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops the pending flip and restores the initial faces so reattaching starts cleanly. The
    // pending flip is dropped after the cancel, whose end callback queues one.
    if (valueAnimator != null && valueAnimator.isRunning()) {
      valueAnimator.cancel();
    }
    mHandler.removeMessages(110);
    if (itemViews.size() <= 1) {
      return;
    }
    oldIndex = 0;
    newIndex = 1;
    View oldView = itemViews.get(oldIndex);
    View newView = itemViews.get(newIndex);
    oldView.setAlpha(1);
    newView.setAlpha(0);
    oldView.setRotationX(0);
  }

  /**
   * Bound to the looper of the thread that constructs the view; every message, after default
   * handling, starts a flip.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      switchAnim();
    }
  };
}
