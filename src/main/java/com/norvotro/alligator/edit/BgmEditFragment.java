/*
 * Lets the user choose a window of a music track to use as background music, play it back in a
 * loop, and cut that window to a new file. handleIntent must run first, because initData needs the
 * BgmWrap and the duration limit it reads. initData must run before initView, because initView
 * shows currentSelectDuration. The player has to exist before initListener and startMusic use it.
 * currentStartDuration and currentSelectDuration are shared by the range view callbacks, the
 * polling loop in onHandleTask and the cut task. On finish, the cut window is sent back by a
 * SelectBgmEvent and the fragment closes.
 */
package com.norvotro.alligator.edit;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.widget.dialog.AgDialog;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.alligator.view.edit.BgmSelectRangeView;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.mediaprocess.audio.AudioCreator;
import com.norvotro.mediaprocess.audio.IAudioEdit;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class BgmEditFragment extends BaseFragment {
    @BindView(R.id.bgm_select_view)
    BgmSelectRangeView selectRangeView;
    @BindView(R.id.durationOptionBtn)
    TextView durationOptionBtn;
    @BindView(R.id.startDurationText)
    TextView startDurationText;
    @BindView(R.id.endDurationText)
    TextView endDurationText;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.avatar)
    ImageView avatar;

    private long maxSelectDuration; //选择的最大时长
    private long[] selectDurationOptions;
    private long currentSelectDuration; //当前选择的时长
    private long currentStartDuration; //播放起始点
    String path;
    private BgmWrap bgm;
    private IjkMediaPlayer player;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bgm_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true consumes every touch on the root view, so touches do not reach views
        // beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        ButterKnife.bind(this, view);
        handleIntent();
        // With no track in the arguments there is nothing to edit, so the fragment closes and
        // skips all setup.
        if (bgm == null) {
            getActivity().onBackPressed();
            return;
        }
        initData();
        initView();
        initPlayer();
        initListener();
        startMusic();
    }


    private void initPlayer() {
        player = new IjkMediaPlayer();
        path = bgm.originalPath;
        try {
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            // Once preparation finishes, playback jumps to the start of the selected window rather
            // than the start of the track.
            player.setOnPreparedListener(iMediaPlayer -> {
                player.seekTo(currentStartDuration);
            });
            // When the track plays to its end, playback restarts at the window start and polling
            // is scheduled again.
            player.setOnCompletionListener(iMediaPlayer -> {
                startMusic();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // The range view gets both the full track length and the window length, so it can size the
        // window against the track.
        selectRangeView.setDuration(bgm.originalDuration, currentSelectDuration);
        // Integer division gives whole seconds, for example 15000 shows as 15 and 20500 as 20.
        durationOptionBtn.setText(currentSelectDuration / 1000 + "秒");
        startDurationText.setVisibility(View.GONE);
        endDurationText.setVisibility(View.GONE);
        if (bgm.bgm != null) {
            name.setText(bgm.bgm.getName());
            Glide.with(getContext()).load(bgm.bgm.getAvatar_url()).apply(new RequestOptions().circleCrop())
                    .into(avatar);
        }

        // A local track has no Bgm, so it has no name or avatar to show.
        if (!bgm.isNet()) {
            name.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
        }
    }

    private void handleIntent() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 when the key is absent, and initData treats 0 as no fixed
            // length.
            maxSelectDuration = args.getLong("duration");
            bgm = (BgmWrap) args.getSerializable("bgm");
        }
    }

    private void initData() {
        // A zero limit means the user picks a length from 5-second steps. A nonzero limit fixes
        // the window to that length and hides the option button.
        if (maxSelectDuration == 0) {
            durationOptionBtn.setVisibility(View.VISIBLE);
            maxSelectDuration = bgm.originalDuration;
            // This counts the whole 5-second steps, capped at six. For example, 37000 gives 7,
            // which is capped to 6, leaving a remainder of 7000, so the options are 5000 through
            // 30000 followed by 37000.
            int length = (int) (maxSelectDuration / 5000);
            if (length > 6) {
                length = 6;
            }
            long lastDuration = maxSelectDuration - length * 5000;
            // When the remainder is under 1 s, the full length replaces the last step. For 20500
            // the options are 5000, 10000, 15000, 20500. A track under 1 s has no step to replace,
            // so its only option is its full length.
            if (length > 0 && lastDuration < 1000) {
                selectDurationOptions = new long[length];
                long value = 5000;
                for (int i = 0; i < length - 1; i++) {
                    selectDurationOptions[i] = value;
                    value += 5000;
                }
                selectDurationOptions[length - 1] = maxSelectDuration;
            } else {
                selectDurationOptions = new long[length + 1];
                long value = 5000;
                for (int i = 0; i < length; i++) {
                    selectDurationOptions[i] = value;
                    value += 5000;
                }
                selectDurationOptions[length] = maxSelectDuration;
            }
            // Six or more options means both the 20000 and 25000 steps are present, so removing
            // exactly two entries fits the new array. For 37000 the result is 5000, 10000, 15000,
            // 30000, 37000.
            if (selectDurationOptions.length >= 6) {
                long[] old = selectDurationOptions;
                selectDurationOptions = new long[old.length - 2];
                int index = 0;
                for (int i = 0; i < old.length; i++) {
                    if (old[i] != 20000 && old[i] != 25000) {
                        selectDurationOptions[index] = old[i];
                        index++;
                    }
                }
            }
            // With no whole step (length 0), the only option is the full track length.
            currentSelectDuration = length > 0 ? selectDurationOptions[0] : maxSelectDuration;
        } else {
            durationOptionBtn.setVisibility(View.GONE);
            currentSelectDuration = maxSelectDuration;
        }
        // The window always starts at the beginning of the track when the view opens.
        currentStartDuration = 0;
    }


    private void initListener() {
        selectRangeView.setOnSeekBarChangeListener(new BgmSelectRangeView.OnSeekBarChangeListener() {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            // isStop is true while a drag of the range view is in progress.
            boolean isStop;

            @Override
            public void onProgressChanged(BgmSelectRangeView seekBar, float progress, boolean fromUser) {
                // During a drag, the first progress change ends tracking, which reads the new
                // start from the view and restarts playback.
                if (isStop) {
                    onStopTrackingTouch(seekBar);
                } else {
                    // progress is a fraction of the window. For example, 0.5 with a 10000 window
                    // and a start of 3000 seeks to 8000.
                    long startTime = (long) (progress * currentSelectDuration);
                    player.seekTo(currentStartDuration + startTime);
                }
            }

            @Override
            public void onStartTrackingTouch(BgmSelectRangeView seekBar) {
                isStop = true;
                startDurationText.setVisibility(View.VISIBLE);
                endDurationText.setVisibility(View.VISIBLE);
                // Pausing during the drag also cancels polling, so the loop does not seek while
                // the window moves.
                stopMusic();
            }

            @Override
            public void onStopTrackingTouch(BgmSelectRangeView seekBar) {
                isStop = false;
                startDurationText.setVisibility(View.GONE);
                endDurationText.setVisibility(View.GONE);
                // The window start is taken from the view only when a drag ends, and the cut uses
                // this value.
                currentStartDuration = seekBar.getCurrentStartDuration();
                startMusic();
            }

            @Override
            public void onSelectRangeChange(BgmSelectRangeView selectRangeView, float selectStartPercent, float selectEndPercent) {
                // The percentages are of the whole track. For example, 0.25 of 40000 shows as
                // 10.00 seconds.
                float time = selectStartPercent * bgm.originalDuration / 1000f;
                startDurationText.setText(decimalFormat.format(time));
                float endTime = selectEndPercent * bgm.originalDuration / 1000f;
                endDurationText.setText(decimalFormat.format(endTime));
            }
        });
    }

    @OnClick({R.id.btn_close, R.id.btn_finish, R.id.durationOptionBtn, R.id.name})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                getActivity().onBackPressed();
                break;
            case R.id.btn_finish:
                startCutTask();
                break;
            case R.id.durationOptionBtn:
                showOptionView();
                break;
            case R.id.name:
                // Only local tracks can be renamed; a network track's name stays fixed.
                if (!bgm.isNet()) {
                    showNameEditDialog();
                }
                break;
        }
    }


    private void showNameEditDialog() {
        // The one-element array lets the text callback store the typed name, because a lambda
        // cannot assign to a local variable.
        final String[] input = {""};
        new AgDialog.Builder(getContext())
                .setEditText("", "为音乐添加名字...", 20, text -> {
                    input[0] = text;
                }).setCancelable(true)
                .setNegativeButton(ResUtils.getString(R.string.dialog_cancel),
                                   (dialog, which) -> {
                                       dialog.cancel();
                                   }).setPositiveButton(ResUtils.getString(R.string.dialog_sure), (dialog, which) -> {

        }).show();
    }

    private void startCutTask() {
        // The cut is written to a uniquely named .aac file in the temporary edit directory.
        String pickFileDir = new PathManager.Builder("temp_edit_path/").strategy(PathManager.STRATEGY.TEMP).build();
        String pickPath = pickFileDir + ConstantManager.genetateUniqueName(".aac");
        // The cut covers the current window. For example, start 3000 with a 15000 selection cuts
        // 3000 to 18000. When no task is returned, nothing happens.
        IAudioEdit audioEdit = AudioCreator.createCutTask(path, pickPath, currentStartDuration, currentStartDuration + currentSelectDuration);
        if (audioEdit != null) {
            ProgressDialog mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // 设置ProgressDialog 的最大进度
            mProgressDialog.setMax(100);
            // 设置ProgressDialog是否可以按退回按键取消
            mProgressDialog.setCancelable(true);
            // 设置点击进度对话框外的区域对话框不消失
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("正在处理");
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            audioEdit.start(new IAudioEdit.OnProcessListener() {
                @Override
                public void onProgress(float p) {
                    // The reported progress is multiplied by 100 to fit the dialog maximum of 100.
                    mProgressDialog.setProgress((int) (p * 100));
                }

                @Override
                public void onSuccess() {
                    mProgressDialog.dismiss();
                    // The result keeps the original path and duration alongside the new cut path
                    // and the chosen length, so the track can be edited again from the original.
                    BgmWrap bgmWrap = BgmWrap.create(bgm.bgm, bgm.originalPath, pickPath, bgm.originalDuration, currentSelectDuration);
                    // The fragment may already be detached when the cut finishes, so it closes
                    // only if still attached. The event is posted either way.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    EventBus.getDefault().post(new Events.SelectBgmEvent(bgmWrap));
                }

                @Override
                public void onFail(String msg) {
                    // On failure the dialog closes and the fragment stays open.
                    mProgressDialog.dismiss();
                }
            });
        }

    }

    private void startMusic() {
        // Seeking first makes every restart begin at the window start, even when the player is
        // already playing.
        player.seekTo(currentStartDuration);
        if (!player.isPlaying()) {
            player.start();
        }
        // Task 1001 is the polling loop that keeps playback inside the window; onHandleTask
        // handles it.
        startDelayTask(1001, 1);
    }

    @Override
    protected void onHandleTask(int id) {
        super.onHandleTask(id);
        if (id == 1001) {
            // Both branches schedule the task again, so polling continues until stopMusic cancels
            // it. When the position passes the window end, for example 18000 for start 3000 and
            // length 15000, playback jumps back to the start.
            if (player.getCurrentPosition() >= currentStartDuration + currentSelectDuration) {
                player.seekTo(currentStartDuration);
                startDelayTask(1001, 1);
            } else {
                startDelayTask(1001, 1);
            }
            // The range view's progress follows the player position on every poll.
            selectRangeView.setProgress(player.getCurrentPosition());
        }
    }

    private void stopMusic() {
        // Polling is cancelled before pausing, so a pending poll cannot seek the paused player.
        cancelDelayTask(1001);
        if (player.isPlaying()) {
            player.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if onPause paused it, so music the user stopped stays stopped.
        if (isRequestStop) {
            player.start();
            isRequestStop = false;
        }
    }

    /**
     * isRequestStop is set only by onPause and cleared by onResume.
     */
    boolean isRequestStop;

    @Override
    public void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            isRequestStop = true;
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    private void showOptionView() {
        // The dialog preselects the option equal to the current length, falling back to index 0.
        int selectIndex = 0;
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < selectDurationOptions.length; i++) {
            long duration = selectDurationOptions[i];
            if (duration == currentSelectDuration) {
                selectIndex = i;
            }
            String selectTime = (duration / 1000) + "秒";
            strings.add(selectTime);
        }
        new AgDialog.Builder(getContext())
                .title("设定音乐长度")
                .setSingleChoiseItems(strings, selectIndex, (dialog, which) -> {
                    // A new length resets the window to the start of the track and restarts
                    // playback there.
                    currentSelectDuration = selectDurationOptions[which];
                    selectRangeView.setDuration(bgm.originalDuration, currentSelectDuration);
                    durationOptionBtn.setText(strings.get(which));
                    currentStartDuration = 0;
                    startMusic();
                    dialog.dismiss();
                }).setItemTextColor(ResUtils.getColor(R.color.dialog_item_color))
                .setCancelable(true).show();
    }

}
