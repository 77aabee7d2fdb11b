// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer (not served; the real one
// drives a native decoder). It decodes nothing: it keeps the player's states (idle, prepared,
// playing, paused), reports prepared and rendering start on the looper that created it (the main
// looper when that thread has none), starts on prepared unless the "start-on-prepared" option is
// 0, and counts the position on the clock while it plays. A local file that is missing is an
// error. Duration and video size stay 0, so it never completes on its own.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler;
    private final Map<String, Long> playerOptions = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long playingSince;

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

    /**
     * Nothing is decoded, so nothing is drawn on the surface.
     */
    public void setSurface(Surface surface) {
    }

    public void setAudioStreamType(int streamType) {
    }

    /**
     * Nothing ever completes, so there is nothing to loop.
     */
    public void setLooping(boolean looping) {
    }

    /**
     * No sound is made, so the volume changes nothing.
     */
    public void setVolume(float left, float right) {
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
            if (isMissingFile(source)) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            prepared = true;
            Long startOnPrepared = playerOptions.get("start-on-prepared");
            if (startOnPrepared == null || startOnPrepared != 0) {
                start();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    private static boolean isMissingFile(String source) {
        String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source;
        return path != null && path.startsWith("/") && !new File(path).exists();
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
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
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

    public void reset() {
        stop();
        dataSource = null;
        positionMs = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * Nothing completes (the duration is unknown), so this listener is never called.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Nothing is decoded, so the video size never becomes known and this is never called.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }
}
