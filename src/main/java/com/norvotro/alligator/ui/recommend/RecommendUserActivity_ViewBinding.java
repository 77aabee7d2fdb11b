/*
 * Butter Knife binding for RecommendUserActivity. The constructor finds the toolbar and recycler
 * view in the source view and assigns them to the activity's fields; findRequiredViewAsType throws
 * if either id is missing or has the wrong type. The one-argument form searches the window's decor
 * view. unbind clears those fields and works once, and a second call throws IllegalStateException.
 */
package com.norvotro.alligator.ui.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class RecommendUserActivity_ViewBinding implements Unbinder {
  private RecommendUserActivity target;

  @UiThread
  public RecommendUserActivity_ViewBinding(RecommendUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendUserActivity_ViewBinding(RecommendUserActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
  }
}
