/*
 * Declares the typed binding for the activity_backup layout, exposing six of its views as final
 * fields and no bindable variables. The static inflate and bind methods create the binding or
 * attach it to an existing view. Overloads without a component pass DataBindingUtil's default
 * component on to the fuller versions.
 */
package com.norvotro.alligator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.alligator.R;

public abstract class ActivityBackupBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout bottomParent;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView icRetryBtn;

  @NonNull
  public final ImageView icSyncIcon;

  @NonNull
  public final TextView title;

  /**
   * The views arrive already located by the subclass, which passes them in this parameter order.
   */
  protected ActivityBackupBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ConstraintLayout bottomParent, ImageView close, TextView desc,
      TextView icRetryBtn, ImageView icSyncIcon, TextView title) {
    super(bindingComponent, root, localFieldCount);
    this.bottomParent = bottomParent;
    this.close = close;
    this.desc = desc;
    this.icRetryBtn = icRetryBtn;
    this.icSyncIcon = icSyncIcon;
    this.title = title;
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast is sound because DataBindingUtil builds the binding class registered for
    // activity_backup.
    return (ActivityBackupBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_backup, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Passes a null parent and false, so the inflated root is returned unattached.
    return (ActivityBackupBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_backup, null, false, component);
  }

  public static ActivityBackupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityBackupBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Wraps an already inflated activity_backup view instead of inflating a new one.
    return (ActivityBackupBinding)bind(component, view, R.layout.activity_backup);
  }
}
