/*
 * Java front end for a native video-editing timeline. Static factories build one from a preset
 * size, a media file, a file list, an audio file or a saved project. Instance methods query and
 * edit tracks and clips through the ZveObject handle m_internalObject. Nearly every instance
 * method first calls invalidObject and, if it reports true, returns a neutral value (0, -1, false
 * or null) without calling native code; otherwise it forwards to a static native method. destroy
 * releases the native timeline and zeroes the handle. Frame grabs work either on a timeline or
 * directly on a file.
 */
package com.zhihu.media.videoedit;

import android.graphics.Bitmap;
import android.util.Log;

import com.zhihu.media.videoedit.internal.ZveObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ZveTimeline extends ZveObject {

    /**
     * Log tag for the argument checks in the static factories and readProject.
     */
    private static final String TAG = "ZveTimeline";

    /**
     * Natives without a handle argument either create timelines or work on files; all the others
     * take this timeline's handle as their first argument.
     */
    private static native ZveTimeline nativeCreateTimeline(int presetWidth, int presetHeight);
    private static native ZveTimeline nativeCreateTimelineWithResolution(int presetWidth, int presetHeight);
    private static native ZveTimeline nativeCreateTimelineByFile(String fileUrl, long trimStart, long trimEnd);
    private static native ZveTimeline nativeCreateTimelineByFileList(String[] fileUrls, int trimStart, int trimEnd);
    private static native ZveTimeline nativeCreateAudioTimeline(String fileUrl, long trimStart, long trimEnd);

    private static native void nativeDestroy(long internalObject);
    private static native ZveTimeline nativeClone(long internalObject);

    private static native boolean nativeSaveProject(long internalObject, String url);
    private static native ZveTimeline nativeReadProject(String url);

    private static native int nativeGetTimelineId(long internalObject);

    private static native long nativeGetDuration(long internalObject);
    private static native long nativeGetCurrentPosition(long internalObject);
    /**
     * Writes width and height into the passed Resolution in place and returns a success flag;
     * getVideoResolution relies on both.
     */
    private static native boolean nativeGetResolution(long internalObject, Resolution resolution);
    private static native float nativeGetFrameRate(long internalObject);

    private static native int nativeGetTrackCount(long internalObject, int trackType);
    private static native ZveTrack nativeGetTrack(long internalObject, int trackType, int trackIndex);

    private static native ZveTrack nativeGetMainTrack(long internalObject);
    private static native ZveTrack nativeAppendTrack(long internalObject, int trackType);
    private static native boolean nativeRemoveTrack(long internalObject, int trackType, int trackIndex);
    private static native boolean nativeTrackClear(long internalObject, int trackType, int trackIndex);
    private static native int nativeFindEmptyTrackIndexForRegion(long internalObject,
                                                                 int trackType,
                                                                 long startTime,
                                                                 long endTime,
                                                                 int excludeIndex);
    private static native int nativeGetClipCountByPosition(long internalObject,
                                                               int clip_type,
                                                               long nTrackPosition);
    private static native boolean nativeAppendTimeline(long internalObject, long timelineObject);
    private static native boolean nativeInsertTimeline(long internalObject, long timeline, long insertPosition);
    private static native int nativeGetClipCount(long internalObject, int trackType, int trackIndex);
    private static native ZveClip nativeGetClipByIndex(long internalObject, int trackType, int trackIndex, int clipIndex);
    private static native ZveClip nativeFindClipByPosition(long internalObject, int trackType, int trackIndex, long nTrackPosition);

    private static native boolean nativeDeleteRange(long internalObject, long nRangeStart, long nRangeEnd);

    private static native boolean nativeSetMainTrackVolume(long internalObject, int volume);
    private static native int nativeGetMainTrackVolume(long internalObject);

    private static native boolean nativeGrabberImageFromTimeline(long internalObject, long nPositionMS, int nImageWidth,
                                                                 int nImageHeight, String strSavePath);
    private static native Bitmap nativeGrabberUiImageFromTimeline(long internalObject, long nPositionMS, int nImageWidth, int nImageHeight);

    private static native boolean nativeGrabberImageFromFile(String fileUrl, long nPositionMS, int nImageWidth,
                                                             int nImageHeight, String strSavePath);
    private static native Bitmap nativeGrabberUiImageFromFile(String fileUrl, long nPositionMS, int nImageWidth, int nImageHeight);

    /**
     * 逐帧粘贴
     * @param internalObject native handle
     * @param buffer 图片数据
     * @param width 图片宽
     * @param height 图片高
     * @param format 图片格式
     * @param stride 图片跨度
     * @param startTime 粘贴起始时间
     * @param endTime 粘贴结束时间
     * @param centerPosX 粘贴位置中心X
     * @param centerPosY 粘贴位置中心Y
     * @param scaleX X方向缩放
     * @param scaleY Y方向缩放
     * @param layer  图层
     * @return ZveClip对象
     */
    @Deprecated
    private static native ZveClip nativeAddObject(long internalObject, ByteBuffer buffer, int width,
                                                  int height, int format, int stride, long startTime, long endTime,
                                                  float centerPosX, float centerPosY, float scaleX, float scaleY, int layer);

    /**
     * 单张图片或透明图片粘贴
     */
    @Deprecated
    private static native ZveClip nativeAddBitmap(long internalObject, Bitmap bitmap, int trackIndex,
                                                  long startTime, long endTime, float centerPosX, float centerPosY, float scaleX, float scaleY, int layer);

    /**
     * 贴纸，可动态选择webp动画或者其他贴纸
     * startTime，endTime以毫秒为单位
     * return ZveClip对象
     */
    @Deprecated
    private static native ZveClip nativeAddSticker(long internalObject, String url, int trackIndex, long startTime, long endTime,
                                                    float centerPosX, float centerPosY, float scaleX, float scaleY, int layer);
    /**
     * Unlike createTimelineWithResolution, this factory passes both sizes to native code without
     * any check.
     */
    public static ZveTimeline createTimeline(int presetWidth, int presetHeight) {
        return nativeCreateTimeline(presetWidth, presetHeight);
    }

    /**
     * 带视频分辨率信息的视频工程创建，宽高须为非零偶数
     * @param presetWidth 预设宽
     * @param presetHeight 预设高
     * @return 创建失败时返回null
     */
    public static ZveTimeline createTimelineWithResolution(int presetWidth, int presetHeight) {
        // Rejects zero and odd sizes before native code sees them. For example, 1280x720 passes,
        // 1281x720 fails because 1281 % 2 is 1, and 0x720 fails the zero test. Negative even
        // values such as -2 pass this test.
        if (presetWidth == 0 || presetHeight == 0 || (presetWidth % 2 != 0 || presetHeight % 2 != 0)) {
            Log.e(TAG, "Invalid params "
                    + "presetWidth = " + presetWidth
                    + "presetHeight = " + presetHeight);
            return null;
        }
        return nativeCreateTimelineWithResolution(presetWidth, presetHeight);
    }

    /**
     * A null or empty path is logged and yields null; trimStart and trimEnd are forwarded without
     * checks.
     */
    public static ZveTimeline createTimeline(String fileUrl, long trimStart, long trimEnd) {
        if (fileUrl == null) {
            Log.e(TAG, "fileUrl is null");
            return null;
        }

        if (fileUrl.isEmpty()) {
            Log.e(TAG, "fileUrl is empty");
            return null;
        }

        return nativeCreateTimelineByFile(fileUrl, trimStart, trimEnd);
    }

    public static ZveTimeline createTimelineWithFileList(String[] fileUrls, int trimStart, int trimEnd) {
        // An empty array yields null without a log entry, and a null array throws
        // NullPointerException here. The trim bounds are int here, unlike the long trims of the
        // single-file factory.
        if (fileUrls.length == 0) {
            return null;
        }

        return nativeCreateTimelineByFileList(fileUrls, trimStart, trimEnd);
    }

    /**
     * Only null is rejected here, so an empty path, unlike in createTimeline, reaches the native
     * loader.
     */
    public static ZveTimeline createAudioTimeline(String fileUrl, long trimStart, long trimEnd) {
        if (fileUrl == null) {
            Log.e(TAG, "file url is null");
            return null;
        }

        return nativeCreateAudioTimeline(fileUrl, trimStart, trimEnd);
    }

    public void destroy() {
        if (invalidObject()) {
            return;
        }

        nativeDestroy(m_internalObject);
        // Zeroing the handle after release means this object no longer carries the freed native
        // pointer.
        m_internalObject = 0;
    }

    /**
     * The copy is built by native code rather than Object.clone, so no CloneNotSupportedException
     * can arise, and an invalid source gives null.
     */
    @Override
    public ZveTimeline clone() {
        if (invalidObject()) {
            return null;
        }

        return nativeClone(m_internalObject);
    }

    public boolean saveProject(String url) {
        if (invalidObject()) {
            return false;
        }

        return nativeSaveProject(m_internalObject, url);
    }

    /**
     * Static, so no handle is needed; a null or empty path is logged and returns null before the
     * native reader runs.
     */
    public static ZveTimeline readProject(String url) {
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "Project path is invalid.");
            return null;
        }

        return nativeReadProject(url);
    }

    /**
     * This getter and those below return 0 on an invalid handle, which callers cannot tell apart
     * from a real zero id, duration, position, rate or count.
     */
    public int getTimelineId() {
        if (invalidObject()) {
            return 0;
        }


        return nativeGetTimelineId(m_internalObject);
    }

    public long getDuration() {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetDuration(m_internalObject);
    }

    public long getCurrentPosition() {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetCurrentPosition(m_internalObject);
    }

    public Resolution getVideoResolution() {
        if (invalidObject()) {
            return null;
        }

        // The native call fills a fresh Resolution. On a false result the object is dropped and
        // null returned, so callers never receive a partly filled one.
        Resolution resolution = new Resolution();
        boolean ret = nativeGetResolution(m_internalObject, resolution);
        if (!ret) {
            return null;
        }

        return resolution;
    }

    public float getFrameRate() {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetFrameRate(m_internalObject);
    }

    public int getTrackCount(int trackType) {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetTrackCount(m_internalObject, trackType);
    }

    /**
     * trackType and trackIndex are not range-checked here; they go straight to native code.
     */
    public ZveTrack getTrack(int trackType, int trackIndex) {
        if (invalidObject()) {
            return null;
        }

        return nativeGetTrack(m_internalObject, trackType, trackIndex);
    }

    public ZveTrack getMainTrack() {
        if (invalidObject()) {
            return null;
        }

        return nativeGetMainTrack(m_internalObject);
    }

    public ZveTrack appendTrack(int trackType) {
        if (invalidObject()) {
            return null;
        }

        return nativeAppendTrack(m_internalObject, trackType);
    }

    /**
     * Removal and clearing return the native success flag; false also covers the invalid-handle
     * case.
     */
    public boolean removeTrack(int trackType, int trackIndex) {
        if (invalidObject()) {
            return false;
        }

        return nativeRemoveTrack(m_internalObject, trackType, trackIndex);
    }

    public boolean trackClear(int trackType, int trackIndex) {
        if (invalidObject()) {
            return false;
        }

        return nativeTrackClear(m_internalObject, trackType, trackIndex);
    }

    /**
     * Returns -1 on an invalid handle, a value distinct from any valid index of 0 or above.
     */
    public int findEmptyTrackIndexForRegion(int trackType, long startTime, long endTime, int excludeIndex) {
        if (invalidObject()) {
            return -1;
        }

        return nativeFindEmptyTrackIndexForRegion(m_internalObject, trackType, startTime, endTime, excludeIndex);
    }

    public int getClipCountByPosition(int clipType, long position) {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetClipCountByPosition(m_internalObject, clipType, position);
    }

    public List<ZveClip> getClipsByPosition(int clipType, long position) {
        if (invalidObject()) {
            return null;
        }

        // 在类型为0的轨道中逐条查找该位置上指定类型的片段
        int trackCount = getTrackCount(0);
        // No tracks gives null, but tracks with no matching clip give an empty list, so callers
        // must handle both results.
        if (trackCount <= 0) {
            return null;
        }

        List<ZveClip> clips = new ArrayList<>();
        for (int i = 0; i < trackCount; ++i) {
            // findClipByPosition returns at most one clip per track, so the list holds at most
            // trackCount entries. For example, with three tracks, a type-1 clip on track 0, a
            // type-2 clip on track 2 and clipType 2, the result holds only the clip from track 2.
            ZveClip clip = findClipByPosition(0, i, position);
            if (clip == null) {
                continue;
            }

            if (clip.getClipType() != clipType) {
                continue;
            }

            clips.add(clip);
        }

        return clips;
    }

    public boolean appendTimeline(ZveTimeline timeline) {
        if (invalidObject()) {
            return false;
        }

        // The argument is checked too, but a null timeline throws NullPointerException here
        // instead of returning false.
        if (timeline.invalidObject()) {
            return false;
        }

        return nativeAppendTimeline(m_internalObject, timeline.getInternalObject());
    }

    public boolean insertTimeline(ZveTimeline timeline, long position) {
        if (invalidObject()) {
            return false;
        }

        if (timeline.invalidObject()) {
            return false;
        }

        return nativeInsertTimeline(m_internalObject, timeline.getInternalObject(), position);
    }

    public int getClipCount(int trackType, int trackIndex) {
        if (invalidObject()) {
            return 0;
        }

        return nativeGetClipCount(m_internalObject, trackType, trackIndex);
    }

    public ZveClip getClipByIndex(int trackType, int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return null;
        }

        return nativeGetClipByIndex(m_internalObject, trackType, trackIndex, clipIndex);
    }

    public ZveClip findClipByPosition(int trackType, int trackIndex, long nTrackPosition) {
        if (invalidObject()) {
            return null;
        }

        return nativeFindClipByPosition(m_internalObject, trackType, trackIndex, nTrackPosition);
    }

    public boolean deleteRange(long nRangeStart, long nRangeEnd) {
        if (invalidObject()) {
            return false;
        }
        // The bounds go to native code unchecked; no ordering of start and end is enforced here.
        return nativeDeleteRange(m_internalObject, nRangeStart, nRangeEnd);
    }

    public boolean setMainTrackVolume(int volume) {
        if (invalidObject()) {
            return false;
        }

        return nativeSetMainTrackVolume(m_internalObject, volume);
    }

    public int getMainTrackVolume() {
        // Returns 0 on an invalid handle, the same as a stored volume of 0.
        if (invalidObject()) {
            return 0;
        }

        return nativeGetMainTrackVolume(m_internalObject);
    }

    /**
     * 逐帧粘贴
     * 参数如上
     */
    @Deprecated
    public ZveClip addObject(ByteBuffer buffer, int width,
                                         int height, int format, int stride, long startTime, long endTime, float x, float y,
                                         float scaleX, float scaleY, int layer) {
        if (invalidObject()) {
            return null;
        }

        // x and y fill the native centerPosX and centerPosY slots; every other argument is
        // forwarded in the same order.
        return nativeAddObject(m_internalObject, buffer, width, height, format, stride, startTime,
                               endTime, x, y, scaleX, scaleY, layer);
    }

    /**
     * 单张图片或透明图片粘贴
     * return ZveClip对象
     */
    @Deprecated
    public ZveClip addBitmap(Bitmap bitmap, int trackIndex, long startTime,
                                         long endTime, float centerPosX, float centerPosY, float scaleX, float scaleY, int layer) {
        if (invalidObject()) {
            return null;
        }

        return nativeAddBitmap(m_internalObject, bitmap, trackIndex, startTime, endTime,
                               centerPosX, centerPosY, scaleX, scaleY, layer);
    }

    /**
     * 贴纸，可动态选择webp动画或者其他贴纸
     * startTime，endTime以毫秒为单位
     * return ZveClip对象
     */
    @Deprecated
    public ZveClip addSticker(String url, int trackIndex, long startTime, long endTime,
                                          float centerPosX, float centerPosY, float scaleX, float scaleY, int layer) {
        if (invalidObject()) {
            return null;
        }

        return nativeAddSticker(m_internalObject, url, trackIndex, startTime,
                                endTime, centerPosX, centerPosY, scaleX, scaleY, layer);
    }

    /**
     * 删除贴纸
     * @param trackIndex 贴纸的轨道序号
     * @param clipIndex 贴纸的索引
     * @return true - 删除成功 false - 删除失败
     */
    @Deprecated
    public boolean deleteSticker(int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return false;
        }

        // The sticker's track is looked up among track type 0 only. A missing track gives false;
        // otherwise the track's deleteClip result is returned.
        ZveTrack track = getTrack(0, trackIndex);
        if (track == null) {
            return false;
        }

        return track.deleteClip(clipIndex);
    }

    /**
     * 从视频工程获取指定时间一帧图像并保存到指定路径
     * return 是否成功
     */
    public boolean grabberImageFromTimeline(long nPositionMS, int nImageWidth, int nImageHeight, String strSavePath) {
        // Only the handle is checked; position, sizes and save path go to native code as given.
        if (invalidObject()) {
            return false;
        }
        return nativeGrabberImageFromTimeline(m_internalObject, nPositionMS, nImageWidth, nImageHeight, strSavePath);
    }

    /**
     * 从视频工程获取指定时间一帧图像
     * return Bitmap对象
     */
    public Bitmap grabberUiImageFromTimeline(long nPositionMS, int nImageWidth, int nImageHeight) {
        if (invalidObject()) {
            return null;
        }
        return nativeGrabberUiImageFromTimeline(m_internalObject, nPositionMS, nImageWidth, nImageHeight);
    }

    /**
     * 从文件获取指定时间一帧图像并保存到指定路径
     * return 是否成功
     */
    public static boolean grabberImageFromFile(String fileUrl, long nPositionMS, int nImageWidth, int nImageHeight, String strSavePath) {
        // Static, so there is no handle check. An empty path or a negative position such as -1
        // returns false before native code runs, while a null path throws NullPointerException at
        // isEmpty. Width, height and save path are forwarded without checks.
        if (fileUrl.isEmpty() || nPositionMS < 0) {
            return false;
        }
        return nativeGrabberImageFromFile(fileUrl, nPositionMS, nImageWidth, nImageHeight, strSavePath);
    }

    public static Bitmap grabberUiImageFromFile(String fileUrl, long nPositionMS, int nImageWidth, int nImageHeight) {
        // Applies the same checks as grabberImageFromFile, but reports failure with null instead
        // of false.
        if (fileUrl.isEmpty() || nPositionMS < 0) {
            return null;
        }
        return nativeGrabberUiImageFromFile(fileUrl, nPositionMS, nImageWidth, nImageHeight);
    }

    /**
     * Plain holder that nativeGetResolution writes into; getVideoResolution creates it, so both
     * fields start at 0 until filled.
     */
    public static class Resolution {
        public int width;        ///< The publish width of timeline.
        public int height;       ///< The publish height of timeline.
    }
}
