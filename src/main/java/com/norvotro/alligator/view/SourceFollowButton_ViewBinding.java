/*
 * ButterKnife binding for SourceFollowButton: the constructor looks up the three child views by id
 * and stores them in the button's fields, and unbind clears them again. The one-argument form
 * searches the button itself, which holds its own inflated children.
 */
package com.norvotro.alligator.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class SourceFollowButton_ViewBinding implements Unbinder {
  private SourceFollowButton target;

  @UiThread
  public SourceFollowButton_ViewBinding(SourceFollowButton target) {
    this(target, target);
  }

  @UiThread
  public SourceFollowButton_ViewBinding(SourceFollowButton target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.follow_text, "field 'textView'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.follow_progress, "field 'progress'");
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SourceFollowButton target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.progress = null;
    target.parent = null;
  }
}
