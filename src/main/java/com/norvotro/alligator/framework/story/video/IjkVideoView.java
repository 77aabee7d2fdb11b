/*
 * Drives a newly made IjkPlayer through the states held in state: start() opens the url,
 * prepareAsync() leads to onPrepared, and then onInfo, onCompletion and onError move the state on
 * and feed the ViewController. Each open releases the previous player first. The TextureView's
 * SurfaceTexture and the player meet in bindSurface(), whichever of them comes second, and a pause
 * asked for while preparing is kept in pauseWhenPrepared and applied once prepared.
 */
package com.norvotro.alligator.framework.story.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.norvotro.alligator.framework.story.listener.MediaController;
import com.norvotro.alligator.framework.story.listener.ViewController;
import com.norvotro.alligator.framework.story.video.listener.PlayerEventListener;
import com.norvotro.alligator.framework.story.video.player.AbstractPlayer;
import com.norvotro.alligator.framework.story.video.player.IjkPlayer;

/**
 * Plays one video url on a {@link ResizeTextureView} with an {@link IjkPlayer} and reports its
 * states to the {@link ViewController}. The url outlives {@link #release()} and {@link #reset()},
 * so a later {@link #start()} opens it again.
 */
public class IjkVideoView extends FrameLayout implements MediaController, PlayerEventListener,
        TextureView.SurfaceTextureListener {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /** ijkplayer's info codes. */
    private static final int INFO_RENDERING_START = 3;
    private static final int INFO_BUFFERING_START = 701;
    private static final int INFO_BUFFERING_END = 702;
    private static final int INFO_ROTATION_CHANGED = 10001;
    private static final int INFO_SEEK_RENDERING_START = 10008;

    private final ResizeTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface videoSurface;
    private AbstractPlayer player;
    /**
     * Default config from the builder until setPlayConfig(); only its looping and media codec
     * settings are read, at each open.
     */
    private PlayerConfig playerConfig = new PlayerConfig.Builder().build();
    private ViewController viewController = ViewController.NONE;
    private String url;
    private int state = STATE_IDLE;
    /**
     * A pause asked for while preparing; onPrepared() starts the player and then pauses it.
     */
    private boolean pauseWhenPrepared;
    /**
     * Set by a seek past 0, so the next seek rendering start is taken as a jump and not as a
     * restart.
     */
    private boolean seekedAhead;
    /**
     * True from each open until its first rendering start, which the controller receives as
     * firstShow.
     */
    private boolean firstFrame;
    private boolean isMute;

    public IjkVideoView(Context context) {
        super(context);
        textureView = new ResizeTextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setPlayConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    @Override
    public void setViewController(ViewController viewController) {
        this.viewController = viewController == null ? ViewController.NONE : viewController;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        // Idle or failed opens anew, paused or preparing goes on, and completed plays again; a
        // playing view is left as is.
        if (state == STATE_IDLE || state == STATE_ERROR) {
            openVideo();
        } else if (state == STATE_PAUSED || state == STATE_PREPARING) {
            resume();
        } else if (state == STATE_COMPLETED) {
            replay();
        }
    }

    private void openVideo() {
        if (url == null) {
            return;
        }
        // Frees any earlier player before a new one takes its place.
        release();
        player = new IjkPlayer(getContext());
        player.bindVideoView(this);
        player.initPlayer();
        player.setLooping(playerConfig.isLooping);
        player.setEnableMediaCodec(playerConfig.enableMediaCodec);
        // Volume is set on each new player, so a mute chosen before the open holds.
        applyMute();
        // With no texture yet, onSurfaceTextureAvailable() binds it when the view gets one.
        if (surfaceTexture != null) {
            bindSurface(surfaceTexture);
        }
        state = STATE_PREPARING;
        firstFrame = true;
        viewController.showLoadingView();
        player.setDataSource(url, null);
        player.prepareAsync();
    }

    private void bindSurface(SurfaceTexture texture) {
        // The old Surface is freed before a new one wraps the texture, so each rebind keeps just
        // one Surface.
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = new Surface(texture);
        player.setSurface(videoSurface);
    }

    @Override
    public void pause() {
        // While preparing, only the wish is recorded; onPrepared() acts on it.
        if (state == STATE_PREPARING) {
            pauseWhenPrepared = true;
        } else if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            viewController.pauseProgress();
            viewController.showPauseView();
        }
    }

    @Override
    public void resume() {
        // Cleared first, so a resume during preparing cancels an earlier pause.
        pauseWhenPrepared = false;
        if (state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
            viewController.showNormalView(false);
            viewController.startProgress();
        }
    }

    @Override
    public void replay() {
        // Without a prepared player there is nothing to rewind, so it opens the url or goes on
        // through start().
        if (player == null || state == STATE_IDLE || state == STATE_ERROR || state == STATE_PREPARING) {
            start();
            return;
        }
        player.seekTo(0);
        player.start();
        state = STATE_PLAYING;
        viewController.showRePlay();
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
        // release() also returns the state to idle, so the next start() opens the url anew.
        release();
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
        pauseWhenPrepared = false;
        seekedAhead = false;
    }

    /**
     * Releases the player and forgets the last video's size.
     */
    public void reset() {
        release();
        textureView.setVideoSize(0, 0);
    }

    @Override
    public void seekTo(long progress) {
        if (player != null && state != STATE_IDLE && state != STATE_PREPARING) {
            // Only a seek past 0 counts as a jump; seekTo(0) will show as a replay.
            seekedAhead = progress > 0;
            player.seekTo(progress);
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 until prepared, as MediaController allows for an unknown length.
        return player != null && state != STATE_IDLE && state != STATE_PREPARING ? player.getDuration() : 0;
    }

    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        applyMute();
    }

    private void applyMute() {
        if (player != null) {
            float volume = isMute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    @Override
    public Bitmap doScreenShot() {
        return textureView.getBitmap();
    }

    public int getVideoWidth() {
        return textureView.getVideoWidth();
    }

    public int getVideoHeight() {
        return textureView.getVideoHeight();
    }

    @Override
    public void onPrepared() {
        // A release() during preparing cleared the player, so this callback changes nothing.
        if (player == null) {
            return;
        }
        player.start();
        state = STATE_PLAYING;
        // The length is known only once prepared, so the progress is sized here.
        viewController.initProgress(player.getDuration());
        // The deferred pause runs after start(), through the normal PLAYING branch of pause().
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            pause();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            case INFO_RENDERING_START:
                viewController.hideLoadingView();
                // firstShow is true for the first rendering after an open and false for later
                // ones.
                viewController.showNormalView(firstFrame);
                firstFrame = false;
                viewController.startProgress();
                break;
            case INFO_BUFFERING_START:
                viewController.showLoadingView();
                viewController.pauseProgress();
                break;
            case INFO_BUFFERING_END:
                viewController.hideLoadingView();
                // A pause during buffering keeps the progress stopped.
                if (state == STATE_PLAYING) {
                    viewController.startProgress();
                }
                break;
            case INFO_ROTATION_CHANGED:
                // The extra is passed as degrees to View.setRotation.
                textureView.setRotation(extra);
                break;
            case INFO_SEEK_RENDERING_START:
                // A seek into the middle is no restart; a loop or a seek to the start is.
                if (seekedAhead) {
                    seekedAhead = false;
                    viewController.hideLoadingView();
                } else {
                    viewController.showRePlay();
                }
                break;
        }
    }

    @Override
    public void onCompletion() {
        state = STATE_COMPLETED;
        viewController.pauseProgress();
        viewController.showCompletedView();
    }

    @Override
    public void onError() {
        state = STATE_ERROR;
        viewController.hideLoadingView();
        viewController.showErrorView();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The texture view keeps this size; reset() sets it back to 0 x 0.
        textureView.setVideoSize(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (player != null) {
            bindSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Dropped along with the Surface so no player renders into a texture that is gone.
        surfaceTexture = null;
        if (player != null) {
            player.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView free the SurfaceTexture itself; a later one comes
        // through onSurfaceTextureAvailable().
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
