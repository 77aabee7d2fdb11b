/*
 * Runs the full-screen camera screen: after a permission check it wires the recorder view, the
 * capture button and the mode picker together, and turns each press-and-release into a photo, a
 * video or nothing. A touch-down starts recording, and on touch-up the recorded length, checked
 * against currentMode's minimum, decides whether the result becomes a video, a photo (NORMAL mode
 * only) or is discarded. recordListener feeds results back, with captureFrame and stop handing
 * file paths to editDraftModel, which showEditView must have created first. The fields fragment,
 * needShowVideo and isBackPress carry state between these callbacks, and reset clears the last
 * two. Gallery picks from the bottom sheet's AlbumBottomFragment open the same editor.
 */
package com.norvotro.alligator.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.AlbumBottomFragment;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.base.RequestPermissionsActivity;
import com.norvotro.alligator.framework.media.OnMediaRecordListener;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.CameraActionView;
import com.norvotro.alligator.view.CameraModelPickView;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;
import com.norvotro.alligator.view.camera.CameraGestureView;
import com.norvotro.alligator.view.camera.CameraRecorderView2;
import com.norvotro.core.utils.PermissionUtils;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraActivity extends RequestPermissionsActivity implements BottomModelLayout.OnBottomFragmentRequestCallback {

  /**
   * Supplies the minimum and maximum record times used on touch-up and when recording starts;
   * changed only by pickChangeListener.
   */
  private CameraMode currentMode = CameraMode.NORMAL;
  private boolean flashOn;
  private boolean isFont = false;
  @BindView(R.id.camera_view) CameraRecorderView2 mCameraView;
  @BindView(R.id.btn_beautify) ImageView btnBeautify;
  @BindView(R.id.btn_galley) ImageView btnGalley;
  @BindView(R.id.btn_sticker) ImageView btnSticker;
  private AlbumBottomFragment albumFragment;

  /**
   * Toggles the flash state, swaps the top-panel icon to match and forwards the new state to the
   * recorder view.
   */
  public void flashOnOrOff() {
    flashOn = !flashOn;
    if (flashOn) {
      flashOnOrOff.setImageResource(R.drawable.ic_flash_on);
    } else {
      flashOnOrOff.setImageResource(R.drawable.ic_flash_off);
    }
    mCameraView.flashOn(flashOn);
  }

  /**
   * Shows the bottom sheet, whose default content is the album fragment attached in
   * attachAlbumFragment.
   */
  public void openGalley() {
    modelLayout.show();
  }

  @BindView(R.id.camera_action_view) CameraActionView cameraActionView;
  @BindView(R.id.btn_switch_camera) ImageView btnSwitchCameraView;
  @BindView(R.id.top_panel_flash_on) ImageView flashOnOrOff;
  @BindView(R.id.top_panel_close) ImageView topPanelClose;
  @BindView(R.id.top_panel_text_mode) View top_panel_text_mode;
  @BindView(R.id.camera_model_picker) CameraModelPickView modelPickView;
  @BindView(R.id.bottom_model_layout) BottomModelLayout modelLayout;
  @BindView(R.id.camera_gesture_view) CameraGestureView cameraGestureView;

  OnMediaRecordListener recordListener = new OnMediaRecordListener() {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
      // A back press during recording stops the recorder only to throw the clip away, so the
      // screen returns to its idle state instead of opening the editor.
      if (isBackPress) {
        reset();
        return;
      }
      // needShowVideo is true only when the editor was already opened for a video (by
      // showVideoEdit or recordTimeUp), so only then does the finished file path go to the draft.
      if (needShowVideo) {
        editDraftModel.notifyCameraMediaPath(mCameraView.getVideoPath());
      }
    }

    @Override
    public void progress(long time) {
      cameraActionView.onProgressChange(time);
    }

    @Override
    public void error(int code, String msg) {
    }

    @Override
    public void captureFrame(Bitmap bitmap) {
      MediaWrapInfo info = new MediaWrapInfo(MediaWrapInfo.TYPE_IMAGE);
      info.setThumb(bitmap);
      showEditView(Collections.singletonList(info), false);
      // The editor opens at once with the thumbnail. The saved file path reaches editDraftModel
      // later through the callback.
      mCameraView.handlerBitmap(bitmap, filePath -> editDraftModel.notifyCameraMediaPath(filePath));
    }

    @Override
    public void recordTimeUp() {
      // The guard keeps the editor from opening twice if touch-up reaches showVideoEdit after the
      // time limit already fired here.
      if (!needShowVideo) {
        needShowVideo = true;
        MediaWrapInfo info = new MediaWrapInfo(MediaWrapInfo.TYPE_VIDEO);
        info.setThumb(mCameraView.getVideoFirstFrame());
        showEditView(Collections.singletonList(info), false);
      }
    }
  };

  CameraActionView.GestureActionListener gestureActionListener = new CameraActionView.GestureActionListener() {

    @Override
    public void onTouchDown() {
      changeRecordUI(true);
      actionStartRecord();
    }

    @Override
    public void onTouchUp() {
      // Example: if the press lasted at least currentMode's minimum record time, the clip is kept
      // as a video; a shorter press in NORMAL mode becomes a still photo, and in any other mode it
      // is discarded.
      if (mCameraView.isStandard(currentMode.getMinRecordTime())) {
        showVideoEdit();
      } else {
        if (currentMode == CameraMode.NORMAL) {
          actionTakePhoto();
        } else {
          showDefaultView();
        }
      }
      // Stopping comes after the branch above so that needShowVideo is already set when the
      // recorder's stop callback runs and forwards the video path.
      actionStopRecord();
    }

    @Override
    public void zoomCamera(float scaleFactor) {
      mCameraView.zoomCamera(scaleFactor);
    }
  };

  CameraModelPickView.OnChangeListener pickChangeListener = new CameraModelPickView.OnChangeListener() {

    @Override
    public void onSelected(int i) {
      // Picker index 0 maps to NORMAL and 1 to HANDS_FREE; any other index leaves currentMode
      // unchanged, though switchMode is still called with it.
      switch (i) {
        case 0:
          currentMode = CameraMode.NORMAL;
          break;
        case 1:
          currentMode = CameraMode.HANDS_FREE;
          break;
        default:
          break;
      }
      cameraActionView.switchMode(currentMode);
    }

    @Override
    public void onScrollChange(int from, int to, float fraction) {
    }
  };
  @BindView(R.id.viewMask) View viewMask;
  /**
   * Set once the editor has opened for a video; read in the recorder's stop callback and cleared
   * by reset.
   */
  boolean needShowVideo = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_camera_v2);
    overridePendingTransition(R.anim.anim_up, 0);
    ButterKnife.bind(this);
    List<String> requestPermissions = new ArrayList<>();
    String tipTitle = null;
    String tipContent = null;
    // The location pair is requested only while the stored denial count is 0; onPermissionDenied
    // raises the count, so a user who refuses location is not asked again on later launches.
    int locationRequestCount = Setting.getInstance().loadInt("CAMERA_REQUEST_PERMISSION_LOCATION_COUNT", 0);
    if (locationRequestCount < 1) {
      requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
      requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
      tipTitle = ResUtils.getString(R.string.permission_location_title);
      tipContent = ResUtils.getString(R.string.permission_location_content);
    }
    requestPermissions.add(Manifest.permission.CAMERA);
    requestPermissions.add(Manifest.permission.RECORD_AUDIO);
    // When camera or audio is still missing, the camera prompt replaces any location tip and the
    // title is dropped.
    if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
      tipContent = "请允许即影打开相机和录音权限？";
      tipTitle = null;
    }
    runWithCheckPermissions(requestPermissions.toArray(new String[0]), tipTitle, tipContent, new OnRequestCallback() {

      @Override
      public void onPermissionsSuccess() {
        initCamera();
      }

      @Override
      public void onPermissionDenied() {
        // A denial of only the location permissions still lets the camera start, because camera
        // and audio are rechecked here.
        if (!PermissionUtils.hasSelfPermissions(CameraActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
          UIManager.showToast("相机权限被禁止，请前往设置页授予权限！");
        } else {
          initCamera();
        }
        if (!PermissionUtils.hasSelfPermissions(CameraActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
          int requestCount = Setting.getInstance().loadInt("CAMERA_REQUEST_PERMISSION_LOCATION_COUNT", 0);
          Setting.getInstance().saveInt("CAMERA_REQUEST_PERMISSION_LOCATION_COUNT", requestCount + 1);
          UIManager.showToast("地理位置权限被禁止");
        }
      }
    });
    // Each top-panel control gets a top margin equal to the notch size so it sits below the
    // cutout.
    initNotchView(topPanelClose);
    initNotchView(flashOnOrOff);
    initNotchView(top_panel_text_mode);
    cameraGestureView.addNeedInterceptView(cameraActionView);
    cameraGestureView.addNeedInterceptView(btnSwitchCameraView);
    cameraGestureView.addNeedTouchView(flashOnOrOff);
    cameraGestureView.addNeedTouchView(topPanelClose);
    cameraGestureView.addNeedTouchView(top_panel_text_mode);
    cameraGestureView.addNeedTouchView(btnGalley);
    cameraGestureView.addNeedTouchView(btnSwitchCameraView);
    initBottomModel();
    attachAlbumFragment();
    Setting.getInstance().saveBoolean("GUIDE_STORY_HOME_FIRST_SNAP", true);
    EventBus.getDefault().post(new Events.OpenCameraEvent());
  }

  /**
   * Reapplies the notch margin to the three top-panel views whenever a notch size is reported.
   */
  @Override
  protected void initNotchView(int notchSize) {
    super.initNotchView(notchSize);
    initNotchView(topPanelClose);
    initNotchView(flashOnOrOff);
    initNotchView(top_panel_text_mode);
  }

  /**
   * The cast requires each view to be laid out inside a ConstraintLayout; a null view is skipped.
   */
  private void initNotchView(View view) {
    if (view == null) {
      return;
    }
    int notchSize = getNotchSize();
    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
    params.topMargin = notchSize;
    view.setLayoutParams(params);
  }

  /**
   * The recorder, gesture and picker listeners are attached only here, so until permissions
   * resolve, touches on the capture button do nothing.
   */
  private void initCamera() {
    cameraGestureView.setCameraRecorderView(mCameraView);
    modelPickView.setCurrent(0);
    mCameraView.attachRecordStateListener(recordListener);
    modelPickView.addOnChangeListener(pickChangeListener);
    cameraActionView.setGestureActionListener(gestureActionListener);
  }

  /**
   * Clears the back-press and video flags, frees the recorder's media resources and re-enables the
   * controls; called after a discarded recording and when the editor closes.
   */
  final void reset() {
    isBackPress = false;
    needShowVideo = false;
    mCameraView.releaseMediaResource();
    cameraActionView.reset();
    setControlsEnabled(true);
  }

  private void showDefaultView() {
    changeRecordUI(false);
    reset();
  }

  private void actionTakePhoto() {
    mCameraView.takePic();
  }

  /**
   * The maximum duration and progress refresh interval must be set before startRecording so that
   * the limit triggers recordTimeUp and progress reaches cameraActionView.
   */
  private void actionStartRecord() {
    mCameraView.setRecordDuration(currentMode.getMaxRecordTime());
    mCameraView.setRefreshProgressTime(cameraActionView.getRefreshProgressTime());
    mCameraView.startRecording();
  }

  private void actionStopRecord() {
    mCameraView.stopRecording();
  }

  /**
   * Creates a video entry whose thumbnail is the first recorded frame, and opens the editor with
   * it only once per recording.
   */
  private void showVideoEdit() {
    if (!needShowVideo) {
      MediaWrapInfo info = new MediaWrapInfo(MediaWrapInfo.TYPE_VIDEO);
      info.setThumb(mCameraView.getVideoFirstFrame());
      showEditView(Collections.singletonList(info), false);
      needShowVideo = true;
    }
  }

  @OnClick({
      R.id.btn_galley, R.id.btn_switch_camera, R.id.top_panel_close, R.id.top_panel_flash_on,
      R.id.top_panel_text_mode
  }) public void onClick(View v) {
    switch (v.getId()) {
      case R.id.top_panel_text_mode:
        showEditViewByTextMode();
        break;
      case R.id.btn_galley:
        openGalley();
        break;
      case R.id.top_panel_flash_on:
        flashOnOrOff();
        break;
      case R.id.top_panel_close:
        finish();
        break;
      case R.id.btn_switch_camera:
        // isFont only selects which icon is shown; the recorder view decides which camera is
        // actually used.
        isFont = !isFont;
        btnSwitchCameraView.setImageDrawable(ResUtils.getDrawable(isFont ? R.drawable.ic_camera_facing : R.drawable.ic_camera_rear));
        mCameraView.switchCamera();
        break;
    }
  }

  MediaEditFragment fragment;
  EditDraftModel editDraftModel;
  boolean isBackPress;

  @Override
  public void onBackPressed() {
    // While the editor is open, back goes to it first, and the editor is closed only when it
    // reports nothing left to pop.
    if (fragment != null) {
      if (!fragment.onBackStack()) {
        hideEditView();
      }
      return;
    }
    // Next the bottom sheet may consume back, then an active recording is stopped with isBackPress
    // set so the stop callback resets, and only otherwise is the activity closed.
    if (modelLayout.onBackStack()) {
      return;
    }
    if (cameraActionView.isRecording()) {
      isBackPress = true;
      cameraActionView.stopRecord();
      return;
    }
    super.onBackPressed();
  }

  /**
   * Album picks pass fromAlbum as true, and camera captures pass false. The draft model receives
   * the inverse.
   */
  final void showEditView(List<MediaWrapInfo> data, boolean fromAlbum) {
    // The camera preview is paused and zoom reset while the editor covers it; onResume skips
    // resuming the preview as long as fragment is set.
    editDraftModel = new EditDraftModel(data, !fromAlbum);
    fragment = MediaEditFragment.newInstance(editDraftModel);
    showOrHideAllView(false);
    setControlsEnabled(false);
    getSupportFragmentManager().beginTransaction().replace(R.id.edit_fragment, fragment).commitAllowingStateLoss();
    mCameraView.onPause();
    mCameraView.zoomCameraDefault();
  }

  /**
   * Opens the editor with a draft built from the boolean constructor and no media list, using the
   * same hide, disable and pause steps as showEditView.
   */
  private void showEditViewByTextMode() {
    editDraftModel = new EditDraftModel(true);
    fragment = MediaEditFragment.newInstance(editDraftModel);
    showOrHideAllView(false);
    setControlsEnabled(false);
    getSupportFragmentManager().beginTransaction().replace(R.id.edit_fragment, fragment).commitAllowingStateLoss();
    mCameraView.onPause();
    mCameraView.zoomCameraDefault();
  }

  /**
   * Fades all camera controls in or out over 100 ms without changing their enabled state;
   * setControlsEnabled handles that.
   */
  private void showOrHideAllView(boolean shown) {
    float alpha = shown ? 1 : 0;
    topPanelClose.animate().alpha(alpha).setDuration(100).start();
    flashOnOrOff.animate().alpha(alpha).setDuration(100).start();
    top_panel_text_mode.animate().alpha(alpha).setDuration(100).start();
    btnGalley.animate().alpha(alpha).setDuration(100).start();
    btnBeautify.animate().alpha(alpha).setDuration(100).start();
    btnSticker.animate().alpha(alpha).setDuration(100).start();
    btnSwitchCameraView.animate().alpha(alpha).setDuration(100).start();
    cameraActionView.animate().alpha(alpha).setDuration(100).start();
    modelPickView.animate().alpha(alpha).setDuration(100).start();
  }

  /**
   * Clearing fragment ends edit mode, so later onResume calls resume the camera preview again.
   */
  public void hideEditView() {
    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    fragment = null;
    reset();
    showOrHideAllView(true);
    mCameraView.onResume();
    mCameraView.releaseMediaResource();
    modelLayout.hide(false);
  }

  private void initBottomModel() {
    cameraGestureView.setBottomModelLayout(modelLayout);
    modelLayout.addBottomModelStateCallback(new BottomModelLayout.BottomModelStateCallback() {

      @Override
      public void onStateChange(int state) {
      }

      @Override
      public void onOffset(float offset) {
        // Offsets run from 0 to -1, and only -1 enables the controls. Example: at -0.5 the
        // controls have alpha 0.5, the mask 0.5 and stay disabled; at -1 controls are opaque, the
        // mask hidden and controls enabled.
        if (offset <= 0) {
          setControlsEnabled(false);
          setControlsEnabled(offset == -1);
          float v = -offset;
          topPanelClose.setAlpha(v);
          btnGalley.setAlpha(v);
          btnBeautify.setAlpha(v);
          btnSticker.setAlpha(v);
          flashOnOrOff.setAlpha(v);
          btnSwitchCameraView.setAlpha(v);
          cameraActionView.setAlpha(v);
          modelPickView.setAlpha(v);
          viewMask.setAlpha(offset + 1);
        }
      }
    });
    // Lets the sheet's fragments send requests back through onBottomRequest.
    modelLayout.registerBottomFragmentRequestCallback(this);
  }

  /**
   * Plays the slide-down exit animation to mirror the slide-up entry set in onCreate.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.anim_down);
  }

  private void setControlsEnabled(boolean enabled) {
    cameraActionView.setEnabled(enabled);
    modelPickView.setEnabled(enabled);
    flashOnOrOff.setEnabled(enabled);
    btnGalley.setEnabled(enabled);
    btnBeautify.setEnabled(enabled);
    btnSticker.setEnabled(enabled);
    topPanelClose.setEnabled(enabled);
    btnSwitchCameraView.setEnabled(enabled);
  }

  /**
   * The capture button and the camera switch button keep their alpha and enabled state here, so
   * the ongoing press on cameraActionView can still deliver its touch-up.
   */
  private void changeRecordUI(boolean recording) {
    float alpha = recording ? 0 : 1;
    modelPickView.animate().alpha(alpha).setDuration(100).start();
    btnBeautify.animate().alpha(alpha).setDuration(100).start();
    btnGalley.animate().alpha(alpha).setDuration(100).start();
    btnSticker.animate().alpha(alpha).setDuration(100).start();
    topPanelClose.animate().alpha(alpha).setDuration(100).start();
    flashOnOrOff.animate().alpha(alpha).setDuration(100).start();
    top_panel_text_mode.animate().alpha(alpha).setDuration(100).start();
    modelPickView.setEnabled(!recording);
    btnBeautify.setEnabled(!recording);
    btnGalley.setEnabled(!recording);
    btnSticker.setEnabled(!recording);
    topPanelClose.setEnabled(!recording);
    flashOnOrOff.setEnabled(!recording);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!isEditMode()) {
      mCameraView.onResume();
    }
  }

  private boolean isEditMode() {
    return fragment != null;
  }

  /**
   * The preview is always paused when the activity leaves the foreground, whether or not the
   * editor is open.
   */
  @Override
  protected void onPause() {
    super.onPause();
    mCameraView.onPause();
  }

  /**
   * The "action" argument set here is what onBottomRequest reads back to recognise an add-media
   * request.
   */
  private void attachAlbumFragment() {
    albumFragment = new AlbumBottomFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("action", AlbumBottomFragment.ACTION_ADD_MEDIA);
    albumFragment.setArguments(bundle);
    modelLayout.setDefaultBottomFragment(albumFragment);
  }

  @Override
  protected BaseLayoutActivity.TOOLBAR_MODE getViewMode() {
    return BaseLayoutActivity.TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
  }

  @SuppressLint("CheckResult")
  @Override
  public void onBottomRequest(BottomModelFragment fragment, Bundle extras, Object data) {
    // Only the exact AlbumBottomFragment class is handled, and subclasses are ignored. The
    // "action" value ACTION_ADD_MEDIA matches the one set in attachAlbumFragment.
    if (fragment.getClass() == AlbumBottomFragment.class) {
      int action = extras.getInt("action");
      // The cast to a MediaWrapInfo list is unchecked, so data must be such a list whenever the
      // action is ACTION_ADD_MEDIA.
      List<MediaWrapInfo> mediaList = (List<MediaWrapInfo>) data;
      if (action == AlbumBottomFragment.ACTION_ADD_MEDIA) {
        showEditView(mediaList, true);
      }
    }
  }

}
