/*
 * Wires BgmDetailTypeDelegate to its layout. The constructor looks up each annotated view in the
 * given root, casts it to the field's type and assigns it. It attaches click listeners to the
 * avatar, collect and more views, and all three forward to the delegate's single onClick, which
 * switches on the view id. The clickable views are kept here so unbind can detach their listeners
 * after clearing the delegate's fields.
 */
package com.norvotro.alligator.ui.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.FollowButton;

public class BgmDetailTypeDelegate_ViewBinding implements Unbinder {
  private BgmDetailTypeDelegate target;

  /**
   * Held only so unbind can remove the listener after the delegate's own field has been nulled.
   */
  private View viewHeaderAvatar;

  private View viewHeaderFollow;

  private View viewBtnMore;

  @UiThread
  public BgmDetailTypeDelegate_ViewBinding(final BgmDetailTypeDelegate target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, naming this description, if the id is absent from the layout, so
    // every bound view must exist.
    view = Utils.findRequiredView(source, R.id.header_avatar, "field 'headerAvatar' and method 'onClick'");
    target.headerAvatar = Utils.castView(view, R.id.header_avatar, "field 'headerAvatar'", ImageView.class);
    viewHeaderAvatar = view;
    // The debouncing listener suppresses rapid repeat clicks before passing the view on to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headerPlay = Utils.findRequiredViewAsType(source, R.id.header_play, "field 'headerPlay'", ImageView.class);
    target.toolbarAvatar = Utils.findRequiredViewAsType(source, R.id.toolbar_avatar, "field 'toolbarAvatar'", ImageView.class);
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_follow, "field 'headerFollow' and method 'onClick'");
    target.headerFollow = Utils.castView(view, R.id.header_follow, "field 'headerFollow'", FrameLayout.class);
    viewHeaderFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headerFollowText = Utils.findRequiredViewAsType(source, R.id.header_follow_text, "field 'headerFollowText'", TextView.class);
    target.toolbarFollow = Utils.findRequiredViewAsType(source, R.id.toolbar_follow, "field 'toolbarFollow'", FollowButton.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_progress, "field 'loadingView'");
    target.headerDesc = Utils.findRequiredViewAsType(source, R.id.header_desc, "field 'headerDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onClick'");
    target.btnMore = view;
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BgmDetailTypeDelegate target = this.target;
    // Clearing target first makes a second unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerAvatar = null;
    target.headerPlay = null;
    target.toolbarAvatar = null;
    target.headerName = null;
    target.headerFollow = null;
    target.headerFollowText = null;
    target.toolbarFollow = null;
    target.loadingView = null;
    target.headerDesc = null;
    target.btnMore = null;

    viewHeaderAvatar.setOnClickListener(null);
    viewHeaderAvatar = null;
    viewHeaderFollow.setOnClickListener(null);
    viewHeaderFollow = null;
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
  }
}
