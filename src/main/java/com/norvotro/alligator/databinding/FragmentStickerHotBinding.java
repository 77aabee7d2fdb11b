/*
 * Declares the typed binding for the fragment_sticker_hot layout. It has one bindable
 * HotStickerViewModel variable and no public view fields. The inflate overloads all go through
 * DataBindingUtil.inflate with this layout id, and the bind overloads go through
 * ViewDataBinding.bind. When no component is given, DataBindingUtil.getDefaultComponent() is
 * filled in. Each result is cast to this type, and the setter is left abstract so the subclass
 * decides which dirty bit a change marks.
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
import com.norvotro.alligator.edit.sticker.HotStickerViewModel;

public abstract class FragmentStickerHotBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setViewModel; getViewModel returns it unchanged, possibly null.
   */
  @Bindable
  protected HotStickerViewModel mViewModel;

  protected FragmentStickerHotBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable HotStickerViewModel viewModel);

  @Nullable
  public HotStickerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentStickerHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStickerHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return (FragmentStickerHotBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sticker_hot, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentStickerHotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStickerHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent, so the caller must attach the returned root view itself.
    return (FragmentStickerHotBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sticker_hot, null, false, bindingComponent);
  }

  public static FragmentStickerHotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentStickerHotBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Throws ClassCastException if the view's layout maps to a different binding class.
    return (FragmentStickerHotBinding)bind(bindingComponent, view, R.layout.fragment_sticker_hot);
  }
}
