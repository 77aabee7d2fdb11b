package com.zhihu.media.videoedit.callback;

/** Stand-in for the video-edit SDK's export callbacks (the SDK is not served). */
public interface IZveCompileListener {
    void notifyCompileProgress(int percent);

    void notifyCompileElapsedTime(float seconds);

    void notifyCompileFinished();

    void notifyCompileFailed();
}
