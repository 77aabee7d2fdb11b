/*
 * Read-only text view that scrolls its own content and settles, once per gesture, whether its
 * parent may take over the touch. The press blocks parent interception, the first move with a
 * vertical offset unblocks it only when the text has no more room in that direction, and release
 * or cancel always unblocks it.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollTextView extends AppCompatTextView {
    public ScrollTextView(Context context) {
        super(context);
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Press position carried from down to move; -1 marks that this gesture's direction is already
     * decided, while a zero-offset move keeps it for the next move.
     */
    float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float offsetY = event.getY() - lastY;
            if (lastY != -1) {
                if (offsetY > 0) {
                    lastY = -1;
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(-1));
                }
                // Example: a press at 200 and a move to 150 give -50, an upward drag; the parent
                // stays blocked only while canScrollVertically(1) reports text left below.
                if (offsetY < 0) {
                    lastY = -1;
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(1));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);

    }
}
