/*
 * Binds the fragment_sticks layout by holding final references to six of its views and a bindable
 * SticksBottomViewModel. The six views are an image view, a text view, a frame, a pager, a
 * constraint layout and a tab layout. The static inflate overloads inflate
 * R.layout.fragment_sticks through DataBindingUtil with either a given DataBindingComponent or the
 * default one, and bind wraps a view already inflated from that layout. A subclass implements
 * setViewModel, which records the change and requests a rebind; getViewModel only reads the stored
 * field.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.sticker.SticksBottomViewModel;

public abstract class FragmentSticksBinding extends ViewDataBinding {
  @NonNull
  public final ImageView fragmentSticksAdd;

  @NonNull
  public final TextView fragmentSticksSearchEdit;

  @NonNull
  public final FrameLayout searchParent;

  @NonNull
  public final ViewPager sticksVp;

  @NonNull
  public final ConstraintLayout tabContent;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Written by the subclass setter and may be null; the click handlers in the subclass do nothing
   * while it is null.
   */
  @Bindable
  protected SticksBottomViewModel mViewModel;

  /**
   * The view references are assigned once here, after the base constructor has taken the
   * component, root and field count unchanged.
   */
  protected FragmentSticksBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView fragmentSticksAdd, TextView fragmentSticksSearchEdit,
      FrameLayout searchParent, ViewPager sticksVp, ConstraintLayout tabContent,
      TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentSticksAdd = fragmentSticksAdd;
    this.fragmentSticksSearchEdit = fragmentSticksSearchEdit;
    this.searchParent = searchParent;
    this.sticksVp = sticksVp;
    this.tabContent = tabContent;
    this.tabLayout = tabLayout;
  }

  /**
   * Implementations must store the model in mViewModel, since getViewModel and the click callbacks
   * read that field.
   */
  public abstract void setViewModel(@Nullable SticksBottomViewModel viewModel);

  @Nullable
  public SticksBottomViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * root supplies layout parameters, and attachToRoot decides whether the inflated layout is added
   * to it.
   */
  @NonNull
  public static FragmentSticksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSticksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<FragmentSticksBinding>inflate(inflater, R.layout.fragment_sticks, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentSticksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSticksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<FragmentSticksBinding>inflate(inflater, R.layout.fragment_sticks, null, false, component);
  }

  /**
   * The view must come from the fragment_sticks layout, because the result is cast to this binding
   * type.
   */
  public static FragmentSticksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSticksBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (FragmentSticksBinding)bind(component, view, R.layout.fragment_sticks);
  }
}
