/*
 * Links AddNameFragment's three annotated fields to views in its inflated layout, and sends clicks
 * on the close/confirm view to its onClick. The constructor does every lookup and fails if a
 * required view is missing. unbind clears the same fields and the listener so the fragment keeps
 * no stale views. unbind may run only once for each binding.
 */
package com.norvotro.alligator.profile.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class AddNameFragment_ViewBinding implements Unbinder {
  private AddNameFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  private View view2131296437;

  @UiThread
  public AddNameFragment_ViewBinding(final AddNameFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_add_desc_ev, "field 'editText'", EditText.class);
    target.parent = Utils.findRequiredView(source, R.id.container, "field 'parent'");
    view = Utils.findRequiredView(source, R.id.edit_add_desc_close, "field 'edit_add_desc_close' and method 'onClick'");
    target.edit_add_desc_close = view;
    view2131296437 = view;
    // The debouncing listener drops rapid repeat taps, so onClick runs once for each burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNameFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.parent = null;
      target.edit_add_desc_close = null ;

      view2131296437.setOnClickListener(null);
      view2131296437 = null;
  }
}
