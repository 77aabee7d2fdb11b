/*
 * Connects EmojiBottomFragment to its layout. The constructor looks up the required recycler view
 * and the top_close view, and routes that view's clicks to onClick through a debouncing listener.
 * unbind undoes both.
 */
package com.norvotro.alligator.modelview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class EmojiBottomFragment_ViewBinding implements Unbinder {
  private EmojiBottomFragment target;

  private View view2131296824;

  @UiThread
  public EmojiBottomFragment_ViewBinding(final EmojiBottomFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_close, "method 'onClick'");
    view2131296824 = view;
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
    EmojiBottomFragment target = this.target;
    // A second unbind fails fast, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Clearing the listener drops the anonymous listener's hold on the fragment.
    view2131296824.setOnClickListener(null);
    view2131296824 = null;
  }
}
