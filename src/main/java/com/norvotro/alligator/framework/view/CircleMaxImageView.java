package com.norvotro.alligator.framework.view;

import android.content.Context;
import android.graphics.Color;

/**
 * A small round avatar for overlapping rows: its white ring keeps it apart from the one it
 * covers.
 */
public class CircleMaxImageView extends CircleImageView {

    public CircleMaxImageView(Context context) {
        super(context);
        setBorderColor(Color.WHITE);
    }
}
