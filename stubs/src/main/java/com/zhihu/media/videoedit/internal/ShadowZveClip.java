/*
 * Under Robolectric, this shadow stands in for the native clip methods of ZveClip, working in Java
 * on the clip record that ZveEngine keeps for each handle. Most reads go through apply, which
 * gives a fixed fallback (0, false, -1 or null) when the handle has no clip. Most writes go
 * through change, which reports false in that case. Filter calls that take an index first check it
 * with filtersAt.
 */
package com.zhihu.media.videoedit.internal;

import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): the clip calls that
 * {@link ZveClip} declares native, kept on the engine's clip under the handle.
 */
@Implements(ZveClip.class)
public class ShadowZveClip {

    @Implementation
    protected void nativeSetReverse(long handle, boolean reverse) {
        change(handle, clip -> clip.reverse = reverse);
    }

    @Implementation
    protected boolean nativeIsReverse(long handle) {
        return apply(handle, clip -> clip.reverse, false);
    }

    @Implementation
    protected boolean nativeSetSpeed(long handle, float speed) {
        return !(speed < 0.25f || speed > 8f) && change(handle, clip -> clip.speed = speed);
    }

    @Implementation
    protected float nativeGetSpeed(long handle) {
        return apply(handle, clip -> clip.speed, 0f);
    }

    @Implementation
    protected long nativeGetTrimPosition(long handle, boolean trimIn) {
        return apply(handle, clip -> trimIn ? clip.trimIn : clip.trimOut, 0L);
    }

    @Implementation
    protected long nativeSetTrimPosition(long handle, boolean trimIn, long position) {
        return apply(handle, clip -> {
            if (trimIn) {
                clip.trimIn = Math.max(0, Math.min(position, clip.trimOut));
                return clip.trimIn;
            }
            clip.trimOut = Math.max(position, clip.trimIn);
            return clip.trimOut;
        }, -1L);
    }

    @Implementation
    protected long nativeGetSequencePosition(long handle, boolean start) {
        return apply(handle, clip -> start ? clip.sequenceIn() : clip.sequenceIn() + clip.length(), 0L);
    }

    @Implementation
    protected boolean nativeSetCompositorBlendMode(long handle, int mode) {
        return change(handle, clip -> clip.blendMode = mode);
    }

    @Implementation
    protected int nativeGetCompositorBlendMode(long handle) {
        return apply(handle, clip -> clip.blendMode, 0);
    }

    @Implementation
    protected long nativeGetClipLength(long handle) {
        return apply(handle, ZveEngine.Clip::length, 0L);
    }

    @Implementation
    protected long nativeGetClipMediaLength(long handle) {
        return apply(handle, clip -> ZveEngine.mediaInfo(clip.path).duration, 0L);
    }

    @Implementation
    protected String nativeGetFilePath(long handle) {
        return apply(handle, clip -> clip.path, null);
    }

    @Implementation
    protected int nativeGetClipIndex(long handle) {
        return apply(handle, clip -> clip.track.clips.indexOf(clip), -1);
    }

    @Implementation
    protected int nativeGetClipType(long handle) {
        return apply(handle, clip -> clip.track.type, 0);
    }

    @Implementation
    protected int nativeGetClipTrackIndex(long handle) {
        return apply(handle, clip -> clip.track.index(), -1);
    }

    @Implementation
    protected int nativeGetClipTrackType(long handle) {
        return apply(handle, clip -> clip.track.type, 0);
    }

    @Implementation
    protected void nativeSetVolume(long handle, int volume) {
        change(handle, clip -> clip.volume = volume);
    }

    @Implementation
    protected int nativeGetVolume(long handle) {
        return apply(handle, clip -> clip.volume, 0);
    }

    @Implementation
    protected float nativeGetAttributeFxParamValue(long handle, String attribute) {
        return apply(handle, clip -> clip.attributes.getOrDefault(attribute, 0f), 0f);
    }

    @Implementation
    protected boolean nativeSetAttributeFxParamValue(long handle, String attribute, float value) {
        return change(handle, clip -> clip.attributes.put(attribute, value));
    }

    @Implementation
    protected boolean nativeSetImageMotionMode(long handle, int mode) {
        return change(handle, clip -> clip.motionMode = mode);
    }

    @Implementation
    protected int nativeGetImageMotionMode(long handle) {
        return apply(handle, clip -> clip.motionMode, 0);
    }

    @Implementation
    protected boolean nativeSetClipFitMode(long handle, boolean fillOutput) {
        return change(handle, clip -> clip.fitOutput = fillOutput);
    }

    @Implementation
    protected boolean nativeIsClipFitOutput(long handle) {
        return apply(handle, clip -> clip.fitOutput, false);
    }

    @Implementation
    protected boolean nativeSetExtraCapacity(long handle, int extraCapacity, boolean on) {
        return change(handle, clip -> clip.extraCapacity.put(extraCapacity, on));
    }

    @Implementation
    protected boolean nativeGetExtraCapacity(long handle, int extraCapacity) {
        return apply(handle, clip -> Boolean.TRUE.equals(clip.extraCapacity.get(extraCapacity)), false);
    }

    @Implementation
    protected boolean nativeSetExtraCapacityParam(long handle, String param, float value) {
        return change(handle, clip -> clip.extraParams.put(param, value));
    }

    @Implementation
    protected float nativeGetExtraCapacityParam(long handle, String param) {
        return apply(handle, clip -> clip.extraParams.getOrDefault(param, 0f), 0f);
    }

    @Implementation
    protected boolean nativeAddFilter(long handle, ZveFilter filter) {
        return filter != null && !filter.invalidObject()
                && change(handle, clip -> clip.videoFilters.add(filter.getInternalObject()));
    }

    @Implementation
    protected boolean nativeModifyFilter(long handle, int index, ZveFilter filter) {
        List<Long> filters = filtersAt(handle, true, index);
        if (filters == null || filter == null) {
            return false;
        }
        filters.set(index, filter.getInternalObject());
        return true;
    }

    @Implementation
    protected boolean nativeRemoveFilter(long handle, boolean isVideoFilter, int index) {
        List<Long> filters = filtersAt(handle, isVideoFilter, index);
        if (filters == null) {
            return false;
        }
        filters.remove(index);
        return true;
    }

    @Implementation
    protected boolean nativeClearFilters(long handle, boolean isVideoFilter) {
        return change(handle, clip -> clip.filters(isVideoFilter).clear());
    }

    @Implementation
    protected ZveFilter nativeGetFilterByIndex(long handle, boolean isVideoFilter, int index) {
        List<Long> filters = filtersAt(handle, isVideoFilter, index);
        return filters == null ? null : ZveEngine.filter(filters.get(index));
    }

    @Implementation
    protected int nativeGetFilterCount(long handle, boolean isVideoFilter) {
        return apply(handle, clip -> clip.filters(isVideoFilter).size(), 0);
    }

    /** What the function gives for the clip under the handle, or {@code none} where there is no clip. */
    private static <T> T apply(long handle, Function<ZveEngine.Clip, T> function, T none) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        return clip == null ? none : function.apply(clip);
    }

    /** Makes the change on the clip under the handle; false where there is no clip. */
    private static boolean change(long handle, Consumer<ZveEngine.Clip> change) {
        ZveEngine.Clip clip = ZveEngine.get(handle);
        if (clip != null) {
            change.accept(clip);
        }
        return clip != null;
    }

    /** The clip's video or audio filters where the index is one of them, else null. */
    private static List<Long> filtersAt(long handle, boolean video, int index) {
        List<Long> filters = apply(handle, clip -> clip.filters(video), null);
        return filters == null || index < 0 || index >= filters.size() ? null : filters;
    }
}
