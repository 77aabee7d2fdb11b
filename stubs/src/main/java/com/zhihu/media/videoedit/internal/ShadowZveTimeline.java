package com.zhihu.media.videoedit.internal;

import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): the timeline calls
 * that {@link ZveTimeline} declares native. A new timeline has one main track: a video track, or for an
 * audio timeline an audio track holding the file.
 */
@Implements(ZveTimeline.class)
public class ShadowZveTimeline {

    @Implementation
    protected static ZveTimeline nativeCreateTimeline(int presetWidth, int presetHeight) {
        return ZveEngine.timeline(ZveEngine.newTimeline(presetWidth, presetHeight, ZveEngine.TRACK_VIDEO));
    }

    @Implementation
    protected static ZveTimeline nativeCreateTimelineWithResolution(int presetWidth, int presetHeight) {
        return nativeCreateTimeline(presetWidth, presetHeight);
    }

    @Implementation
    protected static ZveTimeline nativeCreateAudioTimeline(String fileUrl, long trimStart, long trimEnd) {
        ZveEngine.Timeline timeline = ZveEngine.newTimeline(0, 0, ZveEngine.TRACK_AUDIO);
        if (ZveEngine.appendClip(ZveEngine.handleOf(timeline.main), fileUrl, trimStart, trimEnd) == null) {
            return null;
        }
        return ZveEngine.timeline(timeline);
    }

    @Implementation
    protected static void nativeDestroy(long internalObject) {
        ZveEngine.release(internalObject);
    }

    @Implementation
    protected static long nativeGetDuration(long internalObject) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        return timeline == null ? 0 : timeline.duration();
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long internalObject) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        return timeline == null ? 0 : timeline.position;
    }

    @Implementation
    protected static boolean nativeGetResolution(long internalObject, ZveTimeline.Resolution resolution) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        if (timeline == null) {
            return false;
        }
        resolution.width = timeline.width;
        resolution.height = timeline.height;
        return true;
    }

    @Implementation
    protected static int nativeGetTrackCount(long internalObject, int trackType) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        return timeline == null ? 0 : timeline.tracks(trackType).size();
    }

    @Implementation
    protected static ZveTrack nativeGetTrack(long internalObject, int trackType, int trackIndex) {
        return ZveEngine.track(track(internalObject, trackType, trackIndex));
    }

    @Implementation
    protected static ZveTrack nativeGetMainTrack(long internalObject) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        return timeline == null ? null : ZveEngine.track(timeline.main);
    }

    @Implementation
    protected static ZveTrack nativeAppendTrack(long internalObject, int trackType) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        return timeline == null ? null : ZveEngine.track(ZveEngine.appendTrack(timeline, trackType));
    }

    @Implementation
    protected static boolean nativeRemoveTrack(long internalObject, int trackType, int trackIndex) {
        ZveEngine.Track track = track(internalObject, trackType, trackIndex);
        if (track == null || track == track.timeline.main) {
            return false;
        }
        track.timeline.tracks(trackType).remove(track);
        return true;
    }

    @Implementation
    protected static boolean nativeTrackClear(long internalObject, int trackType, int trackIndex) {
        ZveEngine.Track track = track(internalObject, trackType, trackIndex);
        if (track == null) {
            return false;
        }
        track.clips.clear();
        return true;
    }

    @Implementation
    protected static int nativeGetClipCount(long internalObject, int trackType, int trackIndex) {
        ZveEngine.Track track = track(internalObject, trackType, trackIndex);
        return track == null ? 0 : track.clips.size();
    }

    @Implementation
    protected static ZveClip nativeGetClipByIndex(long internalObject, int trackType, int trackIndex,
                                                  int clipIndex) {
        return ZveEngine.clipAt(track(internalObject, trackType, trackIndex), clipIndex);
    }

    @Implementation
    protected static ZveClip nativeFindClipByPosition(long internalObject, int trackType, int trackIndex,
                                                      long position) {
        ZveEngine.Track track = track(internalObject, trackType, trackIndex);
        if (track == null) {
            return null;
        }
        for (ZveEngine.Clip clip : track.clips) {
            long in = clip.sequenceIn();
            if (position >= in && position < in + clip.length()) {
                return ZveEngine.clip(clip);
            }
        }
        return null;
    }

    private static ZveEngine.Track track(long internalObject, int trackType, int trackIndex) {
        ZveEngine.Timeline timeline = ZveEngine.get(internalObject);
        if (timeline == null) {
            return null;
        }
        List<ZveEngine.Track> tracks = timeline.tracks(trackType);
        return trackIndex < 0 || trackIndex >= tracks.size() ? null : tracks.get(trackIndex);
    }
}
