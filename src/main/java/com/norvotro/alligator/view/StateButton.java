/*
 * FrameLayout with the three standard view constructors and no behavior of its own; each
 * constructor only forwards to the superclass.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StateButton extends FrameLayout {
    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
