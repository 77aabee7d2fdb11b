package com.norvotro.alligator.edit.sticker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

/**
 * Binds the sticker grid by id; the lookup throws if the view is missing or has the wrong type.
 */
public class DefaultStickerFragment_ViewBinding implements Unbinder {
  private DefaultStickerFragment target;

  @UiThread
  public DefaultStickerFragment_ViewBinding(DefaultStickerFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultStickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
