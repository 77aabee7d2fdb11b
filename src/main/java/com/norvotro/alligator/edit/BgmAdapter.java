package com.norvotro.alligator.edit;

import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.ResUtils;
import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;
import com.zhihu.media.videoedit.callback.IZvePlaybackListener;

/**
 * Applies the chosen background music to editor playback and mirrors it on the add-music button
 * and the mute control. setZveTimeLine picks the mode. With a video timeline wrap, the music goes
 * on an extra type-1 track, repeated to cover the video, and the original audio is silenced. With
 * null, a separate audio-only timeline is built and looped on EOF. Until setZveTimeLine runs,
 * checkBgm does nothing, and setZveTimeLine does not reapply music chosen earlier.
 */
class BgmAdapter implements IZvePlaybackListener {

    @BindView(R.id.bottom_add_bgm)
    TextView bottom_add_bgm;

    @BindView(R.id.btn_video_mute_parent)
    View btnVideoMuteParent;

    /**
     * Current music choice. Null means no music, and hasBgm depends only on this field.
     */
    BgmWrap wrap;
    /**
     * alreadyInitTimeLine becomes true once setZveTimeLine runs. noTimeline marks the music-only
     * mode.
     */
    private boolean alreadyInitTimeLine;
    private boolean noTimeline;

    /**
     * Audio-only timeline created and destroyed by this class, used only in music-only mode.
     */
    private ZveTimeline zveTimeLine;
    private ZveTimeLineWrap timeLineWrap;
    /**
     * Index of the music track. -1 means no such track exists.
     */
    private int bgmTrackIndex = -1;

    /**
     * The user's mute choice, reapplied by onResumeMute.
     */
    private boolean isMute;

    BgmAdapter(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * The mute control is shown only for a video with no music, and it is hidden as soon as music
     * is chosen.
     */
    void setBgm(BgmWrap wrap, EditDraftModel draftModel) {
        this.wrap = wrap;
        checkBgm();
        if (wrap == null) {
            if (!draftModel.isVideo())
                btnVideoMuteParent.setVisibility(View.GONE);
            else
                btnVideoMuteParent.setVisibility(View.VISIBLE);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bottom_add_bgm, null, ResUtils.getDrawable(R.drawable.ic_add_bgm), null, null);
        } else {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bottom_add_bgm, null, ResUtils.getDrawable(R.drawable.ic_added_bgm), null, null);
            btnVideoMuteParent.setVisibility(View.GONE);
        }
    }

    private void checkBgm() {
        if (!alreadyInitTimeLine)
            return;

        //仅选择了bgm
        if (noTimeline) {
            if (wrap == null) {
                //删除了bgm
                if (zveTimeLine != null) {
                    // The engine is stopped before the timeline it may be playing is destroyed.
                    ZveEditWrapper.getInstance().stopEngine();
                    zveTimeLine.destroy();
                    zveTimeLine = null;
                }
                bgmTrackIndex = -1;
            } else {
                if (zveTimeLine == null) {
                    //首次添加
                    zveTimeLine = ZveTimeline.createAudioTimeline(wrap.pickPath, 0L, -1L);
                } else {
                    //替换更新
                    zveTimeLine.getMainTrack().clear();
                    zveTimeLine.getMainTrack().appendClip(wrap.pickPath);
                }
                // The index is recorded so that _mute can find this track.
                bgmTrackIndex = zveTimeLine.getMainTrack().getTrackIndex();
                ZveEditWrapper.getInstance().playback(zveTimeLine,
                        0, zveTimeLine.getDuration(),
                        0);
                // Registering here makes notifyPlaybackEOF restart the audio-only timeline, so the
                // music loops.
                ZveEditWrapper.getInstance().setPlaybackListener(this);
            }
        } else {
            if (wrap == null) {
                //删除
                if (bgmTrackIndex > -1) {
                    // Removes the type-1 track at the stored index, the same type used by
                    // appendTrack below.
                    timeLineWrap.timeline.removeTrack(1, bgmTrackIndex);
                }
                bgmTrackIndex = -1;
                //删除后需要把原视频的声音开启
                timeLineWrap.audioTrack.setVolume(100);
                //移除后需要重新播放
                ZveEditWrapper.getInstance().playback(timeLineWrap.timeline,
                        0, timeLineWrap.timeline.getDuration(),
                        0);
            } else {
                ZveTrack audioTrack = null;
                //存在bgm
                if (bgmTrackIndex == -1) {
                    //首次添加
                    audioTrack = timeLineWrap.timeline.appendTrack(1);
                    bgmTrackIndex = audioTrack.getTrackIndex();
                } else {
                    //更新音频
                    audioTrack = timeLineWrap.timeline.getTrack(1, bgmTrackIndex);
                    audioTrack.clear();
                }
                //音频小于视频
                if (wrap.duration < timeLineWrap.timeline.getDuration()) {
                    // Example: a 10000 video with 3000 music gives count 3, plus 1 for the
                    // remainder, so 4 clips. Their last arguments are 10000, 7000, 4000 and 1000,
                    // the time still left. This branch always yields at least 2 clips, so the
                    // first and last flags land on different clips.
                    int count = (int) (timeLineWrap.timeline.getDuration() / wrap.duration);
                    if (timeLineWrap.timeline.getDuration() % wrap.duration > 0)
                        count++;
                    long duration = timeLineWrap.timeline.getDuration();
                    boolean headFinished = false;
                    while (count-- > 0) {
                        ZveClip clip = audioTrack.appendClip(wrap.pickPath, 0, duration);
                        if (!headFinished) {
                            // head transition flag
                            clip.setExtraCapacity(16, true);
                            headFinished = true;
                        }
                        if (count == 0) {
                            // tail transition flag
                            clip.setExtraCapacity(32, true);
                        }
                        duration -= wrap.duration;
                    }
                } else {
                    // Music at least as long as the video needs one clip, which carries both
                    // flags.
                    ZveClip clip = audioTrack.appendClip(wrap.pickPath, 0, timeLineWrap.timeline.getDuration());
                    clip.setExtraCapacity(16, true);
                    clip.setExtraCapacity(32, true);
                }
                //原来音轨必须为0
                timeLineWrap.audioTrack.setVolume(0);
                // The new or refreshed music track plays at full volume.
                audioTrack.setVolume(100);
                ZveEditWrapper.getInstance().playback(timeLineWrap.timeline,
                        0, timeLineWrap.timeline.getDuration(),
                        0);
            }
        }
    }

    void mute(boolean isMute) {
        this.isMute = isMute;
        _mute(isMute);
    }

    private void _mute(boolean isMute) {
        // Uses the video timeline whenever one is set, otherwise the audio-only one.
        ZveTimeline timeline = zveTimeLine != null ? zveTimeLine : null;
        if (timeLineWrap != null) timeline = timeLineWrap.timeline;

        // With music, mute acts on the music track. Without music, it acts on the video's original
        // audio track.
        if (hasBgm()) {
            if (timeline != null) {
                ZveTrack zveTrack = timeline.getTrack(1, bgmTrackIndex);
                if (zveTrack != null) {
                    zveTrack.setVolume(isMute ? 0 : 100);
                }
            }
        } else {
            if (timeLineWrap != null) {
                timeLineWrap.audioTrack.setVolume(isMute ? 0 : 100);
            }
        }
    }

    boolean hasBgm() {
        return wrap != null;
    }

    boolean isMute() {
        // Reports mute only when no music is set, matching the mute control, which is hidden while
        // music exists.
        return !hasBgm() && isMute;
    }

    public void onPause() {
        ZveEditWrapper.getInstance().stopEngine();
    }

    /**
     * Resumes from the timeline's current position rather than the start.
     */
    public void onResume() {
        ZveTimeline timeline;
        timeline = zveTimeLine != null ? zveTimeLine : null;
        if (timeLineWrap != null) timeline = timeLineWrap.timeline;
        if (timeline != null)
            ZveEditWrapper.getInstance().playback(timeline,
                    timeline.getCurrentPosition(),
                    timeline.getDuration(),
                    0);
    }

    void onResumeMute() {
        _mute(isMute);
    }

    /**
     * Silences the audio without touching isMute, so onResumeMute can restore the user's choice.
     */
    void onPauseMute() {
        _mute(true);
    }

    void setZveTimeLine(ZveTimeLineWrap timeLineWrap) {
        this.timeLineWrap = timeLineWrap;
        this.noTimeline = timeLineWrap == null;
        this.alreadyInitTimeLine = true;
    }

    @Override
    public void notifyPlaybackEOF() {
        //循环播放
        if (zveTimeLine != null) {
            ZveEditWrapper.getInstance().playback(zveTimeLine,
                    0, zveTimeLine.getDuration(),
                    0);
        }
    }

    @Override
    public void notifyPlaybackStopped() {

    }

    @Override
    public void notifyStreamTimeChanged(long l, int i) {

    }
}
