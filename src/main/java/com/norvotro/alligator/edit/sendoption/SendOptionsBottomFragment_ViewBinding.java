/*
 * Binds SendOptionsBottomFragment's views: it finds each required view by id under the source
 * view, checks its type, and assigns it to the matching field. The send button and the error text
 * also get debounced click listeners that call the fragment's onClick. unbind reverses this by
 * clearing the fields and detaching both listeners.
 */
package com.norvotro.alligator.edit.sendoption;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class SendOptionsBottomFragment_ViewBinding implements Unbinder {
    private SendOptionsBottomFragment target;

    /**
     * Holds the send button so that unbind can remove its click listener.
     */
    private View view2131296748;

    /**
     * Holds the error text view so that unbind can remove its click listener.
     */
    private View view2131296455;

    @UiThread
    public SendOptionsBottomFragment_ViewBinding(final SendOptionsBottomFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
        target.sendBtnParent = Utils.findRequiredViewAsType(source, R.id.send_btn_parent, "field 'sendBtnParent'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
        target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", TextView.class);
        view2131296748 = view;
        // Debounced, so a burst of taps within the same frame reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.error_text, "field 'errorView' and method 'onClick'");
        target.errorView = Utils.castView(view, R.id.error_text, "field 'errorView'", TextView.class);
        view2131296455 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SendOptionsBottomFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fragment's view fields so they stop pointing into the released view hierarchy.
        target.recyclerView = null;
        target.sendBtnParent = null;
        target.sendBtn = null;
        target.progress = null;
        target.errorView = null;
        target.loadView = null;

        view2131296748.setOnClickListener(null);
        view2131296748 = null;
        view2131296455.setOnClickListener(null);
        view2131296455 = null;
    }
}
