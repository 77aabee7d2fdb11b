/*
 * Declares the typed binding for the fragment_sticker_mine layout. It exposes the layout's
 * AlligatorRecyclerView as a final field and keeps one bindable MineStickerViewModel, whose setter
 * is left abstract for a subclass. The static inflate overloads all reach DataBindingUtil.inflate
 * with this layout id, and the bind overloads reach ViewDataBinding.bind. Each uses
 * DataBindingUtil.getDefaultComponent() when no component is passed, and each casts the result to
 * this type.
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

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.sticker.MineStickerViewModel;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public abstract class FragmentStickerMineBinding extends ViewDataBinding {
  @NonNull
  public final AlligatorRecyclerView recyclerView;

  @Bindable
  protected MineStickerViewModel mViewModel;

  /**
   * The subclass passes in recyclerView already located in the inflated hierarchy.
   * _localFieldCount sizes the base class's table of observable registrations.
   */
  protected FragmentStickerMineBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AlligatorRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable MineStickerViewModel viewModel);

  @Nullable
  public MineStickerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentStickerMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; with attachToRoot true, the inflated view is also
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStickerMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return (FragmentStickerMineBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sticker_mine, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentStickerMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStickerMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // root is null and attachToRoot is false, so the caller adds the returned view to a parent.
    return (FragmentStickerMineBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sticker_mine, null, false, bindingComponent);
  }

  public static FragmentStickerMineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentStickerMineBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // For a view inflated elsewhere; the cast throws if that view came from another layout.
    return (FragmentStickerMineBinding)bind(bindingComponent, view, R.layout.fragment_sticker_mine);
  }
}
