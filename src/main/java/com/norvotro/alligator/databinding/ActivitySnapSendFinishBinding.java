/*
 * Gives typed access to three views of the activity_snap_send_finish layout: a done button's text
 * view, a cover image and a title. Every inflate and bind overload ends in DataBindingUtil or
 * ViewDataBinding with R.layout.activity_snap_send_finish, which creates the concrete binding for
 * that layout. Overloads that take no component use DataBindingUtil's default component. The
 * constructor only stores views that the subclass has already found, so each field is fixed for
 * the binding's lifetime.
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
import com.norvotro.alligator.R;

/**
 * Binding for activity_snap_send_finish: exposes three id'd views and declares no variables.
 */
public abstract class ActivitySnapSendFinishBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnDone;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView title;

  /**
   * The views arrive already looked up. localFieldCount goes to ViewDataBinding as the number of
   * observed fields.
   */
  protected ActivitySnapSendFinishBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, TextView btnDone, ImageView cover, TextView title) {
    super(bindingComponent, root, localFieldCount);
    this.btnDone = btnDone;
    this.cover = cover;
    this.title = title;
  }

  @NonNull
  public static ActivitySnapSendFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySnapSendFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast relies on DataBindingUtil returning the binding registered for this layout id. A
    // mapper that returns another type makes this line throw ClassCastException.
    return (ActivitySnapSendFinishBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_snap_send_finish, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySnapSendFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySnapSendFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // With a null parent and attachToRoot false, the root comes back unattached, and the caller
    // must add it to a window or container.
    return (ActivitySnapSendFinishBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_snap_send_finish, null, false, component);
  }

  public static ActivitySnapSendFinishBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySnapSendFinishBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds a view that is already inflated from this layout. The layout id lets the mapper choose
    // the binding class.
    return (ActivitySnapSendFinishBinding)bind(component, view, R.layout.activity_snap_send_finish);
  }
}
