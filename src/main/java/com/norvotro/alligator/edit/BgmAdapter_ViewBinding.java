/*
 * Assigns BgmAdapter's add-music text view and mute-control container from a root view, and clears
 * both on unbind. A missing id makes the constructor throw. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class BgmAdapter_ViewBinding implements Unbinder {
  private BgmAdapter target;

  @UiThread
  public BgmAdapter_ViewBinding(BgmAdapter target, View source) {
    this.target = target;

    target.bottom_add_bgm = Utils.findRequiredViewAsType(source, R.id.bottom_add_bgm, "field 'bottom_add_bgm'", TextView.class);
    target.btnVideoMuteParent = Utils.findRequiredView(source, R.id.btn_video_mute_parent, "field 'btnVideoMuteParent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BgmAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottom_add_bgm = null;
    target.btnVideoMuteParent = null;
  }
}
