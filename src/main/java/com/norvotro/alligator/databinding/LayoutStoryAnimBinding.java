/*
 * Declares the binding for layout_story_anim: public fields for an avatar image, a cover image and
 * a username text view, with no bindable variables. Static inflate and bind overloads without a
 * component forward to their twins with DataBindingUtil.getDefaultComponent(). Those twins call
 * DataBindingUtil with R.layout.layout_story_anim and cast the result.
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
import android.widget.TextView;

public abstract class LayoutStoryAnimBinding extends ViewDataBinding {
  @NonNull
  public final ImageView animAvatar;

  @NonNull
  public final ImageView animCoverView;

  @NonNull
  public final TextView animUsername;

  /**
   * The subclass passes the views it found, in avatar, cover, username order; the fields are final
   * and set only here.
   */
  protected LayoutStoryAnimBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageView animAvatar, ImageView animCoverView, TextView animUsername) {
    super(bindingComponent, root, localFieldCount);
    this.animAvatar = animAvatar;
    this.animCoverView = animCoverView;
    this.animUsername = animUsername;
  }

  @NonNull
  public static LayoutStoryAnimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so any adapters set through DataBindingUtil apply here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutStoryAnimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is false, root only supplies layout parameters and the view is not added
    // to it.
    return (LayoutStoryAnimBinding)DataBindingUtil.<LayoutStoryAnimBinding>inflate(inflater, com.norvotro.alligator.R.layout.layout_story_anim, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayoutStoryAnimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutStoryAnimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, so the returned root is detached and its layout parameters come
    // from no parent.
    return (LayoutStoryAnimBinding)DataBindingUtil.<LayoutStoryAnimBinding>inflate(inflater, com.norvotro.alligator.R.layout.layout_story_anim, null, false, bindingComponent);
  }

  public static LayoutStoryAnimBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutStoryAnimBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Wraps a view already inflated from layout_story_anim instead of inflating a new one.
    return (LayoutStoryAnimBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.layout_story_anim);
  }
}
