package com.norvotro.mediaprocess.hardcode.Utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds a media file's tracks by kind.
 */
public class TrackUtils {

    /** Index of the first video track, or -1. */
    public static int selectVideoTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "video/");
    }

    /** Index of the first audio track, or -1. */
    public static int selectAudioTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "audio/");
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
