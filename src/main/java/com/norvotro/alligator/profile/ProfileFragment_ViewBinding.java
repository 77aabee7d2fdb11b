/*
 * Connects the views of a ProfileFragment layout to the fragment's fields and sends clicks on
 * seven of them to the fragment's single onClick method. The constructor looks up each view by id
 * under the source view, casting it where the field needs a specific type. It also keeps its own
 * reference to each clickable view so unbind can detach the listeners later. unbind nulls every
 * fragment field, then clears those listeners and references; a binding can be unbound only once
 * because the target is dropped first.
 */
package com.norvotro.alligator.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.FollowButton;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as spent.
   */
  private ProfileFragment target;

  /**
   * This and the other *View fields hold the raw clickable views, so unbind can still reach them
   * after the fragment's own fields are nulled.
   */
  private View recommendRootView;

  private View toolbarEditView;

  private View headerEditView;

  private View headerDescView;

  private View btnDmView;

  private View btnSettingView;

  private View btnMoreView;

  /**
   * Any id missing from the source tree makes the Utils lookup throw, so fields after it are never
   * set; the quoted string only feeds that error message.
   */
  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that also gets a click listener.
    View view;
    target.headerAvatar = Utils.findRequiredViewAsType(source, R.id.header_avatar, "field 'headerAvatar'", ImageView.class);
    target.toolbarAvatar = Utils.findRequiredViewAsType(source, R.id.toolbar_avatar, "field 'toolbarAvatar'", ImageView.class);
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
    target.headerFollow = Utils.findRequiredViewAsType(source, R.id.header_follow, "field 'headerFollow'", FollowButton.class);
    target.recommendUnread = Utils.findRequiredViewAsType(source, R.id.recommend_unread, "field 'recommendUnread'", TextView.class);
    // Stored as a plain View, so no cast is needed here, unlike the other clickable views.
    view = Utils.findRequiredView(source, R.id.recommend_root, "field 'recommendRoot' and method 'onClick'");
    target.recommendRoot = view;
    recommendRootView = view;
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until its
    // re-enable post runs on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven listeners call the same onClick with the tapped view, so the fragment has to
        // tell them apart itself, for example by id.
        target.onClick(p0);
      }
    });
    target.toolbarFollow = Utils.findRequiredViewAsType(source, R.id.toolbar_follow, "field 'toolbarFollow'", FollowButton.class);
    view = Utils.findRequiredView(source, R.id.toolbar_edit, "field 'toolbarEdit' and method 'onClick'");
    // castView throws if the view is not a TextView, while the raw view is still the one kept for
    // listener cleanup.
    target.toolbarEdit = Utils.castView(view, R.id.toolbar_edit, "field 'toolbarEdit'", TextView.class);
    toolbarEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain View with no cast and no click handling.
    target.loadingView = Utils.findRequiredView(source, R.id.loading_progress, "field 'loadingView'");
    view = Utils.findRequiredView(source, R.id.header_edit, "field 'headerEdit' and method 'onClick'");
    target.headerEdit = Utils.castView(view, R.id.header_edit, "field 'headerEdit'", TextView.class);
    headerEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_Desc, "field 'headerDesc' and method 'onClick'");
    target.headerDesc = Utils.castView(view, R.id.header_Desc, "field 'headerDesc'", TextView.class);
    headerDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_dm, "field 'btnDm' and method 'onClick'");
    target.btnDm = Utils.castView(view, R.id.btn_dm, "field 'btnDm'", ImageView.class);
    btnDmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onClick'");
    target.btnSetting = Utils.castView(view, R.id.btn_setting, "field 'btnSetting'", ImageView.class);
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onClick'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageView.class);
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references leaves the fragment holding no views from the old layout.
    target.headerAvatar = null;
    target.toolbarAvatar = null;
    target.headerName = null;
    target.headerFollow = null;
    target.recommendUnread = null;
    target.recommendRoot = null;
    target.toolbarFollow = null;
    target.toolbarEdit = null;
    target.loadingView = null;
    target.headerEdit = null;
    target.headerDesc = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.btnDm = null;
    target.btnSetting = null;
    target.btnMore = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Each anonymous listener captures the fragment, so the listeners are removed to stop any view
    // that outlives the binding from keeping the fragment alive.
    recommendRootView.setOnClickListener(null);
    recommendRootView = null;
    toolbarEditView.setOnClickListener(null);
    toolbarEditView = null;
    headerEditView.setOnClickListener(null);
    headerEditView = null;
    headerDescView.setOnClickListener(null);
    headerDescView = null;
    btnDmView.setOnClickListener(null);
    btnDmView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
  }
}
