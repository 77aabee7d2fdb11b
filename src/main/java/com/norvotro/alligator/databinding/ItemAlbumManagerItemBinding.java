/*
 * Binds the item_album_manager_item layout, exposing two image views and two bindable values, a
 * Snap and a nullable Boolean check flag. The inflate overloads go through DataBindingUtil with
 * R.layout.item_album_manager_item, and bind wraps a view already inflated from it. Overloads
 * without a DataBindingComponent use the default one. The abstract setters are left to a subclass,
 * and the getters return the stored fields unchanged.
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
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.Snap;

public abstract class ItemAlbumManagerItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView itemCheck;

  @Bindable
  protected Snap mSnap;

  /**
   * A boxed Boolean, so null is a third state distinct from true and false.
   */
  @Bindable
  protected Boolean mIsCheck;

  /**
   * Only stores the two image views; the component, root and count go straight to ViewDataBinding.
   */
  protected ItemAlbumManagerItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView, ImageView itemCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.itemCheck = itemCheck;
  }

  public abstract void setSnap(@Nullable Snap Snap);

  @Nullable
  public Snap getSnap() {
    return mSnap;
  }

  public abstract void setIsCheck(@Nullable Boolean isCheck);

  @Nullable
  public Boolean getIsCheck() {
    return mIsCheck;
  }

  /**
   * root supplies layout parameters, and attachToRoot decides whether the inflated item is added
   * to it.
   */
  @NonNull
  public static ItemAlbumManagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAlbumManagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<ItemAlbumManagerItemBinding>inflate(inflater, R.layout.item_album_manager_item, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAlbumManagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller places the returned root view.
   */
  @NonNull
  public static ItemAlbumManagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<ItemAlbumManagerItemBinding>inflate(inflater, R.layout.item_album_manager_item, null, false, component);
  }

  public static ItemAlbumManagerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the view was inflated from item_album_manager_item.
   */
  public static ItemAlbumManagerItemBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (ItemAlbumManagerItemBinding)bind(component, view, R.layout.item_album_manager_item);
  }
}
