/*
 * Runs one shared video player on its own background thread, so timeline views can start, pause,
 * resume and reset playback without blocking the caller. Each call posts a message to a Handler
 * bound to that thread, and handleMessage forwards it to the inner VideoPlayer. That VideoPlayer
 * is only created once the init message queued by the constructor is handled. VideoPlayer wraps an
 * IjkPlayer, tracks a play state, and pushes view updates such as showing the video, the loading
 * indicator and the screen-on flag through Platform's executor. A delayed progress message shows
 * the loading indicator only when preparing or buffering lasts about 300 ms.
 */
package com.norvotro.alligator.newfeed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.norvotro.alligator.framework.story.video.listener.PlayerEventListener;
import com.norvotro.alligator.framework.story.video.player.IjkPlayer;
import com.norvotro.alligator.view.feed.TimeLinePlayerView;
import com.norvotro.alligator.view.story.loader.Platform;
import com.norvotro.resdownload.AgDownloadManager;

public class TimeLineVideoPlayer implements Handler.Callback {

    /**
     * Message codes handled by handleMessage; the values only need to be distinct.
     */
    private static final int HANDLER_INIT = 0x0;
    private static final int HANDLER_PLAY = 0x1;
    private static final int HANDLER_RESET = 0x2;
    private static final int HANDLER_PAUSE = 0x3;
    private static final int HANDLER_RESUME = 0x4;
    private static final int SHOW_PROGRESS = 0x5;

    /**
     * All player work runs on this thread's looper, so VideoPlayer is driven from one thread,
     * apart from getCurrentProgress.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("timeline_video_play_dispatch");
    private final Handler mHandler;
    private VideoPlayer videoPlayer;

    /**
     * The player is built on the handler thread rather than here. Messages run in order, so a play
     * call queued right after construction still finds the player ready.
     */
    TimeLineVideoPlayer(Context context) {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        Message message = Message.obtain();
        message.what = HANDLER_INIT;
        message.obj = context;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns true for every code, including unknown ones, so the Handler does no further
        // handling.
        switch (message.what) {
            case HANDLER_INIT:
                videoPlayer = new VideoPlayer((Context) message.obj);
                break;
            case HANDLER_PLAY:
                if (videoPlayer != null) {
                    videoPlayer.play(((TimeLinePlayerView) message.obj));
                }
                break;
            case HANDLER_RESET:
                if (videoPlayer != null) {
                    videoPlayer.reset();
                }
                break;
            case HANDLER_PAUSE:
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                break;
            case HANDLER_RESUME:
                if (videoPlayer != null) {
                    videoPlayer.resume();
                }
                break;
            // Sent with a delay from changePlayState; VideoPlayer.showProgress checks the state
            // again, so a delay that outlives the loading phase shows nothing.
            case SHOW_PROGRESS:
                if (videoPlayer != null) {
                    videoPlayer.showProgress();
                }
                break;
        }
        return true;
    }

    /**
     * The view travels in message.obj. A later play call supersedes an earlier one, because
     * VideoPlayer.play resets first.
     */
    void play(TimeLinePlayerView playerView) {
        Message message = Message.obtain();
        message.what = HANDLER_PLAY;
        message.obj = playerView;
        mHandler.sendMessage(message);
    }

    void reset() {
        // Dropping pending progress messages first keeps a loading indicator for the previous
        // video from appearing after the reset.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(HANDLER_RESET);
    }

    void pause() {
        mHandler.sendEmptyMessage(HANDLER_PAUSE);
    }

    void resume() {
        mHandler.sendEmptyMessage(HANDLER_RESUME);
    }

    /**
     * Releases the player on the handler thread, which then ends once the messages before the
     * release are handled.
     */
    void release() {
        mHandler.post(() -> {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        });
        // quitSafely lets messages already queued run before the looper stops, including the
        // release runnable posted just before; anything sent after this is not handled.
        mHandlerThread.quitSafely();
    }

    /**
     * Read on the caller's thread, not the handler thread; returns 0 until the init message has
     * created the player.
     */
    long getCurrentProgress() {
        return videoPlayer != null ? videoPlayer.getCurrentProgress() : 0;
    }

    /**
     * Owns the IjkPlayer and the current view. Its commands arrive through handleMessage, while
     * the PlayerEventListener callbacks come from the IjkPlayer it is bound to.
     */
    class VideoPlayer implements PlayerEventListener {
        public static final int STATE_ERROR = -1;
        public static final int STATE_IDLE = 0;
        public static final int STATE_PREPARING = 1;
        public static final int STATE_PREPARED = 2;
        public static final int STATE_PLAYING = 3;
        public static final int STATE_PAUSED = 4;
        public static final int STATE_PLAYBACK_COMPLETED = 5;
        public static final int STATE_BUFFERING = 6;
        public static final int STATE_BUFFERED = 7;
        public static final int STATE_REPLAY = 8;

        private final IjkPlayer mMediaPlayer;

        /**
         * Written by changePlayState and reset; isInPlaybackState and showProgress read it to
         * decide which actions are allowed.
         */
        private int mCurrentPlayState = STATE_IDLE;

        private TimeLinePlayerView mPlayerView;
        /**
         * needPause remembers a pause requested before the clip is prepared, so onPrepared can
         * apply it; resume clears it.
         */
        private boolean needPause;
        private boolean isMute;
        /**
         * Wraps the view's surface for the player and is kept so it can be released when the next
         * view replaces it.
         */
        private Surface mSurface;

        /**
         * Media codec decoding and looping are set once here and carry over to every clip played
         * later.
         */
        VideoPlayer(Context context) {
            mMediaPlayer = new IjkPlayer(context);
            mMediaPlayer.bindVideoView(this);
            mMediaPlayer.initPlayer();
            mMediaPlayer.setEnableMediaCodec(true);
            mMediaPlayer.setLooping(true);
        }

        void play(TimeLinePlayerView playerView) {
            // Resetting first drops the old view and state, so callbacks for the previous clip no
            // longer reach any view.
            reset();
            mPlayerView = playerView;
            // The new surface is given to the player before the old one is released, so the player
            // never holds a released surface.
            Surface oldSurface = mSurface;
            mSurface = new Surface(mPlayerView.getSurface());
            mMediaPlayer.setSurface(mSurface);
            if (oldSurface != null) {
                oldSurface.release();
            }
            String url = playerView.getUrl();
            // The proxy resolves the URL to a playable path asynchronously. The callback prepares
            // only if the current view still has the same URL, so a result arriving after another
            // play or a reset is ignored. The error callback does nothing.
            AgDownloadManager.proxy(url, path -> {
                if (mPlayerView != null && url.equals(mPlayerView.getUrl())) {
                    mMediaPlayer.setDataSource(path, null);
                    mMediaPlayer.prepareAsync();
                    changePlayState(STATE_PREPARING);
                }
            }, (integer, status, s) -> {
            });
        }

        /**
         * The state is stored even with no view, but view updates are skipped then. Playing
         * cancels a pending progress message and shows the video. Preparing or buffering schedules
         * showProgress after 300 ms, and that method checks the state again when it runs.
         */
        private void changePlayState(int state) {
            mCurrentPlayState = state;
            if (mPlayerView == null) {
                return;
            }
            switch (mCurrentPlayState) {
                case VideoPlayer.STATE_PLAYING:
                    mHandler.removeMessages(SHOW_PROGRESS);
                    Platform.get().execute(() -> {
                        if (mPlayerView != null) {
                            mPlayerView.showVideoView();
                        }
                    });
                    break;
                case VideoPlayer.STATE_BUFFERING:
                case VideoPlayer.STATE_PREPARING:
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 300);
                    break;
            }
        }

        /**
         * Starts the player only from a playback state; the screen-on flag is cleared in either
         * case.
         */
        public void start() {
            if (isInPlaybackState()) {
                startInPlaybackState();
            }
            Platform.get().execute(() -> {
                if (mMediaPlayer != null) {
                    mPlayerView.setKeepScreenOn(false);
                }
            });
        }

        /**
         * Skips the state check, so callers must already know the player is prepared.
         */
        void startInPlaybackState() {
            mMediaPlayer.start();
            changePlayState(STATE_PLAYING);
        }

        public void stop() {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();

                changePlayState(STATE_IDLE);

                Platform.get().execute(() -> {
                    if (mPlayerView != null) {
                        mPlayerView.setKeepScreenOn(false);
                    }
                });
            }
        }

        /**
         * Clearing needPause first means a resume before preparation cancels a pending pause.
         * Playback restarts only if the state allows it and the player is not already running.
         */
        void resume() {
            needPause = false;
            if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                changePlayState(STATE_PLAYING);

                Platform.get().execute(() -> {
                    if (mPlayerView != null) {
                        mPlayerView.setKeepScreenOn(true);
                    }
                });
            }
        }

        /**
         * needPause is set even when nothing is playing, so onPrepared pauses a clip that finishes
         * preparing later.
         */
        void pause() {
            needPause = true;
            if (this.isPlaying()) {
                mMediaPlayer.pause();
                changePlayState(STATE_PAUSED);

                Platform.get().execute(() -> {
                    if (mPlayerView != null) {
                        mPlayerView.setKeepScreenOn(false);
                    }
                });
            }
        }

        /**
         * The stored state returns to idle, so isInPlaybackState is false afterwards.
         */
        public void release() {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                changePlayState(STATE_IDLE);

                Platform.get().execute(() -> {
                    if (mPlayerView != null) {
                        mPlayerView.setKeepScreenOn(false);
                    }
                });
            }
        }

        public void reset() {
            // The player view is dropped and mCurrentPlayState returns to idle.
            mMediaPlayer.reset();
            mPlayerView = null;
            mCurrentPlayState = STATE_IDLE;
        }

        @Override
        public void onError() {
            changePlayState(STATE_ERROR);
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onInfo(int what, int extra) {
            // media player info codes
            switch (what) {
                case 701:
                    changePlayState(STATE_BUFFERING);
                    break;
                case 702:
                    changePlayState(STATE_BUFFERED);
                    break;
                case 3:
                    changePlayState(STATE_PLAYING);
                    break;
                // For this code the extra value is passed straight to the view as its rotation.
                case 10001:
                    Platform.get().execute(() -> {
                        if (mPlayerView != null) {
                            mPlayerView.setRotation(extra);
                        }
                    });
                    break;
                case 10008:
                    changePlayState(STATE_REPLAY);
                    break;
            }
        }

        /**
         * Applies a pause requested while preparing, through pause, which only acts when isPlaying
         * is true.
         */
        @Override
        public void onPrepared() {
            changePlayState(STATE_PREPARED);
            if (needPause) {
                pause();
            }
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height) {
            Platform.get().execute(() -> {
                if (mPlayerView != null) {
                    mPlayerView.setVideoSize(width, height);
                }
            });
        }

        /**
         * States whether the player is in a playback state or not.
         */
        boolean isInPlaybackState() {
            // Example: in STATE_PAUSED or STATE_BUFFERING this is true, while idle, preparing,
            // error or completed gives false.
            return mMediaPlayer != null &&
                    mCurrentPlayState != STATE_ERROR &&
                    mCurrentPlayState != STATE_IDLE &&
                    mCurrentPlayState != STATE_PREPARING &&
                    mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
        }

        /**
         * Needs both the stored state and the player's own flag, so a player running while the
         * state is idle still counts as not playing.
         */
        boolean isPlaying() {
            return isInPlaybackState() && mMediaPlayer.isPlaying();
        }

        long getCurrentProgress() {
            return mMediaPlayer.getCurrentPosition();
        }

        /**
         * Runs from the delayed message; the state check drops it when playback began within those
         * 300 ms.
         */
        public void showProgress() {
            if (mCurrentPlayState == STATE_BUFFERING || mCurrentPlayState == STATE_PREPARING) {
                Platform.get().execute(() -> {
                    if (mPlayerView != null) {
                        mPlayerView.showProgress();
                    }
                });
            }
        }
    }

}
