/*
 * Connects DirectoryBottomFragment to its inflated layout. The constructor finds the recycler and
 * progress bar by id, assigns them to the fragment's fields, and routes clicks on the close button
 * through a debouncing listener to onClick. unbind reverses this by clearing the fields and the
 * click listener.
 */
package com.norvotro.alligator.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class DirectoryBottomFragment_ViewBinding implements Unbinder {
  private DirectoryBottomFragment target;

  private View view2131296362;

  @UiThread
  public DirectoryBottomFragment_ViewBinding(final DirectoryBottomFragment target, View source) {
    this.target = target;

    View view;
    target.directoryRecycler = Utils.findRequiredViewAsType(source, R.id.directory_recycler, "field 'directoryRecycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // The close button is kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    view2131296362 = view;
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
    DirectoryBottomFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.directoryRecycler = null;
    target.progress = null;

    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
