/*
 * Connects SearchFragment's bound fields and its cancel-button click to views in the fragment's
 * layout, and clears them again. The constructor looks up each required view by id and fails with
 * the quoted field or method name when one is missing. unbind nulls the fields and removes the
 * click listener, and may run only once.
 */
package com.norvotro.alligator.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Holds the cancel button so unbind can remove its listener after the fragment fields are
   * cleared.
   */
  private View view2131296817;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", AlligatorRecyclerView.class);
    target.searchEditParent = Utils.findRequiredViewAsType(source, R.id.search_edit_parent, "field 'searchEditParent'", ConstraintLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'editText'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.toolbar_cancel, "method 'onClick'");
    view2131296817 = view;
    // The debouncing listener drops extra clicks that arrive before the previous one is handled,
    // so navigateUp is not triggered twice by a fast double tap.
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
    SearchFragment target = this.target;
    // target is set to null below, so a second unbind call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchEditParent = null;
    target.editText = null;

    // Removing the listener drops the anonymous listener's hold on the fragment through the
    // captured target.
    view2131296817.setOnClickListener(null);
    view2131296817 = null;
  }
}
