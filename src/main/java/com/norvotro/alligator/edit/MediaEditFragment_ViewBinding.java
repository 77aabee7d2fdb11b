/*
 * Binds MediaEditFragment's view fields and click handlers to the inflated layout through
 * ButterKnife, and undoes the binding in unbind. The constructor looks up each view by resource id
 * and casts it where the field has a specific type. It routes clicks, and one long click, to the
 * fragment's onClick and onLongClickView. Each view that gets a listener is also kept in one of
 * the numbered fields so unbind can take the listener off again. Binding must run on the UI
 * thread, and unbind may be called only once.
 */
package com.norvotro.alligator.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.filter.FilterSwitchView;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;
import com.norvotro.alligator.view.edit.BackgroundColorView;
import com.norvotro.alligator.view.edit.EditGestureView;
import com.norvotro.alligator.view.edit.SticksView;

public class MediaEditFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private MediaEditFragment target;

  /**
   * This and the other numbered fields hold the views that carry listeners. The sticker, back,
   * snapshot and text buttons have no fragment field, so these fields are the only references to
   * them here.
   */
  private View view2131296376;

  private View view2131296292;

  private View view2131296344;

  private View view2131296342;

  private View view2131296341;

  private View view2131296314;

  private View view2131296291;

  private View view2131296346;

  private View view2131296373;

  private View view2131296345;

  private View view2131296536;

  private View view2131296375;

  @UiThread
  public MediaEditFragment_ViewBinding(final MediaEditFragment target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, so it is cast or stored before
    // being reassigned.
    View view;
    // findRequiredView and findRequiredViewAsType throw IllegalStateException naming the field
    // when the id is missing from the layout. The typed variant also fails when the view is not of
    // the expected class, so a layout change surfaces here rather than as a later null.
    target.draw_cache = Utils.findRequiredViewAsType(source, R.id.draw_cache, "field 'draw_cache'", FrameLayout.class);
    target.headerPanel = Utils.findRequiredView(source, R.id.header_panel, "field 'headerPanel'");
    target.bottomPanel = Utils.findRequiredView(source, R.id.bottom_panel, "field 'bottomPanel'");
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.btnVideoMuteParent = Utils.findRequiredView(source, R.id.btn_video_mute_parent, "field 'btnVideoMuteParent'");
    // The description names both the field and the method, so a lookup failure reports every
    // binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.btn_video_mute, "field 'btnVideoMute' and method 'onClick'");
    // castView checks the type separately because the same untyped lookup also feeds the listener,
    // which needs only a plain View.
    target.btnVideoMute = Utils.castView(view, R.id.btn_video_mute, "field 'btnVideoMute'", ImageView.class);
    view2131296376 = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap calls onClick once. Every listener here forwards to the same onClick,
    // which must tell the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.sticksView = Utils.findRequiredViewAsType(source, R.id.edit_interaction_view, "field 'sticksView'", SticksView.class);
    target.saveLocalProgress = Utils.findRequiredViewAsType(source, R.id.save_local_progress, "field 'saveLocalProgress'", ProgressBar.class);
    target.bottomPanelSaveText = Utils.findRequiredViewAsType(source, R.id.bottom_panel_save_text, "field 'bottomPanelSaveText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.again_take_view, "field 'againTakeView' and method 'onClick'");
    // The field is a plain View, so no cast is needed.
    target.againTakeView = view;
    view2131296292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.modelLayout = Utils.findRequiredViewAsType(source, R.id.model_layout, "field 'modelLayout'", BottomModelLayout.class);
    target.editGestureView = Utils.findRequiredViewAsType(source, R.id.edit_gesture_view, "field 'editGestureView'", EditGestureView.class);
    target.backgroundColorView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'backgroundColorView'", BackgroundColorView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.backgroundView, "field 'backgroundView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottom_panel_send, "field 'bottomPanelSend' and method 'onClick'");
    target.bottomPanelSend = view;
    view2131296344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_panel_save, "field 'bottomPanelSave' and method 'onClick'");
    target.bottomPanelSave = view;
    view2131296342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_panel_puzzle, "field 'bottomPanelPuzzle' and method 'onClick'");
    target.bottomPanelPuzzle = Utils.castView(view, R.id.bottom_panel_puzzle, "field 'bottomPanelPuzzle'", TextView.class);
    view2131296341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_add_bgm, "field 'bottomAddBgm' and method 'onClick'");
    target.bottomAddBgm = Utils.castView(view, R.id.bottom_add_bgm, "field 'bottomAddBgm'", TextView.class);
    view2131296314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_text_desc, "field 'addTextDesc' and method 'onClick'");
    target.addTextDesc = Utils.castView(view, R.id.add_text_desc, "field 'addTextDesc'", TextView.class);
    view2131296291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is bound to two methods, so it gets both a click and a long-click listener, and
    // unbind clears both.
    view = Utils.findRequiredView(source, R.id.bottom_panel_text_mode_change, "field 'bottomPanelTextModeChange', method 'onClick', and method 'onLongClickView'");
    target.bottomPanelTextModeChange = view;
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The fragment's boolean is passed back, so it decides whether the long press is consumed;
        // returning false lets the press still count as a click.
        return target.onLongClickView(p0);
      }
    });
    target.filterSwitchView = Utils.findRequiredViewAsType(source, R.id.filter_switch_view, "field 'filterSwitchView'", FilterSwitchView.class);
    // Bound only for its click, with no fragment field.
    view = Utils.findRequiredView(source, R.id.btn_sticker, "method 'onClick'");
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_action_back, "method 'onClick'");
    view2131296536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_panel_snapshot, "method 'onClick'");
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_text, "method 'onClick'");
    view2131296375 = view;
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
    MediaEditFragment target = this.target;
    // A second call finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding itself no longer keeps the fragment reachable.
    this.target = null;

    // Nulls every injected field so the fragment does not hold on to a destroyed view tree.
    target.draw_cache = null;
    target.headerPanel = null;
    target.bottomPanel = null;
    target.progress = null;
    target.btnVideoMuteParent = null;
    target.btnVideoMute = null;
    target.sticksView = null;
    target.saveLocalProgress = null;
    target.bottomPanelSaveText = null;
    target.againTakeView = null;
    target.modelLayout = null;
    target.editGestureView = null;
    target.backgroundColorView = null;
    target.backgroundView = null;
    target.bottomPanelSend = null;
    target.bottomPanelSave = null;
    target.bottomPanelPuzzle = null;
    target.bottomAddBgm = null;
    target.addTextDesc = null;
    target.bottomPanelTextModeChange = null;
    target.filterSwitchView = null;

    // Each anonymous listener captures the fragment, so leaving the listeners on would keep the
    // fragment reachable through these views.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296292.setOnClickListener(null);
    view2131296292 = null;
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296342.setOnClickListener(null);
    view2131296342 = null;
    view2131296341.setOnClickListener(null);
    view2131296341 = null;
    view2131296314.setOnClickListener(null);
    view2131296314 = null;
    view2131296291.setOnClickListener(null);
    view2131296291 = null;
    view2131296346.setOnClickListener(null);
    // The long-click listener is cleared too, matching the two bindings made for this view.
    view2131296346.setOnLongClickListener(null);
    view2131296346 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
  }
}
