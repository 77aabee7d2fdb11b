package com.zhihu.media.videoedit;

import com.zhihu.media.videoedit.internal.ZveEngine;
import com.zhihu.media.videoedit.internal.ZveObject;

/**
 * Stand-in for the video-edit SDK's track (the SDK is not served): a row of clips on a timeline, kept
 * by the engine stand-in ({@link ZveEngine}) under this object's handle.
 */
public class ZveTrack extends ZveObject {

    public ZveTrack(long handle) {
        m_internalObject = handle;
    }

    /** Appends the whole media file. */
    public ZveClip appendClip(String path) {
        return appendClip(path, 0, -1);
    }

    /** Appends the span [trimIn, trimOut) ms of the media file (to its end when trimOut is past it). */
    public ZveClip appendClip(String path, long trimIn, long trimOut) {
        if (invalidObject()) {
            return null;
        }
        return ZveEngine.appendClipObject(m_internalObject, path, trimIn, trimOut);
    }

    public void clear() {
        ZveEngine.clearTrack(m_internalObject);
    }

    public boolean deleteClip(int clipIndex) {
        return ZveEngine.deleteClip(m_internalObject, clipIndex);
    }

    public int getTrackIndex() {
        return ZveEngine.trackIndex(m_internalObject);
    }

    /** Volume 0..100. */
    public void setVolume(int volume) {
        ZveEngine.setTrackVolume(m_internalObject, volume);
    }

    public int getClipCount() {
        return ZveEngine.clipCount(m_internalObject);
    }

    public ZveClip getClipByIndex(int index) {
        return ZveEngine.clipAt(m_internalObject, index);
    }
}
