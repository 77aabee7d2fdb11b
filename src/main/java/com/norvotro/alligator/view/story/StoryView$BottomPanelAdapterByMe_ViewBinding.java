/*
 * Connects a StoryView.BottomPanelAdapterByMe to the views under a source view and sends clicks on
 * seven of those views to the target's single onClick method. The constructor looks up each
 * required view and assigns it to the matching target field. It also keeps every clickable view in
 * one of the numbered fields and gives it a DebouncingOnClickListener. unbind reverses both steps,
 * so it can succeed only once for each constructed binding.
 */
package com.norvotro.alligator.view.story;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class StoryView$BottomPanelAdapterByMe_ViewBinding implements Unbinder {
  /**
   * Holds the panel until unbind; a null value afterwards is how a second unbind is detected.
   */
  private StoryView.BottomPanelAdapterByMe target;

  /**
   * The numbered fields keep each view that received a click listener, so unbind can detach the
   * listeners even after the target's own fields are nulled.
   */
  private View view2131296315;

  private View view2131296332;

  private View view2131296349;

  private View view2131296696;

  private View view2131296697;

  private View view2131296353;

  private View view2131296318;

  @UiThread
  public StoryView$BottomPanelAdapterByMe_ViewBinding(StoryView.BottomPanelAdapterByMe target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error message.
    target.collectionCircleImageView = Utils.findRequiredViewAsType(source, R.id.bottom_collection_images, "field 'collectionCircleImageView'", CollectionCircleImageView.class);
    target.videoWatchTime = Utils.findRequiredViewAsType(source, R.id.bottom_watch, "field 'videoWatchTime'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bottom_again_take, "field 'bottomAgainTake' and method 'onClick'");
    target.bottomAgainTake = view;
    view2131296315 = view;
    // Each debouncing listener forwards to the same target.onClick, which tells the views apart by
    // id, so a new clickable view only needs another case there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_share, "field 'bottomShare' and method 'onClick'");
    target.bottomShare = view;
    view2131296349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_more, "field 'bottomMore' and method 'onClick'");
    target.bottomMore = view;
    view2131296332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.uploadProgress = Utils.findRequiredView(source, R.id.upload_progress, "field 'uploadProgress'");
    target.uploadText = Utils.findRequiredViewAsType(source, R.id.upload_text, "field 'uploadText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.publish_fail_container, "field 'publishFailContainer' and method 'onClick'");
    target.publishFailContainer = view;
    view2131296696 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fail_text = Utils.findRequiredViewAsType(source, R.id.fail_text, "field 'fail_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.publish_fail_more, "field 'publishFailMore' and method 'onClick'");
    target.publishFailMore = view;
    view2131296697 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_comment, "field 'bottomComment' and method 'onClick'");
    // The view is looked up once and then cast for the TextView field, while the uncast reference
    // is kept for detaching its listener.
    target.bottomComment = Utils.castView(view, R.id.bottom_comment, "field 'bottomComment'", TextView.class);
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is only a click source; the target has no field for it, so unbind has nothing to
    // null for it except the listener.
    view = Utils.findRequiredView(source, R.id.bottom_watch_parent, "method 'onClick'");
    view2131296353 = view;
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
    StoryView.BottomPanelAdapterByMe target = this.target;
    // A second unbind throws instead of silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so even a call interrupted partway still counts as
    // unbound.
    this.target = null;

    target.collectionCircleImageView = null;
    target.videoWatchTime = null;
    target.bottomAgainTake = null;
    target.bottomShare = null;
    target.bottomMore = null;
    target.uploadProgress = null;
    target.uploadText = null;
    target.publishFailContainer = null;
    target.fail_text = null;
    target.publishFailMore = null;
    target.bottomComment = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the panel reachable.
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
    view2131296349.setOnClickListener(null);
    view2131296349 = null;
    view2131296332.setOnClickListener(null);
    view2131296332 = null;
    view2131296696.setOnClickListener(null);
    view2131296696 = null;
    view2131296697.setOnClickListener(null);
    view2131296697 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
  }
}
