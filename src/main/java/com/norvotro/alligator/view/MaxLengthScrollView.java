/*
 * NestedScrollView whose height is capped by setMaxHeight instead of by the parent's height spec.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MaxLengthScrollView extends NestedScrollView {
    public MaxLengthScrollView(Context context) {
        super(context);
    }

    public MaxLengthScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLengthScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int maxHeight;

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Remeasures so the new cap applies.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Replaces the incoming spec outright: after setMaxHeight(600) it measures with
            // AT_MOST 600 px, whatever the parent allows. Before any call, the cap is 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
