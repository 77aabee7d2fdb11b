/*
 * Connects NotificationFragment's recycler view and banner to the inflated layout, then clears
 * them again. The constructor finds the required views and sets a debounced click listener that
 * calls the fragment's onClick; unbind nulls the fields and removes that listener.
 */
package com.norvotro.alligator.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  private View view7f080284;

  @UiThread
  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.new_msg_tips, "field 'new_msg_tips' and method 'onClick'");
    target.new_msg_tips = Utils.castView(view, R.id.new_msg_tips, "field 'new_msg_tips'", TextView.class);
    view7f080284 = view;
    // A debounced listener drops clicks that come too close together, so one tap cannot start two
    // refreshes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    // A second unbind throws, since the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.new_msg_tips = null;

    view7f080284.setOnClickListener(null);
    view7f080284 = null;
  }
}
