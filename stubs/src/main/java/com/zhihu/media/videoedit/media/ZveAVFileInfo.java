package com.zhihu.media.videoedit.media;

/**
 * Stand-in for the video-edit SDK's media file facts (the SDK is not served), filled by the engine
 * stand-in: size in pixels, rotation in degrees, duration in ms.
 */
public class ZveAVFileInfo {
    public int width;
    public int height;
    public int rotate;
    public long duration;
}
