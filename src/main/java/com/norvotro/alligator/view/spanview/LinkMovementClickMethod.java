/*
 * A link movement method that highlights a UrlClickableSpan on press and decides on release
 * between a click and a long click. All callers share the one instance from getInstance, so the
 * pressed span, press time and down position carry across calls and belong to whichever view was
 * touched last. A down on a span marks it pressed and selects its text, and an up on a span clears
 * the press and fires onClick or onLongClick. A down, move or up off a span clears the press and
 * the selection, and resetPressColor does the same clear for callers outside the touch path.
 */
package com.norvotro.alligator.view.spanview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod sInstance;
    /**
     * Milliseconds between down and up; an up sooner than this counts as a click.
     */
    private static int LONG_CLICK_TIME = 500;
    private UrlClickableSpan mPressSpan;
    private long lastClickTime;
    private int lastX;
    private int lastY;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Measured before the down position is updated, so on an up this is how far the finger
            // drifted since the last down.
            int xWay = Math.abs(x - lastX);
            int yWay = Math.abs(y - lastY);
            if (action == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
            }
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            UrlClickableSpan[] link = buffer.getSpans(off, off, UrlClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (mPressSpan != null) {
                        mPressSpan.setPress(false);
                        mPressSpan = null;
                    }
                    // A release within 500 ms of the down is a click; a later one is a long click
                    // only if the finger moved less than 10 px on both axes, otherwise nothing
                    // fires. E.g. down at 0 ms, up at 620 ms with a drift of (4, 3) calls
                    // onLongClick.
                    if (System.currentTimeMillis() - lastClickTime < LONG_CLICK_TIME)
                        link[0].onClick(widget);
                    else if (xWay < 10 && yWay < 10)
                        link[0].onLongClick(widget);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // A span that is already pressed is kept if a second down arrives before an
                    // up, and it is marked pressed again.
                    if (mPressSpan == null) {
                        mPressSpan = link[0];
                    }
                    mPressSpan.setPress(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                if (mPressSpan != null) {
                    mPressSpan.setPress(false);
                    mPressSpan = null;
                }
                Selection.removeSelection(buffer);
            }
        }
        // Touches on a span return before this; other touches and other actions go to the standard
        // link movement handling.
        return super.onTouchEvent(widget, buffer, event);
    }

    public void resetPressColor(Spannable buffer) {
        if (mPressSpan != null) {
            mPressSpan.setPress(false);
            mPressSpan = null;
        }
        Selection.removeSelection(buffer);
    }
}
