/*
 * Looks up the fragment's list in the inflated layout when constructed and sets it on the
 * fragment, then nulls that field and forgets the fragment on unbind.
 */
package com.norvotro.alligator.ui.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

/**
 * Binds the list of CommonDetailTimeLineFragment by view id; unbind clears it again.
 */
public class CommonDetailTimeLineFragment_ViewBinding implements Unbinder {
  private CommonDetailTimeLineFragment target;

  @UiThread
  public CommonDetailTimeLineFragment_ViewBinding(CommonDetailTimeLineFragment target, View source) {
    this.target = target;

    // Throws when source holds no view with this id or the view is not an AlligatorRecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDetailTimeLineFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
