/*
 * Declares the binding for the item_snap_message layout: four public view fields (time, avatar,
 * description, name) and one bindable Message. Each static factory without a component argument
 * forwards to its twin with DataBindingUtil.getDefaultComponent(). Those twins inflate or bind
 * R.layout.item_snap_message and cast the result to this type. A subclass supplies setMessage,
 * which stores the message and schedules the view update.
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

import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.view.UserStateAvatar;

public abstract class ItemSnapMessageBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemTime;

  @NonNull
  public final UserStateAvatar itemUserAvatar;

  @NonNull
  public final TextView itemUserDesc;

  @NonNull
  public final TextView itemUserName;

  /**
   * Holds the value last given to setMessage; getMessage returns it, and it is null until a
   * message is set.
   */
  @Bindable
  protected Message mMessage;

  /**
   * Only a subclass can call this; it passes the views it has found in the inflated layout, in
   * this parameter order.
   */
  protected ItemSnapMessageBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, TextView itemTime, UserStateAvatar itemUserAvatar,
      TextView itemUserDesc, TextView itemUserName) {
    super(bindingComponent, root, localFieldCount);
    this.itemTime = itemTime;
    this.itemUserAvatar = itemUserAvatar;
    this.itemUserDesc = itemUserDesc;
    this.itemUserName = itemUserName;
  }

  /**
   * The views do not change when this returns; the subclass marks the message dirty, and the views
   * are updated on the next binding pass.
   */
  public abstract void setMessage(@Nullable Message Message);

  @Nullable
  public Message getMessage() {
    return mMessage;
  }

  @NonNull
  public static ItemSnapMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemSnapMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is false, root only supplies layout parameters and the new view is not
    // added to it.
    return (ItemSnapMessageBinding)DataBindingUtil.<ItemSnapMessageBinding>inflate(inflater, com.norvotro.alligator.R.layout.item_snap_message, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemSnapMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemSnapMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // With a null parent and no attaching, the returned binding's root is a detached view.
    return (ItemSnapMessageBinding)DataBindingUtil.<ItemSnapMessageBinding>inflate(inflater, com.norvotro.alligator.R.layout.item_snap_message, null, false, bindingComponent);
  }

  public static ItemSnapMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemSnapMessageBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds to a view that is already inflated, from the item_snap_message layout, without
    // inflating a new one.
    return (ItemSnapMessageBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.item_snap_message);
  }
}
