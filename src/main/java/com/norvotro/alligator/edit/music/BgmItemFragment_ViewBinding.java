package com.norvotro.alligator.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

/**
 * Binds the music list by id; the lookup throws if the view is missing or has the wrong type.
 */
public class BgmItemFragment_ViewBinding implements Unbinder {
  private BgmItemFragment target;

  @UiThread
  public BgmItemFragment_ViewBinding(BgmItemFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BgmItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
