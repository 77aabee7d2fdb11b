/*
 * Runs the edit screen shown after capture. It picks one of three mode actions (single frame,
 * puzzle or long text) from the draft model and wires the gesture, sticker, filter, background and
 * music views to whichever one is current. On send it gathers every edit into a Draft and hands it
 * to PublishManager. State shared across the callbacks includes mode and currentModeAction, which
 * hideAllView, showAllView and send all read, plus saveToLocalDraft and savingDialog, which track
 * a local save until its Draft reports success or failure. Child fragments and bottom sheets
 * report back through EventBus events and onBottomRequest, so EventBus registration must be active
 * while they are open.
 */
package com.norvotro.alligator.edit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.AlbumBottomFragment;
import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.edit.filter.FilterSwitchView;
import com.norvotro.alligator.edit.music.BgmBottomFragment;
import com.norvotro.alligator.edit.sendoption.SendOptionsBottomFragment;
import com.norvotro.alligator.edit.sticker.StickerRecentManager;
import com.norvotro.alligator.edit.sticker.SticksBottomFragment;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseContainerFragment;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.widget.dialog.AgDialog;
import com.norvotro.alligator.publish.FinishShareTask;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.model.VideoDraft;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.utils.AssetsFileUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;
import com.norvotro.alligator.view.edit.BackgroundColorView;
import com.norvotro.alligator.view.edit.ColorPickListView;
import com.norvotro.alligator.view.edit.EditGestureView;
import com.norvotro.alligator.view.edit.RotationGestureDetector;
import com.norvotro.alligator.view.edit.SticksView;
import com.norvotro.alligator.view.edit.TextItem;
import com.norvotro.alligator.view.edit.WidgetBaseView;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;
import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.ZveTimeline;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaEditFragment extends BaseContainerFragment implements
    Draft.UploadProgressListener, BottomModelLayout.OnBottomFragmentRequestCallback {

  /**
   * mode decides which IModeAction is current, which chrome buttons initViewByMode and showAllView
   * show, and which action supplies the draft task in send.
   */
  private static final int MODE_DEFAULT = 0; //单帧模式
  private static final int MODE_PUZZLE = 1; //拼图模式
  private static final int MODE_TEXT = 2; //长文模式
  @BindView(R.id.draw_cache)
  FrameLayout draw_cache;
  @BindView(R.id.backgroundView)
  ImageView backgroundView;
  @BindView(R.id.edit_interaction_view)
  SticksView sticksView;
  @BindView(R.id.progress)
  View progress;
  @BindView(R.id.save_local_progress)
  ProgressBar saveLocalProgress;
  @BindView(R.id.add_text_desc)
  TextView addTextDesc;
  @BindView(R.id.header_panel)
  View headerPanel;
  @BindView(R.id.bottom_panel)
  View bottomPanel;
  @BindView(R.id.filter_switch_view)
  FilterSwitchView filterSwitchView;
  @BindView(R.id.model_layout)
  BottomModelLayout modelLayout;
  @BindView(R.id.bottom_panel_save)
  View bottomPanelSave;
  @BindView(R.id.bottom_panel_save_text)
  TextView bottomPanelSaveText;
  @BindView(R.id.again_take_view)
  View againTakeView;
  @BindView(R.id.bottom_panel_send)
  View bottomPanelSend;
  @BindView(R.id.bottom_panel_puzzle)
  TextView bottomPanelPuzzle;
  @BindView(R.id.bottom_add_bgm)
  TextView bottomAddBgm;
  @BindView(R.id.background_view)
  BackgroundColorView backgroundColorView;
  @BindView(R.id.bottom_panel_text_mode_change)
  View bottomPanelTextModeChange;
  @BindView(R.id.btn_video_mute_parent)
  View btnVideoMuteParent;
  @BindView(R.id.btn_video_mute)
  ImageView btnVideoMute;

  @BindView(R.id.edit_gesture_view)
  EditGestureView editGestureView;

  /**
   * Flipped by the mute button; it picks that button's icon and is passed to adapter.mute.
   */
  private boolean isMute = false;

  private EditDraftModel draftModel;

  private SticksBottomFragment sticksBottomFragment;

  private int mode = MODE_DEFAULT;


  private BgmAdapter adapter;

  private TextModelAction textModeAction;

  private IModeAction frameModeAction;
  private IModeAction puzzleModeAction;
  private IModeAction currentModeAction;

  private int sendAction;//编辑界面发送方式
  private Draft saveToLocalDraft;//当前正在本地保存的Draft
  Dialog savingDialog;
  /**
   * Set true when a music choice opens BgmEditFragment, so the bottom sheet's next STATE_HIDDEN
   * callback does not resume audio; every state change resets it to false.
   */
  private boolean needMute;

  private BackgroundAdapter backgroundAdapter;

  /**
   * Message 1 is posted 5000 after showAgainTakeView and hides the again-take view;
   * hideAgainTakeView and onDestroyView remove it so it cannot fire after the view is gone.
   */
  private Handler handler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      if (msg.what == 1) {
        hideAgainTakeView();
      }
    }
  };
  /**
   * The accelerate curve is used when the again-take view slides in and the decelerate curve when
   * it slides out.
   */
  private final AccelerateInterpolator easyInInterpolator;
  private final DecelerateInterpolator easyOutInterpolator;

  {
  easyInInterpolator=new AccelerateInterpolator();
  easyOutInterpolator=new DecelerateInterpolator();
}

  /**
   * The model is kept only on the field, not in the fragment arguments; onViewCreated backs out if
   * it is null.
   */
  public static MediaEditFragment newInstance(EditDraftModel model){
  MediaEditFragment editFragment=new MediaEditFragment();
  editFragment.draftModel=model;
  return editFragment;
}

  @Nullable
  @Override
  public View OnCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
  View root=inflater.inflate(R.layout.fragment_edit,container,false);
  ButterKnife.bind(this,root);
  EventBus.getDefault().register(this);
  return root;
}

  @Override
  public void onDestroy(){
  super.onDestroy();
  EventBus.getDefault().unregister(this);
}

  @Override
  public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState){
  super.onViewCreated(view,savedInstanceState);
  // Nothing can be built without a model; goBack only acts when the host is CameraActivity.
  if(draftModel==null){
  goBack();
  return;
  }
  // The mode actions and adapters must exist before the init steps below, and initMode must set
  // mode before initView, because initViewByMode reads both.
  modelLayout.setFragmentManager(getChildFragmentManager());
  frameModeAction=new FrameModeAction(view.findViewById(R.id.mode_root),this);
  puzzleModeAction=new PuzzleModeAction(view.findViewById(R.id.mode_root),this);
  textModeAction=new TextModelAction(this);
  adapter=new BgmAdapter(view);
  backgroundAdapter=new BackgroundAdapter();
  initStartAnim();
  initListener();
  initMode();
  initView();
  initData();
}

  /**
   * Both panels start fully transparent and fade in over 150.
   */
  private void initStartAnim(){
  headerPanel.setAlpha(0);
  bottomPanel.setAlpha(0);
  headerPanel.animate().alpha(1).setDuration(150).start();
  bottomPanel.animate().alpha(1).setDuration(150).start();
}

  /**
   * The checks run in order single, text, multi, and the first match wins; if none matches, mode
   * stays MODE_DEFAULT.
   */
  private void initMode(){
  if(draftModel.isSingle()){
  mode=MODE_DEFAULT;
  }else if(draftModel.isTextMode()){
  mode=MODE_TEXT;
  }else if(draftModel.isMulti()){
  mode=MODE_PUZZLE;
  }
  }

  private void initView(){
  initViewByMode();
  // The mute button only applies to video drafts.
  if(!draftModel.isVideo()){
  btnVideoMuteParent.setVisibility(View.GONE);
  }
  // These buttons are registered with the gesture view so touches on them are not taken as edit
  // gestures.
  editGestureView.addNeedInterceptView(bottomPanelPuzzle);
  editGestureView.addNeedInterceptView(bottomPanelSave);
  editGestureView.addNeedInterceptView(bottomPanelSend);
  filterSwitchView.setVisibility(View.GONE);
  editGestureView.setOnScrollListener(new EditGestureView.OnScrollListener(){
  // Per-gesture flag: onStartScroll sets it and onStopScroll clears it, so one horizontal drag
  // either drives the filter switcher or is forwarded to the mode action, never both.
  boolean isFilterMode=false;

  @Override
  public void onScroll(MotionEvent event,MotionEvent moveEvent,float x,float y){
  if(isFilterMode){
  // Only the first scroll event of a filter gesture opens the switcher, passing -x so the swipe
  // direction selects the neighbouring filter; later events are left to the switcher.
  if(filterSwitchView.getVisibility()==View.GONE){
  filterSwitchView.show();
  filterSwitchView.switchCheck(-x);
  backgroundColorView.cancelActive();
  hideAllView();
  }
  }else if(currentModeAction!=null){
  currentModeAction.onScroll(x,y);
  }
  }

  @Override
  public void onStartScroll(MotionEvent event,MotionEvent otherEvent,float distanceX,float distanceY){
  // Filter swipes exist only in default and puzzle modes. For example, distanceX 30 and distanceY
  // 10 with one pointer enters filter mode, while distanceX 15, or a second finger, leaves the
  // scroll with the mode action.
  if(mode==MODE_DEFAULT||mode==MODE_PUZZLE){
  if(Math.abs(distanceX)>20&&Math.abs(distanceX)>Math.abs(distanceY)
  &&event.getPointerCount()==1
  &&(otherEvent==null||otherEvent.getPointerCount()==1)){
  isFilterMode=true;
  }
  }
  }

  @Override
  public void onStopScroll(){
  isFilterMode=false;
  }
  });
  backgroundColorView.setCancelActiveListener(v->showAllView());
  initBottomModelLayout();

  // Pushes the header below the notch reported by the host activity.
  if(getContext() instanceof BaseLayoutActivity){
  int topInset=((BaseLayoutActivity)getContext()).getNotchSize();
  FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)headerPanel.getLayoutParams();
  layoutParams.topMargin=topInset;
  headerPanel.setLayoutParams(layoutParams);
  }
  }

  void setBackgroundColorList(List<List<ColorPickListView.Background>> colorList){
  // Posted to the view's queue rather than applied at once.
  backgroundColorView.post(()->backgroundColorView.setColorList(colorList));
  }

  void setBackground(Bitmap bitmap){
  backgroundView.setImageBitmap(bitmap);
  }

  /**
   * Swaps which mode action is shown and becomes current, and sets the puzzle button icon; it runs
   * at start-up and on every puzzle toggle. Text mode also opens the text editor and hides the
   * chrome right away.
   */
  private void initViewByMode(){
  if(mode==MODE_DEFAULT){
  puzzleModeAction.hide();
  frameModeAction.show(draftModel);
  currentModeAction=frameModeAction;
  // The puzzle button only makes sense when the draft holds several items.
  if(!draftModel.isMulti()){
  bottomPanelPuzzle.setVisibility(View.GONE);
  }
  TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bottomPanelPuzzle,null,
  ResUtils.getDrawable(R.drawable.ic_puzzle_off),null,null);
  }else if(mode==MODE_PUZZLE){
  frameModeAction.hide();
  puzzleModeAction.show(draftModel);
  currentModeAction=puzzleModeAction;
  bottomPanelTextModeChange.setVisibility(View.GONE);
  TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bottomPanelPuzzle,null,
  ResUtils.getDrawable(R.drawable.ic_puzzle_on),null,null);
  }else if(mode==MODE_TEXT){
  textModeAction.show(draftModel);
  currentModeAction=textModeAction;
  bottomPanelPuzzle.setVisibility(View.GONE);
  addTextDesc.setVisibility(View.GONE);
  bottomPanelTextModeChange.setVisibility(View.VISIBLE);
  showEditTextFragment(null);
  hideAllView();
  }
  }

  private void initData(){
  // Defaults to Draft.SEND_TYPE_UPLOAD until a choice is saved by MediaEditSendEvent.
  sendAction=Setting.getInstance().loadInt("SEND_TYPE",Draft.SEND_TYPE_UPLOAD);
  filterSwitchView.setData(AssetsFileUtils.loadFilterList());
  // Filter choice and intensity always go to whichever mode action is current at that moment.
  filterSwitchView.setOnFilterSelectedListener(new FilterSwitchView.OnFilterSelectedListener(){
  @Override
  public void onSelectedFilter(Filter filter){
  currentModeAction.addFilter(filter);
  }

  @Override
  public void onFilterIntensityChange(float progress){
  currentModeAction.changeFilterIntensity(progress);
  }
  });
  // Closing the switcher hides it and brings back the chrome it hid.
  filterSwitchView.setOnDismissListener(()->{
  filterSwitchView.setVisibility(View.GONE);
  showAllView();
  });

  }

  /**
   * Buttons are disabled first so that taps during the 130 fade are ignored; visibility only
   * becomes GONE once the bottom panel's fade ends.
   */
  void hideAllView(){
  bottomPanelSave.setEnabled(false);
  bottomPanelSend.setEnabled(false);
  bottomPanelPuzzle.setEnabled(false);
  bottomAddBgm.setEnabled(false);
  addTextDesc.setEnabled(false);
  bottomPanelTextModeChange.setEnabled(false);
  headerPanel.animate().alpha(0).setDuration(130).start();
  addTextDesc.animate().alpha(0).setDuration(130).start();
  bottomPanel.animate().alpha(0).setDuration(130).withEndAction(()->{
  bottomPanelSave.setVisibility(View.GONE);
  bottomPanelSend.setVisibility(View.GONE);
  bottomPanelPuzzle.setVisibility(View.GONE);
  bottomAddBgm.setVisibility(View.GONE);
  headerPanel.setVisibility(View.GONE);
  bottomPanelTextModeChange.setVisibility(View.GONE);
  addTextDesc.setVisibility(View.GONE);
  }).start();
  }

  void showAllView(){
  bottomPanelSave.setVisibility(View.VISIBLE);
  bottomPanelSend.setVisibility(View.VISIBLE);
  // The puzzle button returns only for multi drafts outside text mode. The background button
  // returns only in text or default mode, and only when the current action allows a background.
  if(mode!=MODE_TEXT&&draftModel.isMulti()){
  bottomPanelPuzzle.setVisibility(View.VISIBLE);
  }
  bottomAddBgm.setVisibility(View.VISIBLE);
  bottomPanelSave.setEnabled(true);
  bottomPanelSend.setEnabled(true);
  if(mode!=MODE_TEXT){
  bottomPanelPuzzle.setEnabled(true);
  }
  bottomAddBgm.setEnabled(true);
  addTextDesc.setEnabled(true);
  if(mode==MODE_TEXT||mode==MODE_DEFAULT){
  bottomPanelTextModeChange.setEnabled(true);
  if(currentModeAction.canShowBackground()){
  bottomPanelTextModeChange.setVisibility(View.VISIBLE);
  }
  }
  headerPanel.setVisibility(View.VISIBLE);
  addTextDesc.setVisibility(View.VISIBLE);
  headerPanel.animate().alpha(1).setDuration(130).start();
  bottomPanel.animate().alpha(1).setDuration(130).start();
  addTextDesc.animate().alpha(1).setDuration(130).start();
  }

  private void initListener(){
  backgroundColorView.setBackgroundChangeListener(new BackgroundColorView.OnBackgroundChangeListener(){
  @Override
  public void onBackgroundChange(Bitmap bitmap){
  backgroundView.setImageBitmap(bitmap);
  backgroundAdapter.setBitmap(bitmap);
  }

  @Override
  public void onBackgroundColorChange(int color){
  // Clearing the image lets the solid background color show through.
  backgroundView.setImageBitmap(null);
  backgroundView.setBackgroundColor(color);
  backgroundAdapter.setColor(color);
  }
  });
  editGestureView.setMediaEditFragment(this);
  // A tap first closes an active background picker; otherwise it hides the chrome and opens the
  // text editor.
  editGestureView.setOnSingleTapListener(v->{
  if(backgroundColorView.isActive()){
  backgroundColorView.cancelActive();
  showAllView();
  }else{
  hideAllView();
  showEditTextFragment(null);
  }
  });
  editGestureView.setOnScaleListener(new ScaleSelectListener());
  sticksView.setOnEditStateChangeListener(new SticksView.OnEditStateChangeListener(){
  @Override
  public void onDragSticksStart(){
  backgroundColorView.cancelActive();
  // Dragging a sticker only fades the panels and disables them; their visibility is left
  // unchanged.
  showOrHideAllView(false);
  }

  @Override
  public void onDragSticksEnd(){
  showOrHideAllView(true);
  }

  @Override
  public void onSelected(WidgetBaseView widgetBaseView){
  // A tapped text item is hidden on the canvas while being edited, and its config goes to the
  // editor as JSON under TEXT_CONFIG.
  if(widgetBaseView instanceof TextItem){
  TextItem textItem=(TextItem)widgetBaseView;
  textItem.hide();
  sticksView.postInvalidate();
  Bundle args=new Bundle();
  String json=JsonUtil.getInstance().toJson(textItem.textConfig);
  args.putString("TEXT_CONFIG",json);
  showEditTextFragment(args);
  hideAllView();
  }
  }

  });
  }

  private void initBottomModelLayout(){
  sticksBottomFragment=new SticksBottomFragment();
  modelLayout.setDefaultBottomFragment(sticksBottomFragment);
  modelLayout.addBottomModelStateCallback(new BottomModelLayout.BottomModelStateCallback(){
  @Override
  public void onOffset(float offset){
  // Positive offsets are ignored. An offset of -1 fully restores and re-enables the panels;
  // between -1 and 0 their alpha is -offset, so -0.4 gives alpha 0.4 with the panels disabled.
  if(offset<=0){
  if(offset==-1f){
  headerPanel.setAlpha(1f);
  bottomPanel.setAlpha(1f);
  headerPanel.setEnabled(true);
  bottomPanel.setEnabled(true);
  }else{
  headerPanel.setAlpha(-offset);
  bottomPanel.setAlpha(-offset);
  headerPanel.setEnabled(false);
  bottomPanel.setEnabled(false);
  }
  }
  }

  @Override
  public void onStateChange(int newState){
  // Hiding the sheet resumes music, unless needMute says an edit fragment has just taken over.
  if(newState==BottomSheetBehavior.STATE_HIDDEN){
  if(!needMute){
  adapter.onResumeMute();
  }
  }
  needMute=false;
  }
  });
  modelLayout.registerBottomFragmentRequestCallback(this);
  editGestureView.setBottomModelLayout(modelLayout);
  }

  @Override
  public void onPause(){
  super.onPause();
  // currentModeAction is still null when onViewCreated returned early for a missing model.
  if(currentModeAction==null){
  return;
  }
  currentModeAction.onPause();
  adapter.onPause();
  }

  @Override
  public void onResume(){
  super.onResume();
  if(currentModeAction==null){
  return;
  }
  currentModeAction.onResume();
  adapter.onResume();
  }

  @OnClick({R.id.btn_text,R.id.header_action_back,R.id.bottom_panel_snapshot,R.id.bottom_panel_save,
  R.id.bottom_panel_send,R.id.btn_sticker,R.id.bottom_panel_puzzle,R.id.bottom_panel_text_mode_change,
  R.id.again_take_view,R.id.add_text_desc,R.id.bottom_add_bgm,R.id.btn_video_mute})
  public void onClick(View view){
  switch(view.getId()){
  case R.id.bottom_panel_text_mode_change:
  backgroundColorView.changeColor();
  break;
  case R.id.header_action_back:
  goBack();
  break;
  case R.id.bottom_panel_send:
  showSendOptions();
  break;
  case R.id.bottom_panel_save:
  // Shows the in-progress state on the save button before the local save starts.
  showProgressSaveView();
  send(Draft.SEND_TYPE_SAVE_LOCAL,null);
  break;
  case R.id.bottom_panel_snapshot:
  // Uses the last send choice, loaded in initData or saved by MediaEditSendEvent.
  send(sendAction,null);
  break;
  case R.id.btn_sticker:
  modelLayout.show();
  break;
  case R.id.btn_text:
  hideAllView();
  showEditTextFragment(null);
  break;
  case R.id.bottom_panel_puzzle:
  // Toggles between default and puzzle, resetting the background to black before the views are
  // rebuilt.
  if(mode==MODE_PUZZLE){
  mode=MODE_DEFAULT;
  }else{
  mode=MODE_PUZZLE;
  }
  backgroundView.setBackgroundColor(Color.BLACK);
  initViewByMode();
  break;
  case R.id.again_take_view:
  goBack();
  break;
  case R.id.add_text_desc:
  showAddDescFragment();
  break;
  case R.id.bottom_add_bgm:
  // With music already set, a menu of actions is offered; otherwise the picker opens directly.
  if(adapter.hasBgm()){
  showBgmDialog();
  }else{
  showBgmFragment();
  }
  break;
  case R.id.btn_video_mute:
  isMute=!isMute;
  btnVideoMute.setImageDrawable(ResUtils.getDrawable(isMute?R.drawable.ic_mute:R.drawable.ic_audio));
  adapter.mute(isMute);
  break;
  }
  }

  @OnLongClick({R.id.bottom_panel_text_mode_change})
  public boolean onLongClickView(View view){
  // A long press opens the background picker in its active state and hides the chrome.
  backgroundColorView.showActive();
  hideAllView();
  return true;
  }

  private void showAddDescFragment(){
  Bundle args=new Bundle();
  args.putString("text",addTextDesc.getText().toString());
  startFragment(AddDescFragment.class,args);
  }

  /**
   * Keeps a second EditTextFragment from stacking; the EditShowAllView event clears it.
   */
  boolean isShowEditText;

  private void showEditTextFragment(Bundle extra){
  if(!isShowEditText){
  isShowEditText=true;
  startFragment(EditTextFragment.class,extra);
  }

  }


  private void showBgmDialog(){
  SparseIntArray colorGroups=new SparseIntArray();
  // Colors item position 2, the remove action, red. Position 0 opens the picker, 1 opens
  // BgmEditFragment with the current music and the mode's duration, and 2 clears the music.
  colorGroups.put(2,Color.RED);
  new AgDialog.Builder(getContext()).setItems(Arrays.asList("选择新的音乐","编辑音乐","移除音乐"),colorGroups,
  (dialog,position)->{
  switch(position){
  case 0:
  showBgmFragment();
  break;
  case 1:
  Bundle args=new Bundle();
  adapter.onPauseMute();
  long duration=currentModeAction.getDuration();
  args.putSerializable("bgm",adapter.wrap);
  args.putLong("duration",duration);
  startFragment(BgmEditFragment.class,args);
  hideAllView();
  break;
  case 2:
  adapter.setBgm(null,draftModel);
  break;
  }
  dialog.dismiss();
  }).setItemTextColor(ResUtils.getColor(R.color.color_title)).setCancelable(true).show();
  }

  private void showBgmFragment(){
  // Audio is paused while the picker sheet is open.
  adapter.onPauseMute();
  modelLayout.startBottomFragment(BgmBottomFragment.class,null);
  }

  private void showSendOptions(){
  SendOptionsBottomFragment sendOptionsBottomFragment=new SendOptionsBottomFragment();
  Bundle args=new Bundle();
  // The current choice is passed as "id" to the options sheet.
  args.putInt("id",sendAction);
  sendOptionsBottomFragment.setArguments(args);
  modelLayout.startBottomFragment(sendOptionsBottomFragment);
  }

  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMessage(Events.MediaEditSendEvent evt){
  // The choice is persisted so the next initData and the snapshot button reuse it, then it is sent
  // along with the event's task.
  sendAction=evt.sendAction;
  Setting.getInstance().saveInt("SEND_TYPE",evt.sendAction);
  send(evt.sendAction,evt.task);
  }

  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMessage(Events.EditTextAddEvent evt){
  sticksView.addText(evt.textConfig);
  }

  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMessage(Events.EditShowAllView evt){
  // The editor closing restores the chrome and allows the editor to open again.
  showAllView();
  isShowEditText=false;
  }

  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMessage(Events.AddDescEvent evt){
  addTextDesc.setText(evt.desc);
  }

  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMessage(Events.SelectBgmEvent evt){
  // Resumes the current mode's playback before applying the chosen music.
  currentModeAction.onResume();
  adapter.setBgm(draftModel.transformPath(evt.bgm),draftModel);
  }

  /**
   * Copies every edit onto the mode's draft task, wraps it as a VideoDraft or PhotoDraft,
   * publishes it, then either finishes the activity or tracks the local save.
   */
  private void send(int sendType,FinishShareTask finishShareTask){
  IDraftTask draftTask=null;
  if(mode==MODE_DEFAULT){
  draftTask=frameModeAction.getDraftTask();
  }else if(mode==MODE_PUZZLE){
  draftTask=puzzleModeAction.getDraftTask();
  }else if(mode==MODE_TEXT){
  draftTask=textModeAction.getDraftTask();
  }
  // With no task from the mode action, nothing is published.
  if(draftTask==null){
  return;
  }
  draftTask.addStickList(sticksView.getSticks());
  draftTask.addBgm(adapter.wrap);
  draftTask.setMute(adapter.isMute());
  draftTask.addBackGround(backgroundColorView.getCurrentColor());
  draftTask.addFilter(filterSwitchView.getCurrentFilter());
  Draft draft=draftTask.isVideo()?new VideoDraft(draftTask,sendType):new PhotoDraft(draftTask,sendType);
  if(sendType!=Draft.SEND_TYPE_SAVE_LOCAL){
  // For sends other than local save, the cover is captured from the draw_cache drawing cache after
  // showCover and copied as RGB_565 into the draft.
  currentModeAction.showCover();
  draw_cache.setDrawingCacheEnabled(true);
  draw_cache.buildDrawingCache();
  Bitmap bitmap=draw_cache.getDrawingCache();
  if(bitmap!=null){
  draft.setCoverDrawable(bitmap.copy(Bitmap.Config.RGB_565,false));
  }
  }
  draft.addSticks(sticksView.getSticks());
  draft.addBgm(adapter.wrap);
  draft.setDraftModel(draftModel);
  draft.addDesc(addTextDesc.getText().toString());
  draft.finishShareTask=finishShareTask;
  PublishManager.instance().publish(draft);
  // Any send other than a local save closes the activity. A local save stays on screen, listens
  // for progress and shows a blocking dialog.
  if(sendType!=Draft.SEND_TYPE_SAVE_LOCAL){
  goFinish();
  }else{
  saveToLocalDraft=draft;
  draft.bindUploadProgressListener(this);
  showSavedDialog();
  }

  }

  private void showSavedDialog(){
  savingDialog=new AlertDialog.Builder(getContext())
  .setView(R.layout.layout_process_dialog)
  .setOnDismissListener(dialog->adapter.onResume())
  .show();
  savingDialog.setCanceledOnTouchOutside(false);
  savingDialog.getWindow().setBackgroundDrawable(null);
  }

  private void goFinish(){
  getActivity().finish();
  }

  private void goBack(){
  if(getActivity() instanceof CameraActivity){
  ((CameraActivity)getActivity()).hideEditView();
  }
  }

  public void addStick(String path){
  // The false flag adds a sticker; addImage passes true for album images.
  sticksView.addSticker(path,false);
  }

  public void addImage(String path){
  sticksView.addSticker(path,true);
  }

  private void showOrHideAllView(boolean isVisible){
  // 100 fades for sticker drags, separate from the 130 fades used by hideAllView.
  headerPanel.animate().alpha(isVisible?1:0).setDuration(100).start();
  bottomPanel.animate().alpha(isVisible?1:0).setDuration(100).start();
  headerPanel.setEnabled(isVisible);
  bottomPanel.setEnabled(isVisible);
  }

  public void needInterceptSave(MotionEvent event){
  // While the background picker is active, outside touches reset nothing. The location array and
  // rect are reused for both buttons.
  if(backgroundColorView.isActive()){
  return;
  }
  int[] location=new int[2];
  RectF rectF=new RectF();
  if(bottomPanelSave!=null){
  bottomPanelSave.getLocationOnScreen(location);
  rectF.set(location[0],location[1],location[0]+bottomPanelSave.getWidth(),location[1]+bottomPanelSave.getHeight());
  // A touch outside the save button moves it from saving or saved back to idle.
  if(!rectF.contains(event.getRawX(),event.getRawY())){
  showIdleSaveView();
  }
  }
  if(againTakeView!=null){
  againTakeView.getLocationOnScreen(location);
  rectF.set(location[0],location[1],location[0]+againTakeView.getWidth(),location[1]+againTakeView.getHeight());
  if(!rectF.contains(event.getRawX(),event.getRawY())){
  hideAgainTakeView();
  }
  }

  }


  public void showIdleSaveView(){
  // A disabled button marks the in-progress or saved state; an already idle button is left alone.
  // Resetting also stops listening to the local save.
  if(!bottomPanelSave.isEnabled()){
  bottomPanelSave.setEnabled(true);
  Drawable drawable=ResUtils.getDrawable(R.drawable.ic_save);
  drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
  bottomPanelSaveText
  .setCompoundDrawables(null,drawable,null,null);
  bottomPanelSaveText.setText(R.string.save);
  saveLocalProgress.setVisibility(View.GONE);
  if(saveToLocalDraft!=null){
  saveToLocalDraft.unBindProgressListener(this);
  }
  saveToLocalDraft=null;
  }
  }

  /**
   * 显示正在保存界面
   */
  private void showProgressSaveView(){
  showAgainTakeView();
  // Disabling the button is the flag that showIdleSaveView and showSavedView rely on.
  bottomPanelSave.setEnabled(false);
  bottomPanelSaveText.setCompoundDrawables(null,null,null,null);
  saveLocalProgress.setVisibility(View.VISIBLE);
  }

  private void showAgainTakeView(){
  // Slides up from 60dp below while fading in over 200, then schedules auto-hide after 5000.
  againTakeView.setVisibility(View.VISIBLE);
  againTakeView.setTranslationY(STools.dip2px(60));
  againTakeView.setAlpha(0f);
  againTakeView.animate().alpha(1).translationY(0).setDuration(200).setInterpolator(easyInInterpolator).start();
  handler.sendEmptyMessageDelayed(1,5000);

  }

  @Override
  public void onDestroyView(){
  super.onDestroyView();
  // Drops the pending auto-hide and unbinds from a save still in progress, so no callback reaches
  // a dead view.
  handler.removeMessages(1);
  if(saveToLocalDraft!=null){
  saveToLocalDraft.unBindProgressListener(this);
  }
  saveToLocalDraft=null;
  }

  private void hideAgainTakeView(){
  // Cancels the auto-hide so it cannot run a second time.
  handler.removeMessages(1);
  if(againTakeView.getVisibility()==View.VISIBLE){
  againTakeView.animate()
  .alpha(0)
  .translationY(STools.dip2px(60)).setInterpolator(easyOutInterpolator).setDuration(200)
  .withEndAction(new Runnable(){
  @Override
  public void run(){
  againTakeView.setVisibility(View.GONE);
  }
  }).start();
  }
  }

  private void showSavedView(){
  // Only acts while the progress spinner shows, so a success arriving after an outside touch has
  // reset to idle does not mark the button as saved.
  if(saveLocalProgress.getVisibility()==View.VISIBLE){
  // Keeping the button disabled lets a later outside touch return it to idle through
  // showIdleSaveView.
  bottomPanelSave.setEnabled(false);
  Drawable drawable=ResUtils.getDrawable(R.drawable.ic_saved);
  drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
  bottomPanelSaveText
  .setCompoundDrawables(null,drawable,null,null);
  bottomPanelSaveText.setText(R.string.saved);
  saveLocalProgress.setVisibility(View.GONE);
  if(saveToLocalDraft!=null){
  saveToLocalDraft.unBindProgressListener(this);
  }
  saveToLocalDraft=null;
  }
  }

  @Override
  public void onProgress(int progress){

  }

  @Override
  public void onStateChange(int state){
  if(getView()!=null){
  // Posted so UI changes run on the view's thread, and dropped when the view is gone. States other
  // than Draft.STATE_SUCCESS and Draft.STATE_FAIL are ignored.
  getView().post(()->{
  if(state==Draft.STATE_SUCCESS){
  showSavedView();
  if(savingDialog!=null){
  savingDialog.dismiss();
  }
  }else if(state==Draft.STATE_FAIL){
  Toast.makeText(getContext(),"保存失败",Toast.LENGTH_SHORT).show();
  showIdleSaveView();
  if(savingDialog!=null){
  savingDialog.dismiss();
  }
  }
  });
  }

  }

  @Override
  protected void onKeyboardHide(int height){
  super.onKeyboardHide(height);
  }

  @Override
  protected void onKeyboardShow(int height){
  super.onKeyboardShow(height);
  }

  @Override
  public void onBottomRequest(BottomModelFragment fragment,Bundle fragmentArgs,Object data){
  // From the album, only action ACTION_ADD_STICKS adds media. Images go in as stickers, and GIFs
  // are copied under a ".gif" path and recorded in recent stickers.
  if(fragment.getClass()==AlbumBottomFragment.class){
  modelLayout.hide();
  int action=fragmentArgs.getInt("action");
  MediaWrapInfo mediaWrapInfo=(MediaWrapInfo)data;
  String path;
  if(action==AlbumBottomFragment.ACTION_ADD_STICKS){
  if(mediaWrapInfo.isImage()){
  addImage(mediaWrapInfo.mediaPath);
  }else if(mediaWrapInfo.isGif()){
  path=draftModel.transformPath(mediaWrapInfo.mediaPath,".gif");
  StickerRecentManager.instance().addHistory(path);
  sticksView.addGif(path);
  }
  }
  }else if(fragment.getClass()==SticksBottomFragment.class){
  modelLayout.hide();
  // The sticker sheet passes its pick as URI and TYPE arguments. GIFs are copied under ".gif",
  // images under ".png", and both are recorded in recent stickers.
  String mediaPath=fragmentArgs.getString("URI");
  String type=fragmentArgs.getString("TYPE");
  String path;
  if(MimeType.isGif(type)){
  path=draftModel.transformPath(mediaPath,".gif");
  StickerRecentManager.instance().addHistory(path);
  sticksView.addGif(path);
  }else if(MimeType.isImage(type)){
  path=draftModel.transformPath(mediaPath,".png");
  StickerRecentManager.instance().addHistory(path);
  addStick(path);
  }

  }else if(fragment.getClass()==BgmBottomFragment.class){
  BgmWrap bgm=(BgmWrap)data;
  Bundle extra=new Bundle();
  long duration=currentModeAction.getDuration();
  // Music longer than the mode's duration, or a duration of 0, opens the trim editor; for example,
  // duration 15000 with music 30000 trims, while music 10000 is applied directly.
  if(duration==0||duration<bgm.duration){
  extra.putSerializable("bgm",bgm);
  extra.putLong("duration",duration);

  startFragment(BgmEditFragment.class,extra);
  hideAllView();
  adapter.onPauseMute();
  needMute=true;
  }else{
  adapter.setBgm(draftModel.transformPath(bgm),draftModel);
  }
  }
  }


  public boolean onBackStack(){
  // A popped child fragment restores the chrome and audio. modelLayout.onBackStack is always
  // called first, even after a child pop, and either result counts as handled.
  boolean childPopped=getChildFragmentManager().popBackStackImmediate();
  if(childPopped){
  showAllView();
  adapter.onResumeMute();
  }
  return modelLayout.onBackStack()||childPopped;
  }

  public boolean needInterceptChild(MotionEvent event){
  return sticksView.needIntercept(event);
  }

  public void showBackgroundBtn(boolean show){
  // Posted so it can be called from outside the view's own callbacks.
  bottomPanelTextModeChange.post(()->bottomPanelTextModeChange.setVisibility(show?View.VISIBLE:View.GONE));
  }

  public void setZveTimeLine(ZveTimeLineWrap zveTimeLineWrap){
  adapter.setZveTimeLine(zveTimeLineWrap);
  // The background filter follows the timeline only in default mode; otherwise it gets null, and
  // check then does nothing.
  if(zveTimeLineWrap!=null&&mode==MODE_DEFAULT){
  backgroundAdapter.setZveTimeline(zveTimeLineWrap.timeline);
  }else{
  backgroundAdapter.setZveTimeline(null);

  }
  }

  /**
   * Mirrors the picked background onto the first clip of the video timeline's main track;
   * filterIndex -1 means no color filter is attached.
   */
  class BackgroundAdapter{
  ZveTimeline zveTimeline;
  private ZveFilter bgColorFilter;
  private int filterIndex;
  private boolean isBlur;
  private int currentColor=0;

  public BackgroundAdapter(){
  filterIndex=-1;
  }

  void setZveTimeline(ZveTimeline zveTimeline){
  this.zveTimeline=zveTimeline;
  }

  void setBitmap(Bitmap bitmap){
  isBlur=true;
  check();
  }

  public void setColor(int color){
  currentColor=color;
  isBlur=false;
  check();
  }

  void check(){
  if(zveTimeline!=null){
  // The clip is fetched again on each call, so a new timeline is picked up without extra state.
  ZveClip clip=zveTimeline.getMainTrack().getClipByIndex(0);
  if(isBlur){

  // Blur mode removes the color filter by its stored index and restarts playback from the current
  // position so the change shows.
  if(filterIndex>=0){
  clip.removeFilter(true,filterIndex);

  filterIndex=-1;
  bgColorFilter=null;
  ZveEditWrapper.getInstance().playback(zveTimeline,zveTimeline.getCurrentPosition(),zveTimeline.getDuration(),0);
  }
  }else{
  // The filter is added once and its index taken as the last filter; later color changes only
  // update its parameters.
  if(bgColorFilter==null){
  bgColorFilter=ZveFilter.createFilter("fx_v_pure_color");
  clip.addFilter(bgColorFilter);
  filterIndex=clip.getFilterCount(true)-1;
  ZveEditWrapper.getInstance().playback(zveTimeline,zveTimeline.getCurrentPosition(),zveTimeline.getDuration(),0);
  }
  // Each channel is scaled to 0..1; for example, 0x80FF0000 gives red 1.0, green 0, blue 0 and
  // alpha 128/255, about 0.502.
  bgColorFilter.setParamFloatValue("red",Color.red(currentColor)*1.0f/255f);
  bgColorFilter.setParamFloatValue("green",Color.green(currentColor)*1.0f/255f);
  bgColorFilter.setParamFloatValue("blue",Color.blue(currentColor)*1.0f/255f);
  bgColorFilter.setParamFloatValue("alpha",Color.alpha(currentColor)*1.0f/255f);
  }
  }
  }
  }

  /**
   * Routes one two-finger gesture to a single target chosen at scale begin: the sticks view if it
   * accepts the gesture, else the frame mode when shown, else nobody. The target is cleared at
   * scale end.
   */
  private class ScaleSelectListener implements EditGestureView.OnGestureListener{

  private EditGestureView.OnGestureListener listener;

  @Override
  public boolean onScale(ScaleGestureDetector detector){
  if(listener!=null){
  listener.onScale(detector);
  }
  return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector){
  // Calling sticksView.onScaleBegin both tests and starts its handling, so only the frame mode
  // needs an explicit begin below.
  boolean onScaleBegin=sticksView.onScaleBegin(detector);
  if(onScaleBegin){
  listener=sticksView;
  }else if(frameModeAction.isShown()){
  listener=frameModeAction;
  frameModeAction.onScaleBegin(detector);
  }

  // Always claims the gesture, even when no target was chosen.
  return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector){
  if(listener!=null){
  listener.onScaleEnd(detector);
  }
  listener=null;
  }

  @Override
  public void OnRotation(RotationGestureDetector rotationDetector){
  if(listener!=null){
  listener.OnRotation(rotationDetector);
  }
  }

  @Override
  public void onRotationStart(float x1,float y1,float x2,float y2){
  if(listener!=null){
  listener.onRotationStart(x1,y1,x2,y2);
  }
  }
  }
}
