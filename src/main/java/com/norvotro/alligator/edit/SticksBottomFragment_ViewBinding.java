/*
 * ButterKnife binding for SticksBottomFragment. The constructor looks up three views by id in the
 * inflated layout and assigns them to the fragment's fields, and unbind clears them again.
 * findRequiredViewAsType throws if an id is missing or has the wrong type, and names the field in
 * its message.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.RoundPageIndicator;

public class SticksBottomFragment_ViewBinding implements Unbinder {
  private SticksBottomFragment target;

  @UiThread
  public SticksBottomFragment_ViewBinding(SticksBottomFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.sticks_vp, "field 'viewPager'", ViewPager.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.sticks_search_edit, "field 'searchEdit'", EditText.class);
    target.roundPageIndicator = Utils.findRequiredViewAsType(source, R.id.round_page_indicator, "field 'roundPageIndicator'", RoundPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SticksBottomFragment target = this.target;
    // Bindings can be cleared only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.searchEdit = null;
    target.roundPageIndicator = null;
  }
}
