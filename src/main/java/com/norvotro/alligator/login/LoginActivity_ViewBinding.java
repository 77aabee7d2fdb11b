/*
 * Finds the login screen's privacy text view and stores it on the activity, then nulls it on
 * unbind; a second unbind throws.
 */
package com.norvotro.alligator.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

/**
 * Binds the privacy text view of the login screen.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the whole window, so the activity's content view must already be set, or the
    // required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.loginPrivate = Utils.findRequiredViewAsType(source, R.id.login_private_text, "field 'loginPrivate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginPrivate = null;
  }
}
