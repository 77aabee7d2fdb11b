/*
 * Part of the stand-in for the device's media framework: MediaMetadataRetriever over the files of
 * DeviceMediaFile's format and ADTS streams: the length, the video's size and rotation, and its frames.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.norvotro.alligator.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceRetriever {

    private DeviceMediaFile file;

    @Implementation
    protected void setDataSource(String path) {
        try {
            file = DeviceMediaFile.read(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (file == null) {
            return null;
        }
        int video = file.videoTrack();
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(file.durationUs() / 1000);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video < 0 ? null : String.valueOf(file.formats.get(video).getInteger("width"));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video < 0 ? null : String.valueOf(file.formats.get(video).getInteger("height"));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return video < 0 ? null : String.valueOf(file.orientation);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option is ignored, where Android's retriever uses it to choose the closest,
        // previous, next or closest sync frame.
        return file == null ? null : file.frameAt(timeUs);
    }

    @Implementation
    protected void release() {
        file = null;
    }
}
