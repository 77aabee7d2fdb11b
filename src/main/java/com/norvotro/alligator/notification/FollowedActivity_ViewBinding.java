/*
 * Binds FollowedActivity's toolbar and recycler view fields to views found by id, and clears them
 * again on unbind. The single-argument constructor searches from the window's decor view. Each
 * field's description is passed to Utils.findRequiredViewAsType for its error reporting.
 */
package com.norvotro.alligator.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class FollowedActivity_ViewBinding implements Unbinder {
  private FollowedActivity target;

  @UiThread
  public FollowedActivity_ViewBinding(FollowedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowedActivity_ViewBinding(FollowedActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerViewFollow = Utils.findRequiredViewAsType(source, R.id.recycler_view_follow, "field 'recyclerViewFollow'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowedActivity target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerViewFollow = null;
  }
}
