/*
 * Attaches the fragment's recycler view from an inflated view tree and detaches it again; each
 * binding object can unbind only once.
 */
package com.norvotro.alligator.hashtag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

/**
 * Binds the list of HashTagTimeLineFragment by view id; unbind clears it again.
 */
public class HashTagTimeLineFragment_ViewBinding implements Unbinder {
  private HashTagTimeLineFragment target;

  @UiThread
  public HashTagTimeLineFragment_ViewBinding(HashTagTimeLineFragment target, View source) {
    this.target = target;

    // Fails at once if source has no view with this id, or if that view is not an
    // AlligatorRecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HashTagTimeLineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field, so a second unbind call hits the check above and throws.
    this.target = null;

    target.recyclerView = null;
  }
}
