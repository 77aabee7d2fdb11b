/*
 * Binds the story-bottom fragment's views from a source view and later clears them. The
 * constructor looks up the recycler view, the title text and the hash-tag view by id, stores each
 * in the fragment's fields, and sends hash-tag clicks to the fragment's onClick through a
 * debouncing listener. unbind may run only once after construction.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

public class StoryBottomFragment_ViewBinding implements Unbinder {
    private StoryBottomFragment target;
    /**
     * Kept apart from the fragment's field so unbind can still remove the click listener after the
     * fragment's references are nulled.
     */
    private View top_hash_tag;

    @UiThread
    public StoryBottomFragment_ViewBinding(final StoryBottomFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source,
                R.id.recycler_view,
                "field 'recyclerView'",
                AlligatorRecyclerView.class);
        target.topTitle = Utils.findRequiredViewAsType(source,
                R.id.top_title,
                "field 'topTitle'",
                TextView.class);
        view = Utils.findRequiredView(source,
                R.id.top_hash_tag,
                "field 'top_hash_tag' and method 'onClick'");
        target.top_hash_tag = view;
        top_hash_tag = view;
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
        StoryBottomFragment target = this.target;
        // The first call nulls target, so a second unbind fails here instead of touching views
        // that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.topTitle = null;
        target.top_hash_tag = null;

        top_hash_tag.setOnClickListener(null);
        top_hash_tag = null;

    }
}
