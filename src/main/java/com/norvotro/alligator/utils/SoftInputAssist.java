/*
 * Keeps an activity's content view sized to the visible part of its window, and fades the content
 * container in or out as that height changes, for instance when a soft keyboard opens or closes. A
 * global layout listener is added in onResume and removed in onPause, and it measures the visible
 * frame on each layout pass. onResume must run before onPause, because onPause uses the observer
 * stored there.
 */
package com.norvotro.alligator.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputAssist {
    private View rootView;
    private ViewGroup contentContainer;
    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    private Rect contentAreaOfWindowBounds = new Rect();
    private FrameLayout.LayoutParams rootViewLayout;
    private int usableHeightPrevious = 0;
    int realHeight;

    public SoftInputAssist(Activity activity) {
        this.contentContainer = activity.findViewById(android.R.id.content);
        // The container starts hidden and only fades in once the visible height shrinks.
        this.contentContainer.setAlpha(0);
        this.rootView = contentContainer.getChildAt(0);
        this.rootViewLayout = (FrameLayout.LayoutParams) rootView.getLayoutParams();
    }

    public void onPause() {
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
        // The first positive height is kept as the full height for later comparisons.
        if (usableHeightNow > 0 && realHeight == 0)
            realHeight = usableHeightNow;
        if (usableHeightNow != usableHeightPrevious) {
            // Example: with a full height of 2000, a drop to 1200 takes the else branch, resizes
            // the root to 1200 and fades the container in. A later rise back to 2000 matches the
            // full height, so the container slides down by 800 and fades out without the root
            // being resized.
            if (usableHeightNow > usableHeightPrevious && usableHeightNow == realHeight && usableHeightPrevious != 0) {
                contentContainer.animate().translationY((usableHeightNow - usableHeightPrevious)).alpha(0).setDuration(150).start();
            } else {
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
}
