/*
 * Pairs a video-edit timeline with its audio track so the two travel together, as through
 * IModeAction's attach listener.
 */
package com.norvotro.alligator.edit;

import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;

public class ZveTimeLineWrap {
    public ZveTimeline timeline;
    public ZveTrack audioTrack;

    public ZveTimeLineWrap(ZveTimeline timeline, ZveTrack audioTrack) {
        this.timeline = timeline;
        this.audioTrack = audioTrack;
    }
}
