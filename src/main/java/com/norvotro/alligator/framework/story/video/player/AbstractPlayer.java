package com.norvotro.alligator.framework.story.video.player;

import android.view.Surface;

import com.norvotro.alligator.framework.story.video.listener.PlayerEventListener;

import java.util.Map;

/**
 * A media player behind the app's video views. Its events go to the listener bound with
 * {@link #bindVideoView}, which may be bound before or after {@link #initPlayer()}.
 */
public abstract class AbstractPlayer {

    protected PlayerEventListener mPlayerEventListener;

    public abstract void initPlayer();

    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSurface(Surface surface);

    public abstract void setLooping(boolean isLooping);

    public abstract void setEnableMediaCodec(boolean isEnable);

    public abstract void setVolume(float left, float right);

    public void bindVideoView(PlayerEventListener playerEventListener) {
        this.mPlayerEventListener = playerEventListener;
    }
}
