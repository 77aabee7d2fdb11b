package com.zhihu.media.videoedit.callback;

/** Stand-in for the video-edit SDK's playback callbacks (the SDK is not served). */
public interface IZvePlaybackListener {
    void notifyPlaybackEOF();

    void notifyPlaybackStopped();

    void notifyStreamTimeChanged(long time, int status);
}
