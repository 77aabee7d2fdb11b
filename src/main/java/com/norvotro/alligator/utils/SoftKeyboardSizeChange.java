/*
 * Resizes an activity's content root to the visible window height and fades the content container
 * in or out as that height changes. An optional KeyboardListener is told when a hide animation
 * ends. The global layout listener is registered in onResume and removed in onPause. Each pass
 * compares the visible frame height with the last one seen and acts only when it has changed.
 */
package com.norvotro.alligator.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardSizeChange {
    private View rootView;
    /**
     * Subtracted from the first positive height to give realHeight.
     */
    private int heightOffset;
    private ViewGroup contentContainer;
    private ViewTreeObserver viewTreeObserver;
    private KeyboardListener keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener listener = () -> possiblyResizeChildOfContent();

    private Rect contentAreaOfWindowBounds = new Rect();
    private FrameLayout.LayoutParams rootViewLayout;
    private int usableHeightPrevious = 0;
    int realHeight;

    public SoftKeyboardSizeChange(Activity activity, int heightOffset) {
        this.contentContainer = activity.findViewById(android.R.id.content);
        this.heightOffset = heightOffset;
        this.contentContainer.setAlpha(0);
        this.rootView = contentContainer.getChildAt(0);
        this.rootViewLayout = (FrameLayout.LayoutParams) rootView.getLayoutParams();
    }

    /**
     * Removes the listener from the root view's current observer.
     */
    public void onPause() {
        // Fetched again here because the root view's observer may have been replaced since
        // onResume.
        viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }

    public void onResume() {
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            viewTreeObserver = rootView.getViewTreeObserver();
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener);

    }

    public void onDestroy() {
        rootView = null;
        contentContainer = null;
        viewTreeObserver = null;
    }

    private void possiblyResizeChildOfContent() {
        contentContainer.getWindowVisibleDisplayFrame(contentAreaOfWindowBounds);
        int usableHeightNow = contentAreaOfWindowBounds.height();
        if (usableHeightNow > 0 && realHeight == 0)
            realHeight = usableHeightNow - heightOffset;
        if (usableHeightNow != usableHeightPrevious) {
            // Unlike SoftInputAssist, any rise after the first measurement hides the container,
            // with no full-height check. It slides down by the increase and fades out, and then
            // calls hide; e.g. a rise from 1200 to 2000 slides it by 800.
            if (usableHeightNow > usableHeightPrevious && usableHeightPrevious != 0) {
                contentContainer.animate().translationY((usableHeightNow - usableHeightPrevious)).alpha(0).setDuration(150).withEndAction(() -> {
                    if (keyboardListener != null) keyboardListener.hide();
                }).start();
            } else {
                // A drop from a known non-zero height fades the container in; the first
                // measurement, when the previous height is 0, only resizes.
                if (usableHeightPrevious != 0 && usableHeightNow != 0 && usableHeightNow < usableHeightPrevious) {
                    contentContainer.animate().alpha(1).setDuration(150).start();
                }
                rootViewLayout.height = usableHeightNow;
                rootView.layout(contentAreaOfWindowBounds.left, contentAreaOfWindowBounds.top, contentAreaOfWindowBounds.right, contentAreaOfWindowBounds.bottom);
            }
            rootView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    public void setKeybiardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface KeyboardListener {
        void hide();
    }
}
