/*
 * Connects EditTextFragment's views and click handler to a given view tree, and disconnects them
 * in unbind. The constructor looks up each view by id, stores it in the fragment's fields and
 * routes the three buttons' clicks to the fragment's single onClick. unbind clears those fields
 * and listeners, so the fragment no longer holds the views.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.edit.BackgroundEditText;
import com.norvotro.alligator.view.edit.TextSizeSliderBar;

public class EditTextFragment_ViewBinding implements Unbinder {
  private EditTextFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View view2131296360;

  private View view2131296368;

  private View view2131296358;

  @UiThread
  public EditTextFragment_ViewBinding(final EditTextFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, naming the field in the message,
    // so a layout missing any of these views fails at bind time.
    target.parent = Utils.findRequiredView(source, R.id.edit_text_parent, "field 'parent'");
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", BackgroundEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_change_align, "field 'btnChangeAlign' and method 'onClick'");
    target.btnChangeAlign = Utils.castView(view, R.id.btn_change_align, "field 'btnChangeAlign'", ImageView.class);
    view2131296358 = view;
    // All three buttons share target.onClick, which tells them apart by view id. The debouncing
    // listener drops clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_bg, "field 'btnChangeBg' and method 'onClick'");
    target.btnChangeBg = Utils.castView(view, R.id.btn_change_bg, "field 'btnChangeBg'", ImageView.class);
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.colorListView = Utils.findRequiredViewAsType(source, R.id.color_recycler, "field 'colorListView'", RecyclerView.class);
    target.sliderBar = Utils.findRequiredViewAsType(source, R.id.text_size_sliderbar, "field 'sliderBar'", TextSizeSliderBar.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClick'");
    view2131296368 = view;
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
    EditTextFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent = null;
    target.editText = null;
    target.btnChangeAlign = null;
    target.btnChangeBg = null;
    target.colorListView = null;
    target.sliderBar = null;

    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
  }
}
