/*
 * Finds HashTagMangerBottomFragment's recycler view, title and close button in the inflated
 * layout, fills its fields and routes close clicks to its onClick. ButterKnife.bind in
 * getLayoutView creates this binding. unbind reverses it by clearing the fields and the close
 * listener, and it may run only once.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class HashTagMangerBottomFragment_ViewBinding implements Unbinder {
    private HashTagMangerBottomFragment target;

    private View topCloseView;

    @UiThread
    public HashTagMangerBottomFragment_ViewBinding(final HashTagMangerBottomFragment target, View source) {
        this.target = target;

        // The required-view lookups throw if an id is absent from the layout, and the message
        // names the field or method involved.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
        target.topTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'topTitle'", TextView.class);
        topCloseView = Utils.findRequiredView(source, R.id.top_close, "method 'onClick'");
        // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a
        // double tap does not run finishToPre twice.
        topCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        HashTagMangerBottomFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the views
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.topTitle = null;

        topCloseView.setOnClickListener(null);
        topCloseView = null;
    }
}
