/*
 * Looks up the three views FollowButton uses by id inside a source view and writes them into its
 * package-private fields. unbind clears them, and a second unbind throws IllegalStateException.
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

public class FollowButton_ViewBinding implements Unbinder {
  private FollowButton target;

  @UiThread
  public FollowButton_ViewBinding(FollowButton target) {
    // Uses the button itself as the view to search, since FollowButton inflates its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public FollowButton_ViewBinding(FollowButton target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.textView = Utils.findRequiredViewAsType(source, R.id.follow_text, "field 'textView'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.follow_progress, "field 'progress'");
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.progress = null;
    target.parent = null;
  }
}
