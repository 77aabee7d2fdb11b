package com.zhihu.media.videoedit.camera;

import com.zhihu.media.videoedit.internal.ZveObject;

/** Stand-in for the video-edit SDK's capture session (the SDK is not served); the app opens none. */
public class ZveCaptureSession extends ZveObject {
}
