/*
 * Connects BgmBottomFragment's viewPager and tabLayout fields and its add-from-local click handler
 * to views in the inflated layout, and undoes that wiring in unbind. The constructor throws if a
 * required view is missing or has the wrong type. Clicks pass through a debouncing listener before
 * reaching target.onClick.
 */
package com.norvotro.alligator.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class BgmBottomFragment_ViewBinding implements Unbinder {
  private BgmBottomFragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View addBgmFromLocalView;

  @UiThread
  public BgmBottomFragment_ViewBinding(final BgmBottomFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.add_bgm_from_local, "method 'onClick'");
    addBgmFromLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BgmBottomFragment target = this.target;
    // target is cleared on the first unbind, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;

    addBgmFromLocalView.setOnClickListener(null);
    addBgmFromLocalView = null;
  }
}
