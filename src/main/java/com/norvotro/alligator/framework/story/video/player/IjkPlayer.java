/*
 * Adapts IjkMediaPlayer to AbstractPlayer. initPlayer creates the player, applies the stored
 * looping and MediaCodec choices, and registers listeners that forward each event to
 * mPlayerEventListener. The listener is checked for null when each event fires, so it may be bound
 * at any time. Looping and MediaCodec are kept in fields, so they can be set before initPlayer and
 * are applied again after reset. Most other calls pass straight through to the player.
 */
package com.norvotro.alligator.framework.story.video.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * {@link AbstractPlayer} on ijkplayer. Its events reach the bound listener on the thread that
 * called {@link #initPlayer()}; a failed setDataSource is reported as an error.
 */
public class IjkPlayer extends AbstractPlayer {

    private IjkMediaPlayer mMediaPlayer;
    /**
     * Kept here so choices made before initPlayer, or wiped by a reset, can be applied again by
     * applyOptions.
     */
    private boolean isLooping;
    private boolean isEnableMediaCodec;

    /**
     * The player needs no context of its own; the argument keeps the players interchangeable.
     */
    public IjkPlayer(Context context) {
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        applyOptions();
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
            // Returning true reports the error as handled, so the player does not go on to signal
            // completion for it.
            return true;
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onInfo(what, extra);
            }
            return true;
        });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            // A size of 0 in either direction is dropped, so the listener only hears of a known
            // size.
            if (mPlayerEventListener != null && width != 0 && height != 0) {
                mPlayerEventListener.onVideoSizeChanged(width, height);
            }
        });
    }

    /**
     * Looping and MediaCodec are player options, set again after each reset.
     */
    private void applyOptions() {
        mMediaPlayer.setLooping(isLooping);
        // ijkplayer takes these options as numbers: 1 turns them on, 0 turns them off.
        long codec = isEnableMediaCodec ? 1 : 0;
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", codec);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", codec);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            mMediaPlayer.setDataSource(path, headers);
        } catch (IOException | RuntimeException e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // Only IllegalStateException, thrown when the player is not in a state to prepare, is
            // turned into onError; other exceptions reach the caller.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void start() {
        // This call and the other pass-through calls, apart from setLooping and
        // setEnableMediaCodec, use mMediaPlayer without a check, so initPlayer must run first.
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        // Without this, the next source would play without the stored looping and codec choices.
        applyOptions();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaPlayer.seekTo(time);
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
        // Before initPlayer, only the field is set, and initPlayer applies it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public void setEnableMediaCodec(boolean isEnable) {
        isEnableMediaCodec = isEnable;
        if (mMediaPlayer != null) {
            applyOptions();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }
}
