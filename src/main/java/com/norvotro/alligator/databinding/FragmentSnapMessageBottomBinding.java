/*
 * Declares the typed binding for the fragment_snap_message_bottom layout. It exposes the layout's
 * recycler view and top title as final fields, and it keeps two bindable variables: a Snap and a
 * SnapMessageViewModel. Every inflate overload goes to DataBindingUtil.inflate with the same
 * layout id, and every bind overload goes to ViewDataBinding.bind, which binds a view that is
 * already inflated. Each cast the result to this type, and DataBindingUtil.getDefaultComponent()
 * is used when no component is given. The setters are abstract, so a subclass decides how a change
 * marks views for rebinding.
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
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.view.story.snapmessage.SnapMessageViewModel;

public abstract class FragmentSnapMessageBottomBinding extends ViewDataBinding {
  @NonNull
  public final AlligatorRecyclerView recyclerView;

  @NonNull
  public final TextView topTitle;

  /**
   * Written by the subclass's setMSnap; getMSnap returns it unchanged, null included.
   */
  @Bindable
  protected Snap mMSnap;

  @Bindable
  protected SnapMessageViewModel mViewModel;

  /**
   * _localFieldCount sizes the base class's table of observable registrations; the Impl passes 4,
   * one per observable slot it registers.
   */
  protected FragmentSnapMessageBottomBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AlligatorRecyclerView recyclerView, TextView topTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.topTitle = topTitle;
  }

  public abstract void setMSnap(@Nullable Snap mSnap);

  @Nullable
  public Snap getMSnap() {
    return mMSnap;
  }

  public abstract void setViewModel(@Nullable SnapMessageViewModel viewModel);

  @Nullable
  public SnapMessageViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSnapMessageBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSnapMessageBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast holds only if this layout resource maps to this binding type; otherwise it throws
    // ClassCastException.
    return (FragmentSnapMessageBottomBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_snap_message_bottom, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentSnapMessageBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSnapMessageBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // root is null and attachToRoot is false, so the caller must add the returned root view to a
    // parent itself.
    return (FragmentSnapMessageBottomBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_snap_message_bottom, null, false, bindingComponent);
  }

  public static FragmentSnapMessageBottomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSnapMessageBottomBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view that is already inflated instead of inflating a new one; the cast fails if the
    // view came from a different layout.
    return (FragmentSnapMessageBottomBinding)bind(bindingComponent, view, R.layout.fragment_snap_message_bottom);
  }
}
