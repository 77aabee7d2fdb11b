/*
 * Supplies an audio track's format and writes its samples into a given muxer track.
 */
package com.norvotro.mediaprocess.hardcode;

import android.media.MediaFormat;
import android.media.MediaMuxer;

public interface IAudioPart {
    void readAudioToMuxer(MediaMuxer muxer, int mAudioEncoderTrack);

    MediaFormat audioFormat();
}
