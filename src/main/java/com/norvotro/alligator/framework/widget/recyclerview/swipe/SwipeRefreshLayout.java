package com.norvotro.alligator.framework.widget.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of {@code AlligatorRecyclerView}, in the framework's own package so
 * that its layout names it there.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
