/*
 * Looks up recycler_view in the fragment's view and stores it in
 * DiscoveryItemFragment.recyclerView, throwing if it is missing or not an AlligatorRecyclerView.
 * unbind nulls that field and the binding's target.
 */
package com.norvotro.alligator.discovery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

/**
 * Binds the list of DiscoveryItemFragment by view id; unbind clears it again.
 */
public class DiscoveryItemFragment_ViewBinding implements Unbinder {
  private DiscoveryItemFragment target;

  @UiThread
  public DiscoveryItemFragment_ViewBinding(DiscoveryItemFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoveryItemFragment target = this.target;
    // A second unbind finds target null and throws, so each binding is unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
