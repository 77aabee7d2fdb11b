/*
 * Connects ShareSnapBottomFragment's six view fields to views found by id under the given root,
 * and routes clicks on send_btn and error_text to its onClick. unbind undoes both steps and may
 * run only once.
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

public class ShareSnapBottomFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null marks the bindings as cleared.
   */
  private ShareSnapBottomFragment target;

  /**
   * The two clickable views are kept so unbind can detach their listeners after the fragment's
   * fields are cleared.
   */
  private View view2131296637;

  private View view2131296412;

  @UiThread
  public ShareSnapBottomFragment_ViewBinding(final ShareSnapBottomFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once if the id is missing from the layout or the view is of
    // another type.
    target.recyclerView =
        Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
            AlligatorRecyclerView.class);
    target.sendBtnParent =
        Utils.findRequiredViewAsType(source, R.id.send_btn_parent, "field 'sendBtnParent'",
            FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", TextView.class);
    view2131296637 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progress =
        Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.error_text, "field 'errorView' and method 'onClick'");
    target.errorView = Utils.castView(view, R.id.error_text, "field 'errorView'", TextView.class);
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loadView =
        Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareSnapBottomFragment target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.sendBtnParent = null;
    target.sendBtn = null;
    target.progress = null;
    target.errorView = null;
    target.loadView = null;

    // Detaching the listeners stops the views from keeping the fragment reachable through the
    // click callbacks.
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
