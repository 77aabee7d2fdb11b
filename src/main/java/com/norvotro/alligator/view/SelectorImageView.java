/*
 * Image view that drops to half opacity while pressed and returns to full opacity when the touch
 * ends, leaving click handling to the superclass.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelectorImageView extends AppCompatImageView {
    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ever lowers alpha, so a view already at 0.5 or below keeps its value during the
            // press; up or cancel still sets it to 1 whatever it was.
            if (getAlpha() > 0.5f) {
                setAlpha(0.5f);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageState(int[] state, boolean merge) {
        super.setImageState(state, merge);

    }
}
