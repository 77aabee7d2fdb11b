/*
 * Connects ShareOtherSnapBottomFragment's annotated fields to views found under a root view, and
 * routes taps on the send button and the error text to its onClick through debouncing listeners.
 * The constructor does every lookup and fails when a required view is missing or has the wrong
 * type. unbind clears the fields and the listeners and may run only once.
 */
package com.norvotro.alligator.view.story.sharebottom;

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

public class ShareOtherSnapBottomFragment_ViewBinding implements Unbinder {
  private ShareOtherSnapBottomFragment target;

  /**
   * Kept so unbind can remove the click listeners set on these views.
   */
  private View sendBtnClickView;
  private View errorTextClickView;

  @UiThread
  public ShareOtherSnapBottomFragment_ViewBinding(final ShareOtherSnapBottomFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, when the id is absent from the root
    // view.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
    target.sendBtnParent = Utils.findRequiredViewAsType(source, R.id.send_btn_parent, "field 'sendBtnParent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", TextView.class);
    sendBtnClickView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.error_text, "field 'errorView' and method 'onClick'");
    target.errorView = Utils.castView(view, R.id.error_text, "field 'errorView'", TextView.class);
    errorTextClickView = view;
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
    ShareOtherSnapBottomFragment target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.sendBtnParent = null;
    target.sendBtn = null;
    target.progress = null;
    target.errorView = null;
    target.loadView = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // listener classes.
    sendBtnClickView.setOnClickListener(null);
    sendBtnClickView = null;
    errorTextClickView.setOnClickListener(null);
    errorTextClickView = null;
  }
}
