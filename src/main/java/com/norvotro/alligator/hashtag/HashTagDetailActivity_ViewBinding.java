/*
 * Binds HashTagDetailActivity's annotated fields to views found by id, and connects the header
 * follow and more buttons to the activity's onClick through debounced listeners. The constructor
 * does every lookup at once. unbind nulls the fields and removes both listeners; it may be called
 * only once.
 */
package com.norvotro.alligator.hashtag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.HashTagStateAvatar;

public class HashTagDetailActivity_ViewBinding implements Unbinder {
  private HashTagDetailActivity target;

  private View headerFollowView;
  private View btnMoreView;

  @UiThread
  public HashTagDetailActivity_ViewBinding(HashTagDetailActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HashTagDetailActivity_ViewBinding(final HashTagDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception that names the field description when the id is
    // missing or the view has the wrong type.
    target.headerAvatar = Utils.findRequiredViewAsType(source, R.id.header_avatar, "field 'headerAvatar'", HashTagStateAvatar.class);
    target.toolbarAvatar = Utils.findRequiredViewAsType(source, R.id.toolbar_avatar, "field 'toolbarAvatar'", ImageView.class);
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
    // header_follow is both a field and a click target, so it is looked up once, cast for the
    // field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.header_follow, "field 'headerFollow' and method 'onClick'");
    target.headerFollow = Utils.castView(view, R.id.header_follow, "field 'headerFollow'", FrameLayout.class);
    headerFollowView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so onClick runs at most once
    // per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headerFollowText = Utils.findRequiredViewAsType(source, R.id.header_follow_text, "field 'headerFollowText'", TextView.class);
    target.toolbarFollow = Utils.findRequiredViewAsType(source, R.id.toolbar_follow, "field 'toolbarFollow'", FollowButton.class);
    target.loaddingView = Utils.findRequiredView(source, R.id.loading_progress, "field 'loaddingView'");
    target.headerDesc = Utils.findRequiredViewAsType(source, R.id.header_desc, "field 'headerDesc'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // btn_more has a click binding but no field, so only the listener and the view reference are
    // kept.
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClick'");
    btnMoreView = view;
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
    HashTagDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerAvatar = null;
    target.toolbarAvatar = null;
    target.headerName = null;
    target.headerFollow = null;
    target.headerFollowText = null;
    target.toolbarFollow = null;
    target.loaddingView = null;
    target.headerDesc = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Removing the listeners stops later clicks from reaching the activity.
    headerFollowView.setOnClickListener(null);
    headerFollowView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
  }
}
