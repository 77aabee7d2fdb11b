/*
 * Binds the fragment's recycler view, send bar and send button by id, and clears them again on
 * unbind. The constructor fails if a view is missing or has another type. unbind throws when
 * called a second time, because target has already been set to null.
 */
package com.norvotro.alligator.ui.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class ShareBottomFragment_ViewBinding implements Unbinder {
  private ShareBottomFragment target;

  @UiThread
  public ShareBottomFragment_ViewBinding(ShareBottomFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
    target.sendBtnParent = Utils.findRequiredViewAsType(source, R.id.send_btn_parent, "field 'sendBtnParent'", FrameLayout.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'sendBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareBottomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind hit the check above.
    this.target = null;

    target.recyclerView = null;
    target.sendBtnParent = null;
    target.sendBtn = null;
  }
}
