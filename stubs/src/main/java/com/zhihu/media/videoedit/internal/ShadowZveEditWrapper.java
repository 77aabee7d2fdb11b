package com.zhihu.media.videoedit.internal;

import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.callback.IZveCompileListener;
import com.zhihu.media.videoedit.callback.IZvePlaybackListener;
import com.zhihu.media.videoedit.define.ZveDef;
import com.zhihu.media.videoedit.media.ZveAVFileInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): the playback, export,
 * display-window and file-info calls that {@link ZveEditWrapper} declares native. The rest (camera
 * capture, thumbnails) does nothing.
 */
@Implements(ZveEditWrapper.class)
public class ShadowZveEditWrapper {

    @Implementation
    protected static void nativeSetPlaybackListener(IZvePlaybackListener listener) {
        ZveEngine.setPlaybackListener(listener);
    }

    @Implementation
    protected static void nativeSetCompileListener(IZveCompileListener listener) {
        ZveEngine.setCompileListener(listener);
    }

    @Implementation
    protected int nativeEngineState() {
        return ZveEngine.state();
    }

    @Implementation
    protected boolean nativeIsEngineStopped() {
        return ZveEngine.state() == ZveEngine.STATE_STOPPED;
    }

    @Implementation
    protected void nativeStopEngine() {
        ZveEngine.stopEngine();
    }

    @Implementation
    protected boolean nativePlayback(long timeline, long startPos, long endPos, int flags) {
        return ZveEngine.playback(timeline, startPos, endPos);
    }

    @Implementation
    protected boolean nativeSeek(long timeline, long seekPos, int flags) {
        return ZveEngine.seek(timeline, seekPos);
    }

    @Implementation
    protected boolean nativeCompile(long timeline, String fileName, long trimIn, long trimOut,
                                    int videoParam, int audioParam) {
        return ZveEngine.compile(timeline, fileName);
    }

    @Implementation
    protected boolean nativeCompileForConfiguration(long timeline, String fileName, long startPos, long endPos,
                                                    ZveDef.VideoConfiguration videoConfig,
                                                    ZveDef.AudioConfiguration audioConfig, int configType) {
        return ZveEngine.compile(timeline, fileName);
    }

    @Implementation
    protected boolean nativeCreateInstance(int dispWndSupport4K) {
        return true;
    }

    @Implementation
    protected void nativeRelease() {
        ZveEngine.stopEngine();
    }

    @Implementation
    protected boolean nativeAttachVideoDisplayWindow(long surface) {
        return surface != 0;
    }

    @Implementation
    protected boolean nativeDetachVideoDisplayWindow(long surface) {
        return true;
    }

    @Implementation
    protected static boolean nativeGetAVFileInfoFromFile(String filePath, ZveAVFileInfo info) {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        ZveAVFileInfo read = ZveEngine.mediaInfo(filePath);
        info.width = read.width;
        info.height = read.height;
        info.rotate = read.rotate;
        info.duration = read.duration;
        return true;
    }
}
