/*
 * Declares the binding for new_user_activity_recommend, which holds a bindable
 * NewUsersRecommendViewModel and no public view fields. The static inflate and bind overloads
 * without a component forward to their twins with DataBindingUtil.getDefaultComponent(). Those
 * twins inflate or bind R.layout.new_user_activity_recommend and cast the result. A subclass
 * implements setViewModel to store the model and schedule a rebind.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendViewModel;

public abstract class NewUserActivityRecommendBinding extends ViewDataBinding {
  /**
   * Holds the model last given to setViewModel; getViewModel returns it, and it is null until one
   * is set.
   */
  @Bindable
  protected NewUsersRecommendViewModel mViewModel;

  /**
   * Only the root and local field count are passed, as this binding keeps no view references.
   */
  protected NewUserActivityRecommendBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  /**
   * The subclass decides how the model reaches the views; this type only declares the setter.
   */
  public abstract void setViewModel(@Nullable NewUsersRecommendViewModel viewModel);

  @Nullable
  public NewUsersRecommendViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NewUserActivityRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NewUserActivityRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return (NewUserActivityRecommendBinding)DataBindingUtil.<NewUserActivityRecommendBinding>inflate(inflater, com.norvotro.alligator.R.layout.new_user_activity_recommend, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static NewUserActivityRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NewUserActivityRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, so the returned root is detached.
    return (NewUserActivityRecommendBinding)DataBindingUtil.<NewUserActivityRecommendBinding>inflate(inflater, com.norvotro.alligator.R.layout.new_user_activity_recommend, null, false, bindingComponent);
  }

  public static NewUserActivityRecommendBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static NewUserActivityRecommendBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Wraps a view already inflated from new_user_activity_recommend.
    return (NewUserActivityRecommendBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.new_user_activity_recommend);
  }
}
