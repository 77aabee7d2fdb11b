// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer (not served; the real one
// drives a native decoder). It decodes nothing: it keeps the player's states (idle, prepared,
// playing, paused), reports prepared and rendering start on the looper that created it (the main
// looper when that thread has none), starts on prepared unless the "start-on-prepared" option is
// 0, and counts the position on the clock while it plays. Duration and video size stay 0, so it
// never completes on its own.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler;
    private final Map<String, Long> playerOptions = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private boolean looping;
    private float volume = 1f;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("prepareAsync called without a data source");
        }
        final String source = dataSource;
        handler.post(() -> {
            if (!source.equals(dataSource)) {
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            Long startOnPrepared = playerOptions.get("start-on-prepared");
            if (!playing && (startOnPrepared == null || startOnPrepared != 0)) {
                start();
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        final String source = dataSource;
        handler.post(() -> {
            if (playing && source.equals(dataSource) && onInfoListener != null) {
                onInfoListener.onInfo(this, surface != null ? MEDIA_INFO_VIDEO_RENDERING_START
                        : MEDIA_INFO_AUDIO_RENDERING_START, 0);
            }
        });
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long msec) {
        positionMs = Math.max(0, msec);
        playingSince = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void reset() {
        stop();
        dataSource = null;
        positionMs = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onVideoSizeChangedListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
