/*
 * A text view that hands touches to the shared LinkMovementClickMethod only while the finger is
 * over a ClickableSpan. Off a span, it clears any pressed-link highlight and falls back to normal
 * view click handling, or consumes nothing if no click listener is set. onTouchEvent asks
 * handleMotionEvent to map the touch point to a character offset and check for a span there. The
 * movement method is installed on construction and again on each attach to a window.
 */
package com.norvotro.alligator.view.spanview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    @Override
    protected void onAttachedToWindow() {
        // Installed again before the superclass attach, so the view goes back to the link movement
        // method even if another one was set after construction.
        init();
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = getMovementMethod();
        CharSequence text = getText();
        if (method != null && text instanceof Spannable && handleMotionEvent(event)) {
            return method.onTouchEvent(this, (Spannable) text, event);
        } else {
            if (method != null && method instanceof LinkMovementClickMethod
                    && text instanceof Spannable) {
                ((LinkMovementClickMethod) method).resetPressColor((Spannable) text);
            }
            if (hasOnClickListeners()) {
                return super.onTouchEvent(event);
            } else {
                // Returning false leaves touches outside links unconsumed, so parent views can
                // handle them.
                return false;
            }
        }
    }

    // Returns true when the touch position lies on a clickable span.
    public boolean handleMotionEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll; e.g. a tap at x=50 with 16 px total left padding and no scroll looks up
            // layout x=34.
            x -= this.getTotalPaddingLeft();
            y -= this.getTotalPaddingTop();

            x += this.getScrollX();
            y += this.getScrollY();

            Layout layout = this.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            if (this.getText() instanceof Spannable) {
                Spannable buffer = (Spannable) this.getText();
                ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (link.length != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
