package com.zhihu.media.videoedit.callback;

/** Stand-in for the video-edit SDK's engine callbacks (the SDK is not served); the app sets none. */
public interface IZveEditWrapperListener {
}
