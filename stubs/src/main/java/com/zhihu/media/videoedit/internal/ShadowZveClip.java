package com.zhihu.media.videoedit.internal;

import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): the clip calls that
 * {@link ZveClip} declares native, kept on the engine's clip under the handle.
 */
@Implements(ZveClip.class)
public class ShadowZveClip {

    @Implementation
    protected void nativeSetReverse(long handle, boolean reverse) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip != null) {
            clip.reverse = reverse;
        }
    }

    @Implementation
    protected boolean nativeIsReverse(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip != null && clip.reverse;
    }

    @Implementation
    protected boolean nativeSetSpeed(long handle, float speed) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null || speed < 0.25f || speed > 8f) {
            return false;
        }
        clip.speed = speed;
        return true;
    }

    @Implementation
    protected float nativeGetSpeed(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.speed;
    }

    @Implementation
    protected long nativeGetTrimPosition(long handle, boolean trimIn) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : trimIn ? clip.trimIn : clip.trimOut;
    }

    @Implementation
    protected long nativeSetTrimPosition(long handle, boolean trimIn, long position) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return -1;
        }
        if (trimIn) {
            clip.trimIn = Math.max(0, Math.min(position, clip.trimOut));
            return clip.trimIn;
        }
        clip.trimOut = Math.max(position, clip.trimIn);
        return clip.trimOut;
    }

    @Implementation
    protected long nativeGetSequencePosition(long handle, boolean start) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return 0;
        }
        long in = clip.sequenceIn();
        return start ? in : in + clip.length();
    }

    @Implementation
    protected boolean nativeSetCompositorBlendMode(long handle, int mode) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.blendMode = mode;
        return true;
    }

    @Implementation
    protected int nativeGetCompositorBlendMode(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.blendMode;
    }

    @Implementation
    protected long nativeGetClipLength(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.length();
    }

    @Implementation
    protected long nativeGetClipMediaLength(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : ZveEngine.mediaInfo(clip.path).duration;
    }

    @Implementation
    protected String nativeGetFilePath(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? null : clip.path;
    }

    @Implementation
    protected int nativeGetClipIndex(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? -1 : clip.track.clips.indexOf(clip);
    }

    @Implementation
    protected int nativeGetClipType(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.track.type;
    }

    @Implementation
    protected int nativeGetClipTrackIndex(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? -1 : clip.track.timeline.tracks(clip.track.type).indexOf(clip.track);
    }

    @Implementation
    protected int nativeGetClipTrackType(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.track.type;
    }

    @Implementation
    protected void nativeSetVolume(long handle, int volume) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip != null) {
            clip.volume = volume;
        }
    }

    @Implementation
    protected int nativeGetVolume(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.volume;
    }

    @Implementation
    protected float nativeGetAttributeFxParamValue(long handle, String attribute) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        Float value = clip == null ? null : clip.attributes.get(attribute);
        return value == null ? 0 : value;
    }

    @Implementation
    protected boolean nativeSetAttributeFxParamValue(long handle, String attribute, float value) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.attributes.put(attribute, value);
        return true;
    }

    @Implementation
    protected boolean nativeSetImageMotionMode(long handle, int mode) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.motionMode = mode;
        return true;
    }

    @Implementation
    protected int nativeGetImageMotionMode(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.motionMode;
    }

    @Implementation
    protected boolean nativeSetClipFitMode(long handle, boolean fillOutput) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.fitOutput = fillOutput;
        return true;
    }

    @Implementation
    protected boolean nativeIsClipFitOutput(long handle) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip != null && clip.fitOutput;
    }

    @Implementation
    protected boolean nativeSetExtraCapacity(long handle, int extraCapacity, boolean on) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.extraCapacity.put(extraCapacity, on);
        return true;
    }

    @Implementation
    protected boolean nativeGetExtraCapacity(long handle, int extraCapacity) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip != null && Boolean.TRUE.equals(clip.extraCapacity.get(extraCapacity));
    }

    @Implementation
    protected boolean nativeSetExtraCapacityParam(long handle, String param, float value) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.extraParams.put(param, value);
        return true;
    }

    @Implementation
    protected float nativeGetExtraCapacityParam(long handle, String param) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        Float value = clip == null ? null : clip.extraParams.get(param);
        return value == null ? 0 : value;
    }

    @Implementation
    protected boolean nativeAddFilter(long handle, ZveFilter filter) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null || filter == null || filter.invalidObject()) {
            return false;
        }
        clip.videoFilters.add(filter.getInternalObject());
        return true;
    }

    @Implementation
    protected boolean nativeModifyFilter(long handle, int index, ZveFilter filter) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null || filter == null || index < 0 || index >= clip.videoFilters.size()) {
            return false;
        }
        clip.videoFilters.set(index, filter.getInternalObject());
        return true;
    }

    @Implementation
    protected boolean nativeRemoveFilter(long handle, boolean isVideoFilter, int index) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        List<Long> filters = clip == null ? null : clip.filters(isVideoFilter);
        if (filters == null || index < 0 || index >= filters.size()) {
            return false;
        }
        filters.remove(index);
        return true;
    }

    @Implementation
    protected boolean nativeClearFilters(long handle, boolean isVideoFilter) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip == null) {
            return false;
        }
        clip.filters(isVideoFilter).clear();
        return true;
    }

    @Implementation
    protected ZveFilter nativeGetFilterByIndex(long handle, boolean isVideoFilter, int index) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        List<Long> filters = clip == null ? null : clip.filters(isVideoFilter);
        if (filters == null || index < 0 || index >= filters.size()) {
            return null;
        }
        return ZveEngine.filter(filters.get(index));
    }

    @Implementation
    protected int nativeGetFilterCount(long handle, boolean isVideoFilter) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? 0 : clip.filters(isVideoFilter).size();
    }
}
