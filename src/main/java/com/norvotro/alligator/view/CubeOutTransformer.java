/*
 * Turns each page 30 degrees about Y per unit of position, pivoting on its right edge when
 * position is negative and on its left edge otherwise.
 */
package com.norvotro.alligator.view;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * .5f);
        view.setRotationY(30f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
