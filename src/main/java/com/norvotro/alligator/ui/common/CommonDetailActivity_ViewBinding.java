/*
 * Binds CommonDetailActivity's fields to the views of its layout; the one-argument constructor
 * searches the activity's decor view. No click listeners are attached, so unbind only nulls the
 * fields, and calling it a second time throws IllegalStateException.
 */
package com.norvotro.alligator.ui.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.FollowButton;

public class CommonDetailActivity_ViewBinding implements Unbinder {
  private CommonDetailActivity target;

  @UiThread
  public CommonDetailActivity_ViewBinding(CommonDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonDetailActivity_ViewBinding(CommonDetailActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the field, if the id is missing or the view has a different type.
    target.toolbarAvatar = Utils.findRequiredViewAsType(source, R.id.toolbar_avatar, "field 'toolbarAvatar'", ImageView.class);
    target.toolbarFollow = Utils.findRequiredViewAsType(source, R.id.toolbar_follow, "field 'toolbarFollow'", FollowButton.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_progress, "field 'loadingView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the check above catches a repeated unbind.
    this.target = null;

    target.toolbarAvatar = null;
    target.toolbarFollow = null;
    target.loadingView = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
