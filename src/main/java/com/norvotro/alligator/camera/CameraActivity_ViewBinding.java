/*
 * Finds the camera activity's views by id under a source view, stores them in the activity's
 * fields, and routes clicks on five of them to the activity's onClick through debouncing
 * listeners. The constructor runs once to set everything up. unbind then nulls every field and
 * detaches each listener, and it may only be called once, because a second call finds the target
 * cleared and throws IllegalStateException. The five clickable views are also kept here, so unbind
 * can remove their listeners after the activity's fields are already null.
 */
package com.norvotro.alligator.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.CameraActionView;
import com.norvotro.alligator.view.CameraModelPickView;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;
import com.norvotro.alligator.view.camera.CameraGestureView;
import com.norvotro.alligator.view.camera.CameraRecorderView2;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  private CameraActivity target;

  /**
   * This and the next four fields hold the views that got click listeners, so unbind can detach
   * them without relying on the activity's own fields.
   */
  private View galleyView;

  private View switchCameraView;

  private View flashView;

  private View closeView;

  private View textModeView;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the quoted field if the id is missing or
    // the view has another type. A layout mismatch therefore shows up at bind time rather than as
    // a later null.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraRecorderView2.class);
    target.cameraActionView = Utils.findRequiredViewAsType(source, R.id.camera_action_view, "field 'cameraActionView'", CameraActionView.class);
    target.modelPickView = Utils.findRequiredViewAsType(source, R.id.camera_model_picker, "field 'modelPickView'", CameraModelPickView.class);
    target.btnSticker = Utils.findRequiredViewAsType(source, R.id.btn_sticker, "field 'btnSticker'", ImageView.class);
    target.btnBeautify = Utils.findRequiredViewAsType(source, R.id.btn_beautify, "field 'btnBeautify'", ImageView.class);
    // Finding and casting are separate here because the same view is stored in the field,
    // remembered for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_galley, "field 'btnGalley' and method 'onClick'");
    target.btnGalley = Utils.castView(view, R.id.btn_galley, "field 'btnGalley'", ImageView.class);
    galleyView = view;
    // All five listeners forward to the single onClick, which has to tell the buttons apart by the
    // view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "field 'btnSwitchCameraView' and method 'onClick'");
    target.btnSwitchCameraView = Utils.castView(view, R.id.btn_switch_camera, "field 'btnSwitchCameraView'", ImageView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_panel_flash_on, "field 'flashOnOrOff' and method 'onClick'");
    target.flashOnOrOff = Utils.castView(view, R.id.top_panel_flash_on, "field 'flashOnOrOff'", ImageView.class);
    flashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_panel_close, "field 'topPanelClose' and method 'onClick'");
    target.topPanelClose = Utils.castView(view, R.id.top_panel_close, "field 'topPanelClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.modelLayout = Utils.findRequiredViewAsType(source, R.id.bottom_model_layout, "field 'modelLayout'", BottomModelLayout.class);
    target.cameraGestureView = Utils.findRequiredViewAsType(source, R.id.camera_gesture_view, "field 'cameraGestureView'", CameraGestureView.class);
    target.viewMask = Utils.findRequiredView(source, R.id.viewMask, "field 'viewMask'");
    view = Utils.findRequiredView(source, R.id.top_panel_text_mode, "field 'top_panel_text_mode' and method 'onClick'");
    // Stored uncast as a plain View, unlike the other clickable views.
    target.top_panel_text_mode = view;
    textModeView = view;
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
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared first so any later unbind call fails the check above.
    this.target = null;

    target.mCameraView = null;
    target.cameraActionView = null;
    target.modelPickView = null;
    target.btnSticker = null;
    target.btnBeautify = null;
    target.btnGalley = null;
    target.btnSwitchCameraView = null;
    target.flashOnOrOff = null;
    target.topPanelClose = null;
    target.modelLayout = null;
    target.cameraGestureView = null;
    target.viewMask = null;
    target.top_panel_text_mode = null;

    // Removing the listeners drops their references to the activity, which each anonymous listener
    // holds through target.
    galleyView.setOnClickListener(null);
    galleyView = null;

    switchCameraView.setOnClickListener(null);
    switchCameraView = null;

    flashView.setOnClickListener(null);
    flashView = null;

    closeView.setOnClickListener(null);
    closeView = null;

    textModeView.setOnClickListener(null);
    textModeView = null;
  }
}
