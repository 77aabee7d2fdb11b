/*
 * Finds the fragment's recycler view and tip text view by id in the inflated layout and assigns
 * them to its fields. unbind sets both fields back to null and can run only once.
 */
package com.norvotro.alligator.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class FeedFragment_ViewBinding implements Unbinder {
    private FeedFragment target;

    @UiThread
    public FeedFragment_ViewBinding(FeedFragment target, View source) {
        this.target = target;


        // Throws if the id is missing from the layout or the view is not of the requested type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
        target.new_msg_tips = Utils.findRequiredViewAsType(source, R.id.new_msg_tips, "field 'new_msg_tips'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.recyclerView = null;
        target.new_msg_tips = null;
    }
}
