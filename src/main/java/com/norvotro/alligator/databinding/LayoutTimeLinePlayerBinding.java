/*
 * Declares the binding for layout_time_line_player, exposing a cover ImageView and a ProgressBar,
 * with no bindable variables. The three-argument inflate, one-argument inflate and one-argument
 * bind forward to overloads with DataBindingUtil.getDefaultComponent(). Those overloads use
 * R.layout.layout_time_line_player and cast the result to this type.
 */
package com.norvotro.alligator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

public abstract class LayoutTimeLinePlayerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView coverView;

  @NonNull
  public final ProgressBar progress;

  /**
   * The subclass passes the cover view first and the progress bar second; both fields are final
   * and assigned only here.
   */
  protected LayoutTimeLinePlayerBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageView coverView, ProgressBar progress) {
    super(bindingComponent, root, localFieldCount);
    this.coverView = coverView;
    this.progress = progress;
  }

  @NonNull
  public static LayoutTimeLinePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so adapters set through DataBindingUtil apply.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutTimeLinePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return (LayoutTimeLinePlayerBinding)DataBindingUtil.<LayoutTimeLinePlayerBinding>inflate(inflater, com.norvotro.alligator.R.layout.layout_time_line_player, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayoutTimeLinePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutTimeLinePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent is given, so the returned root view is detached.
    return (LayoutTimeLinePlayerBinding)DataBindingUtil.<LayoutTimeLinePlayerBinding>inflate(inflater, com.norvotro.alligator.R.layout.layout_time_line_player, null, false, bindingComponent);
  }

  public static LayoutTimeLinePlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutTimeLinePlayerBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Wraps a view that is already inflated instead of inflating a new one.
    return (LayoutTimeLinePlayerBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.layout_time_line_player);
  }
}
