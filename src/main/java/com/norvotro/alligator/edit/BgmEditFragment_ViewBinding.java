/*
 * Connects BgmEditFragment's layout views to its fields and sends clicks on four views to its
 * single onClick method. unbind undoes this: it clears the fragment fields and removes the four
 * click listeners. The constructor must run before the fragment uses any bound view. The four view
 * fields exist only so that unbind can reach the clicked views again.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.edit.BgmSelectRangeView;

public class BgmEditFragment_ViewBinding implements Unbinder {
    private BgmEditFragment target;

    /**
     * Each of these four fields holds a view that has a click listener, so unbind can detach that
     * listener later.
     */
    private View view2131296435;
    private View view2131296658;
    private View view2131296362;
    private View view2131296364;

    @UiThread
    public BgmEditFragment_ViewBinding(final BgmEditFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field, or the field and method, that the lookup error
        // refers to when a required view is missing.
        target.selectRangeView = Utils.findRequiredViewAsType(source, R.id.bgm_select_view, "field 'selectRangeView'", BgmSelectRangeView.class);
        view = Utils.findRequiredView(source, R.id.durationOptionBtn, "field 'durationOptionBtn' and method 'onClick'");
        target.durationOptionBtn = Utils.castView(view, R.id.durationOptionBtn, "field 'durationOptionBtn'", TextView.class);
        view2131296435 = view;
        // A DebouncingOnClickListener ignores rapid repeat clicks before passing the view to
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.startDurationText = Utils.findRequiredViewAsType(source, R.id.startDurationText, "field 'startDurationText'", TextView.class);
        target.endDurationText = Utils.findRequiredViewAsType(source, R.id.endDurationText, "field 'endDurationText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.name, "field 'name' and method 'onClick'");
        target.name = Utils.castView(view, R.id.name, "field 'name'", TextView.class);
        view2131296658 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        // btn_close and btn_finish have no field on the fragment; they are looked up only to
        // attach the click handler.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
        view2131296362 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
        view2131296364 = view;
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
        BgmEditFragment target = this.target;
        // A second call to unbind throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectRangeView = null;
        target.durationOptionBtn = null;
        target.startDurationText = null;
        target.endDurationText = null;
        target.name = null;
        target.avatar = null;

        view2131296435.setOnClickListener(null);
        view2131296435 = null;
        view2131296658.setOnClickListener(null);
        view2131296658 = null;
        view2131296362.setOnClickListener(null);
        view2131296362 = null;
        view2131296364.setOnClickListener(null);
        view2131296364 = null;
    }
}
