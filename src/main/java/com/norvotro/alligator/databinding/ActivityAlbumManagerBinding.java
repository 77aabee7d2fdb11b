/*
 * Declares the typed binding for the activity_album_manager layout. It exposes four views from
 * that layout and the bindable AlbumViewModel, while a subclass supplies setViewModel and the
 * actual binding work. The static inflate and bind methods are the entry points. Each overload
 * without a component fills in DataBindingUtil's default component and delegates to its fuller
 * sibling.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.R;
import com.norvotro.alligator.profile.album.AlbumViewModel;

public abstract class ActivityAlbumManagerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FrameLayout toolBar;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Written by the subclass's setViewModel, and read back by getViewModel and during each binding
   * pass.
   */
  @Bindable
  protected AlbumViewModel mViewModel;

  protected ActivityAlbumManagerBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, FrameLayout fragmentContainer, TabLayout tabLayout, FrameLayout toolBar,
      ViewPager viewPager) {
    super(bindingComponent, root, localFieldCount);
    this.fragmentContainer = fragmentContainer;
    this.tabLayout = tabLayout;
    this.toolBar = toolBar;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable AlbumViewModel viewModel);

  @Nullable
  public AlbumViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast holds because DataBindingUtil creates the binding class registered for this layout
    // id.
    return (ActivityAlbumManagerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_album_manager, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlbumManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return (ActivityAlbumManagerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_album_manager, null, false, component);
  }

  public static ActivityAlbumManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityAlbumManagerBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds a view that was already inflated from activity_album_manager instead of inflating a
    // new one.
    return (ActivityAlbumManagerBinding)bind(component, view, R.layout.activity_album_manager);
  }
}
