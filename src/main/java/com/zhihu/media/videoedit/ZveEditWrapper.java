/*
 * Java front end for a native audio/video editing engine: one process-wide instance forwards
 * playback, seeking, compiling, camera capture, thumbnail and media-info requests to native
 * methods. Each engine-facing method first calls isInitialize, which needs both
 * ZveEditer.isLoaded() and a non-null singleton, and returns a neutral value (false, null, "", 0,
 * -1 or STOPPED) when either is missing. Timelines and display surfaces reach native code only as
 * their long internal handles, after null and validity checks. ZveEditer.start must succeed and
 * createInstance must run before any call reaches native code, and release clears the singleton
 * again. Each instance also keeps a string-keyed attachment map that is plain Java state and never
 * passed to native code.
 */
package com.zhihu.media.videoedit;

import android.graphics.RectF;

import com.zhihu.media.videoedit.callback.IZveCaptureListener;
import com.zhihu.media.videoedit.callback.IZveCompileListener;
import com.zhihu.media.videoedit.callback.IZveEditWrapperListener;
import com.zhihu.media.videoedit.callback.IZvePlaybackListener;
import com.zhihu.media.videoedit.camera.ZveCaptureSession;
import com.zhihu.media.videoedit.define.ZveDef;
import com.zhihu.media.videoedit.media.ZveAVFileInfo;

import java.util.HashMap;

/**
 * 音视频编辑器操作对象，提供播放，合成等功能的调用
 */

@SuppressWarnings("JniMissingFunction")
public class ZveEditWrapper {

    /**
     * Singleton slot, written only by createInstance and release; while it is null, isInitialize
     * is false and every engine call short-circuits.
     */
    private static ZveEditWrapper g_editInstance = null;

    private ZveEditWrapper() {

    }

    /**
     * Returns null until the native library reports loaded, and even then returns null if
     * createInstance has not filled the slot.
     */
    public static ZveEditWrapper getInstance() {
        if (!ZveEditer.isLoaded()) {
            return null;
        }
        return g_editInstance;
    }

    /**
     * The four listener setters forward to static native methods, so the registration is held on
     * the native side rather than in this Java object; before initialisation they do nothing.
     */
    public void setEditWrapperListener(IZveEditWrapperListener listener) {
        if (!isInitialize()) {
            return;
        }
        nativeSetEditWrapperListener(listener);
    }

    public void setPlaybackListener(IZvePlaybackListener listener) {
        if (!isInitialize()) {
            return;
        }
        nativeSetPlaybackListener(listener);
    }

    public void setCompileListener(IZveCompileListener listener) {
        if (!isInitialize()) {
            return;
        }
        nativeSetCompileListener(listener);
    }

    public void setCaptureListener(IZveCaptureListener listener) {
        if (!isInitialize()) {
            return;
        }
        nativeSetCaptureListener(listener);
    }

    /**
     * String names for the engine state; getEngineState maps the native codes 1, 2 and 3 to the
     * first three and anything else to STOPPED.
     */
    public static final String EngineState_Playback  = "PLAYBACK"; ///! 回放中
    public static final String EngineState_Seeking   = "SEEKING";  ///! Seek中
    public static final String EngineState_Compile   = "COMPILE";   ///! 编译中
    public static final String EngineState_Stopped   = "STOPPED";   ///! 已停止
    /**
     * Any unknown native code falls back to STOPPED, as does an uninitialised engine; for example
     * a native result of 0 or 7 both yield "STOPPED".
     */
    public String getEngineState() {
        if (!isInitialize()) {
            return EngineState_Stopped;
        }
        int state = nativeEngineState();
        switch(state) {
            case 1: return EngineState_Playback;
            case 2: return EngineState_Seeking;
            case 3: return EngineState_Compile;
            default:
                break;
        }
        return EngineState_Stopped;
    }

    /**
     * Reports true when uninitialised, matching getEngineState, so callers that wait for a stop
     * never block on a missing engine.
     */
    public boolean isEngineStopped() {
        if (!isInitialize()) {
            return true;
        }
        return nativeIsEngineStopped();
    }

    public void stopEngine() {
        if (!isInitialize()) {
            return;
        }
        nativeStopEngine();
    }

    /**
     * 播放时间线
     * @param timeline  时间线对象，不可为空
     * @param startPos  播放起始点
     * @param endPos    播放结束点
     * @param flags     播放参数选项
     * @return 播放任务是否被接受
     */
    public boolean playback(ZveTimeline timeline, long startPos, long endPos,
                            int flags) {
        if (!isInitialize()) {
            return false;
        }
        // A null or invalid timeline is rejected in Java, so the native call never receives a zero
        // handle; the same guard appears in seek and both compile overloads.
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return nativePlayback(timeline.getInternalObject(), startPos, endPos, flags);
    }

    /**
     * Seek时间线
     * @param timeline  时间线对象，不可为空
     * @param seekPos   目标位置
     * @param flags     Seek参数选项
     * @return seek任务是否被接受
     */
    public boolean seek(ZveTimeline timeline, long seekPos, int flags) {
        if (!isInitialize()) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return nativeSeek(timeline.getInternalObject(), seekPos, flags);
    }

    /**
     * 合成视频
     * @param timeline      时间线对象，不可为空
     * @param fileName      生成文件的绝对路径名称
     * @param startPos      合成起始位置
     * @param endPos        合成结束位置
     * @param videoParam    希望得到的视频质量参数
     * @param audioParam    希望得到的音频质量参数
     * @return 合成任务是否被接受
     */
    public boolean compile(ZveTimeline timeline, String fileName,
                           long startPos, long endPos,
                           int videoParam, int audioParam) {
        if (!isInitialize()) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        // videoParam and audioParam are raw option codes passed through unchecked; the
        // configuration overload below sends the code 2 or 4 through nativeCompileForConfiguration
        // as its configType instead.
        return nativeCompile(timeline.getInternalObject(), fileName, startPos, endPos, videoParam, audioParam);
    }

    /**
     * Compiles with structured video and audio settings; null configurations are replaced by the
     * library defaults, and an explicit audio configuration must pass the sample-rate and bitrate
     * whitelists or the call returns false without reaching native code.
     */
    public boolean compile(ZveTimeline timeline, String fileName,
                           long startPos, long endPos,
                           ZveDef.VideoConfiguration videoConfig, ZveDef.AudioConfiguration audioConfig) {
        if (!isInitialize()) {
            return false;
        }

        if (timeline == null || timeline.invalidObject()) {
            return false;
        }

        // Only an explicitly supplied audio configuration is validated; the default configuration
        // is passed on as is.
        ZveDef.AudioConfiguration outputAudioConfig = null;
        if (audioConfig == null) {
            outputAudioConfig = ZveDef.AudioConfiguration.defaultConfiguration();
        } else {
            outputAudioConfig = audioConfig;

            // Accepted sample rates are exactly 22050, 44100 and 48000 Hz; any other enum value
            // makes the whole compile return false.
            if (audioConfig.sampleRate != ZveDef.AudioSampleRate.SR_22050HZ
                && audioConfig.sampleRate != ZveDef.AudioSampleRate.SR_44100HZ
                && audioConfig.sampleRate != ZveDef.AudioSampleRate.SR_48000HZ) {
                return false;
            }

            // Accepted bitrates are exactly 64, 96, 128 and 192 kbps; anything else rejects the
            // compile.
            if (audioConfig.bitrate != ZveDef.AudioBitrate.BR_64KBPS
                && audioConfig.bitrate != ZveDef.AudioBitrate.BR_96KBPS
                && audioConfig.bitrate != ZveDef.AudioBitrate.BR_128KBPS
                && audioConfig.bitrate != ZveDef.AudioBitrate.BR_192KBPS) {
                return false;
            }
        }


        // videoParam becomes the configType argument: 2 keeps the configuration's default bitrate
        // handling, 4 tells native code to use videoConfig.bitrate.
        ZveDef.VideoConfiguration outputVideoConfig = null;
        // 配置类型: 2 为默认配置, 4 为使用自定义码率
        int videoParam = 2;
        if (videoConfig == null) {
            outputVideoConfig = ZveDef.VideoConfiguration.defaultConfiguration();
        } else {
            outputVideoConfig = videoConfig;
            // Only a positive bitrate switches to 4; for example bitrate 0 or -1 keeps type 2
            // while the rest of the caller's videoConfig is still sent.
            if (videoConfig.bitrate > 0) {
                videoParam = 4;
            }
        }
        // The timeline handle and both resolved configurations go to native code together with the
        // chosen configType.
        return nativeCompileForConfiguration(timeline.getInternalObject(), fileName,
                        startPos, endPos,
                        outputVideoConfig, outputAudioConfig, videoParam);
    }

    /**
     * 将时间线合成为视频文件，使用配置由调用者决定
     * @param timeline  时间线对象，不可为空
     * @param startPos  合成的起始时间
     * @param endPos    合成的结束时间
     * @param outWidth  目标视频宽度
     * @param outHeight 目标视频高度
     * @return 空字符串表示失败，否则为文件名称
     */
    public String compileToFile(ZveTimeline timeline, long startPos, long endPos,
                                int outWidth, int outHeight) {
        // Failure is signalled by an empty string rather than null, both for the Java guards and,
        // per the documented contract, from native code.
        if (!isInitialize()) {
            return "";
        }
        if (timeline == null || timeline.invalidObject()) {
            return "";
        }
        return nativeCompileToFile(timeline.getInternalObject(), startPos, endPos, outWidth, outHeight);
    }

    /**
     * 将给定的视频截取后生成到指定文件
     * 注意：这是个同步方法，可能会阻塞当前线程
     * @param srcFile       源文件地址
     * @param startPos      截取起始位置
     * @param endPos        截取结束位置
     * @param outFilePath    输出文件的名称，包含绝对路径
     * @param videoParam    与compile接口相同
     * @param audioParam    与compile接口相同
     * @ret 0 for failure
     */
    public static int truncateVideoFile(final String srcFile, long startPos, long endPos,
                                        final String outFilePath, int videoParam, int audioParam) {
        // Static and synchronous: it depends only on the loaded flag and the singleton, not on a
        // particular wrapper object.
        if (!isInitialize()) {
            return 0;
        }
        // Wraps the single range into a 1x2 table {{startPos, endPos}} so that single-range and
        // multi-range truncation share nativeCompileFile.
        long [][] rangArray = new long[1][2];
        rangArray[0][0] = startPos;
        rangArray[0][1] = endPos;
        return truncateMultiSegmentVideoFile(srcFile, rangArray, outFilePath, videoParam, audioParam);
    }

    /**
     * 将给定视频的多个片段截取拼接后生成到指定文件
     * 注意：这是个同步方法，可能会阻塞当前线程
     * @param srcFile       源文件地址
     * @param rangArray     时间范围 eg: [i][0]->[i][1] 为第i段的截取范围
     * @param outFilePath    输出文件的名称，包含绝对路径
     * @param videoParam    与compile接口相同
     * @param audioParam    与compile接口相同
     * @ret 0 for failure
     */
    public static int truncateMultiSegmentVideoFile(final String srcFile, final long[][] rangArray,
                                        final String outFilePath, int videoParam, int audioParam) {
        if (!isInitialize()) {
            return 0;
        }
        // Each row of rangArray is one segment, with [i][0] as its start and [i][1] as its end;
        // the returned int is 0 on failure, as is the uninitialised case above.
        return nativeCompileFile(srcFile, rangArray, outFilePath, videoParam, audioParam);
    }
    /**
     * 关联预览视图对象到当前编辑模板
     * @param surface   非空预览视图对象
     */
    public boolean attachVideoDisplayWindow(ZveSurfaceView surface) {
        if (!isInitialize()) {
            return false;
        }
        // A zero handle means the view never created its native output window (ZveSurfaceView only
        // does so outside edit mode), so attaching it is refused.
        if (surface == null || surface.getInternalObject() == 0) {
            return false;
        }
        return nativeAttachVideoDisplayWindow(surface.getInternalObject());
    }

    public void detachVideoDisplayWindow(ZveSurfaceView surface) {
        if (!isInitialize()) {
            return;
        }
        // A null surface is sent as handle 0 instead of being rejected; the native boolean result
        // is discarded.
        long winObject = surface != null ? surface.getInternalObject() : 0;
        nativeDetachVideoDisplayWindow(winObject);
    }

    /**
     * 启动相机预览
     * @return 是否调用成功
     */
    public boolean startCapturePreview(int width, int height, int aspectRatio, ZveCaptureSession session) {
        if (!isInitialize()) {
            return false;
        }
        // The session is dereferenced without a null check, so callers must pass a live
        // ZveCaptureSession.
        return nativeStartCapturePreview(width, height, aspectRatio, session.getInternalObject());
    }

    /**
     * 重新设置预览长宽比
     * @param aspectRatio 预览长宽比参数
     * @return 是否调用成功
     */
    public boolean switchCapturePreviewAspectRatio(int aspectRatio) {
        if (!isInitialize()) {
            return false;
        }
        return nativeSwitchCapturePreviewAspectRatio(aspectRatio);
    }

    /**
     * 开启录制
     * @param recordFile  录制文件目标存储路径，不可为空
     * @param recordParam 录制的参数
     */
    public boolean startRecording(String recordFile, int recordParam) {
        if (!isInitialize()) {
            return false;
        }
        // An empty path is refused before native code; recordFile itself must be non-null because
        // isEmpty is called on it.
        if (recordFile.isEmpty()) {
            return false;
        }

        return nativeStartRecording(recordFile, recordParam);
    }

    public void stopRecording() {
        if (!isInitialize()) {
            return;
        }
        nativeStopRecording();
    }

    /**
     * 拍照
     * @param savePic 指定处理参数
     */
    public boolean takePicture(int savePic) {
        if (!isInitialize()) {
            return false;
        }
        return nativeTakePicture(savePic);
    }

    public void stopCapture() {
        if (!isInitialize()) {
            return;
        }
        nativeStopCapture();
    }

    /**
     * 设置闪光灯
     * @param type 闪光灯模式
     */
    public boolean toggleFlash(int type) {
        if (!isInitialize()) {
            return false;
        }
        return nativeToggleFlash(type);
    }

    /**
     * 向摄像头共享的配置信息重设新的配置
     * @param session 不能为空
     */
    public void updateCaptureSession(ZveCaptureSession session) {
        if (!isInitialize()) {
            return;
        }
        // Unlike startCapturePreview, this passes the session object itself, not its internal
        // handle.
        nativeUpdateCaptureSession(session);
    }

    /**
     * 获取当前摄像头共享的配置信息
     * @return 未初始化时返回null
     */
    public ZveCaptureSession getCurrentCaptureSession() {
        if (!isInitialize()) {
            return null;
        }
        return nativeGetCurrentCaptureSession();
    }

    /**
     * 触发自动聚焦
     * @param focusRect 目标聚焦区域
     */
    public boolean startAutoFocus(RectF focusRect) {
        if (!isInitialize()) {
            return false;
        }
        // The rectangle is sent as left, right, top, bottom, an order that differs from the RectF
        // constructor's left, top, right, bottom.
        return nativeStartAutoFocus(focusRect.left, focusRect.right, focusRect.top, focusRect.bottom);
    }

    /**
     * 取消聚焦中的处理
     */
    public void cancelAutoFocus() {
        if (!isInitialize()) {
            return;
        }
        nativeCancelAutoFocus();
    }

    /**
     * 判定当前是否支持缩放
     * @return 相机是否支持缩放
     */
    public boolean isZoomSupported() {
        if (!isInitialize()) {
            return false;
        }
        return nativeIsZoomSupported();
    }

    /**
     * 返回缩放系数的最大值
     * @return 最大值的描述，未初始化返回-1，不支持zoom操作返回1
     */
    public int getMaxZoom() {
        if (!isInitialize()) {
            return -1;
        }
        // isZoomSupported repeats the initialisation check; an unsupported camera reports a
        // maximum of 1 so callers can treat it as no zoom range.
        if (!isZoomSupported()) {
            return 1;
        }
        return nativeGetMaxZoom();
    }

    /**
     * 根据缩放系数对图像进行缩放操作
     * @param scaleFactor 当前手势操作的系数
     * @return 是否发起改动到摄像头层
     */
    public boolean setZoom(float scaleFactor) {
        if (!isInitialize()) {
            return false;
        }
        // Zoom requests on a camera without zoom support are dropped in Java and report false.
        if (!isZoomSupported()) {
            return false;
        }
        return nativeSetZoom(scaleFactor);
    }

    /**
     * 判定当前是否支持曝光补偿
     * @return 是否支持
     */
    public boolean isExposureCompensationSupported() {
        if (!isInitialize()) {
            return false;
        }
        return nativeIsExposureCompensationSupported();
    }

    /**
     * 返回摄像头的最大曝光补偿等级
     * @return 最大曝光补偿等级, 未初始化返回0
     */
    public int getExposureCompensationMaxValue() {
        if (!isInitialize()) {
            return 0;
        }
        // The min and max getters do not check exposure support, so their results come straight
        // from native code; both return 0 when uninitialised.
        return nativeGetExposureCompensationMaxValue();
    }

    /**
     * 返回摄像头的最小曝光补偿等级
     * @return 最小曝光补偿等级, 未初始化返回0
     */
    public int getExposureCompensationMinValue() {
        if (!isInitialize()) {
            return 0;
        }
        return nativeGetExposureCompensationMinValue();
    }

    /**
     * 返回摄像头调整曝光因子步进值
     * @return 返回曝光因子步进值
     */
    public float getExposureCompensationStep() {
        if (!isInitialize()) {
            return 0.0f;
        }
        // A step of 0.0 stands for both "not initialised" and "not supported"; callers dividing by
        // the step must handle 0.
        if (!isExposureCompensationSupported()) {
            return 0.0f;
        }
        return nativeGetExposureCompensationStep();
    }

    /**
     * 设置曝光因子等级
     * @param value 曝光补偿值
     * @return 是否设置到摄像头
     */
    public boolean setExposureCompensation(float value) {
        if (!isInitialize()) {
            return false;
        }
        // No support check here, unlike setZoom; the value goes straight to native code.
        return nativeSetExposureCompensation(value);
    }

    ///* 缩略图相关 *///

    /**
     * 缩略图引擎是否已暂停
     * @return 如果正处于此状态或未初始化化返回true否则false
     */
    public static boolean isPausedThumbnailEngine() {
        // Reports paused (true) when the engine is not initialised, so callers waiting for
        // thumbnails treat a missing engine as idle.
        if (!isInitialize()) {
            return true;
        }
        return nativeIsPausedThumbnailEngine();
    }

    public static void pauseThumbnailEngine() {
        if (!isInitialize()) {
            return;
        }
        nativePauseThumbnailEngine();
    }

    public static void resumeThumbnailEngine() {
        if (!isInitialize()) {
            return;
        }
        nativeResumeThumbnailEngine();
    }

    public static void cancelAllThumbnailTasks() {
        if (!isInitialize()) {
            return;
        }
        nativeCancelAllThumbnailTasks();
    }

    public static void clearCacheInThumbnailEngine() {
        if (!isInitialize()) {
            return;
        }
        nativeClearCacheInThumbnailEngine();
    }

    /**
     * 获取AV文件的信息
     * @param filePath 文件全路径名
     * @return 文件信息，失败返回null
     */
    public static ZveAVFileInfo getAVFileInfoFromFile(String filePath) {
        if (!isInitialize()) {
            return null;
        }
        // A fresh info object is filled by native code; when native reports false the partly
        // filled object is dropped and null is returned.
        ZveAVFileInfo info = new ZveAVFileInfo();
        if (!nativeGetAVFileInfoFromFile(filePath, info)) {
            return null;
        }
        return info;
    }

    /**
     * 清理指定文件信息的缓存
     * @param filePath 文件全路径名
     */
    public static void clearAVFileInfoCache(String filePath) {
        if (!isInitialize()) {
            return;
        }
        nativeClearAVFileInfoCache(filePath);
    }

    /**
     * The attachment methods touch only the Java HashMap and work without initialisation; any
     * exception from the map is swallowed.
     */
    public void setAttachment(String key, Object value) {
        try {
            m_attachmentMap.put(key, value);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns null both for a missing key and after a caught exception, so the two cases cannot be
     * told apart.
     */
    public Object getAttachment(String key) {
        try {
            return m_attachmentMap.get(key);
        } catch (Exception e) {}
        return null;
    }

    public void removeAttachment(String key) {
        try {
            m_attachmentMap.remove(key);
        } catch (Exception e) {
            return;
        }
    }

    public void clearAttachment() {
        try {
            m_attachmentMap.clear();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * ZveEditer.destroy clears the loaded flag without touching the singleton, so after it this
     * returns false even though g_editInstance may still be set.
     */
    private static boolean isInitialize() {
        if (!ZveEditer.isLoaded()) {
            return false;
        }
        return (g_editInstance != null);
    }

    /**
     * Repeated calls return true without creating a second instance or calling native code again.
     */
    private static boolean createInstance(int dispWndSupport4K) {
        if (g_editInstance != null) {
            return true;
        }
        // The singleton is stored before the native call, so the returned boolean reflects only
        // native creation.
        g_editInstance = new ZveEditWrapper();
        return g_editInstance.nativeCreateInstance(dispWndSupport4K);
    }

    /**
     * Native resources are released only when an instance exists; the slot is cleared in either
     * case.
     */
    private static void release() {
        if (g_editInstance != null) {
            g_editInstance.nativeRelease();
        }
        g_editInstance = null;
    }

    /**
     * Per-instance key/value store with no synchronisation around its use.
     */
    private HashMap<String, Object> m_attachmentMap = new HashMap<>();

    /* 通知类监听 */
    private static native void nativeSetEditWrapperListener(IZveEditWrapperListener wrapperListener);
    private static native void nativeSetPlaybackListener(IZvePlaybackListener playbackListener);
    private static native void nativeSetCompileListener(IZveCompileListener compileListener);
    private static native void nativeSetCaptureListener(IZveCaptureListener captureListener);

    private native int nativeEngineState();
    private native boolean nativeIsEngineStopped();
    private native void nativeStopEngine();

    /* 播放类 */
    private native boolean nativePlayback(long timeline, long startPos, long endPos, int flags);
    private native boolean nativeSeek(long timeline, long seekPos, int flags);

    /* 合成类 */
    private native boolean nativeCompile(long timeline, String fileName,
                           long trimIn, long trimOut,
                           int videoParam, int audioParam);
    /**
     * configType receives 2 or 4 from the configuration overload of compile.
     */
    private native boolean nativeCompileForConfiguration(long timeline, String fileName,
                                                         long startPos, long endPos,
                                                         ZveDef.VideoConfiguration videoConfig, ZveDef.AudioConfiguration audioConfig,
                                                         int configType);
    private static native boolean nativeCompileFile2(final String srcFile,
                                                     long startPos, long endPos,
                                                     final String outFilePath,
                                                     int videoParam, int audioParam);
    private static native String nativeCompileToFile(long timeline, long startPos,
                                                     long endPos,
                                                     int outputVideoWidth,
                                                     int outputVideoHeight);
    /**
     * rangArray rows are {start, end} pairs; the int result is 0 on failure according to the
     * callers' contract.
     */
    private static native int nativeCompileFile(String inputFile,
                                                final long[][] rangArray,
                                                String outFilePath,
                                                int videoParam,
                                                int audioParam);

    /* 生命周期类 */
    private native boolean nativeCreateInstance(int dispWndSupport4K);
    private native void nativeRelease();

    /* 预览类 */
    private native boolean nativeAttachVideoDisplayWindow(long surface);
    private native boolean nativeDetachVideoDisplayWindow(long surface);
    // 摄像头相关的一些操作
    private native boolean nativeStartCapturePreview(int width, int height, int aspectRatio, long sessionInfo);
    private native boolean nativeSwitchCapturePreviewAspectRatio(int aspectRatio);
    private native void nativeUpdateCaptureSession(ZveCaptureSession sessionInfo);
    private native ZveCaptureSession nativeGetCurrentCaptureSession();

    private native boolean nativeStartRecording(String recordFile, int recordParam);
    private native boolean nativeTakePicture(int savePic);
    private native void nativeStopRecording();
    private native void nativeStopCapture();

    private native boolean nativeToggleFlash(int type);
    private native boolean nativeStartAutoFocus(float left, float right, float top, float bottom);
    private native void nativeCancelAutoFocus();
    private native boolean nativeIsZoomSupported();
    private native boolean nativeSetZoom(float scaleFactor);
    private native int nativeGetMaxZoom();

    // 曝光补偿
    private native boolean nativeIsExposureCompensationSupported();
    private native int nativeGetExposureCompensationMaxValue();
    private native int nativeGetExposureCompensationMinValue();
    private native float nativeGetExposureCompensationStep();
    private native boolean nativeSetExposureCompensation(float value);

    // 缩略图相关
    private static native boolean nativeIsPausedThumbnailEngine();
    private static native void nativePauseThumbnailEngine();
    private static native void nativeResumeThumbnailEngine();
    private static native void nativeCancelAllThumbnailTasks();
    private static native void nativeClearCacheInThumbnailEngine();

    private static native boolean nativeGetAVFileInfoFromFile(String filePath, ZveAVFileInfo info);
    private static native void nativeClearAVFileInfoCache(String filePath);
}
