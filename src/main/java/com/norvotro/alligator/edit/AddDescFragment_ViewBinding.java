/*
 * Connects AddDescFragment's editText and parent fields and its close-button click to views found
 * in a root view. The lookups throw if any required id is missing. unbind clears the fields and
 * the listener, and it may be called only once.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class AddDescFragment_ViewBinding implements Unbinder {
  private AddDescFragment target;

  /**
   * Kept so that unbind can detach the click listener from the close button.
   */
  private View view2131296437;

  @UiThread
  public AddDescFragment_ViewBinding(final AddDescFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_add_desc_ev, "field 'editText'", EditText.class);
    target.parent = Utils.findRequiredView(source, R.id.container, "field 'parent'");
    view = Utils.findRequiredView(source, R.id.edit_add_desc_close, "method 'onClick'");
    view2131296437 = view;
    // A debouncing listener, so rapid repeated taps do not call onClick several times.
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
    AddDescFragment target = this.target;
    // A second unbind throws because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.parent = null;

    view2131296437.setOnClickListener(null);
    view2131296437 = null;
  }
}
