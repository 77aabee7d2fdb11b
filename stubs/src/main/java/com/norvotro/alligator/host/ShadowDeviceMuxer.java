/*
 * Part of the stand-in for the device's media framework: MediaMuxer, writing DeviceMediaFile's format
 * instead of MP4. Tracks are added before start; samples are kept in the order written, their times
 * counted from the first sample's. Registered in src/test/resources/robolectric.properties.
 */
package com.norvotro.alligator.host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(MediaMuxer.class)
public class ShadowDeviceMuxer {

    private String path;
    private final List<MediaFormat> tracks = new ArrayList<>();
    private int orientation;
    private DataOutputStream out;
    private long firstUs = -1;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        // The format is ignored, where Android's muxer uses it to choose MP4, WebM or another
        // container.
        this.path = path;
        new FileOutputStream(path).close();
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        // Any angle is kept at any time, where Android's muxer takes only 0, 90, 180 or 270, and
        // only before start.
        orientation = degrees;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        // After stop this takes tracks again, where Android's muxer refuses them in any state
        // after start.
        if (out != null) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        tracks.add(format);
        return tracks.size() - 1;
    }

    @Implementation
    protected void start() throws IOException {
        if (tracks.isEmpty()) {
            throw new IllegalStateException("no tracks");
        }
        out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
        DeviceMediaFile.writeHeader(out, orientation, tracks);
    }

    @Implementation
    protected synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        if (out == null || track < 0 || track >= tracks.size()) {
            throw new IllegalStateException("Can't write, muxer is not started or the track is unknown");
        }
        if (firstUs < 0) {
            firstUs = info.presentationTimeUs;
        }
        ByteBuffer sample = data.duplicate();
        sample.position(info.offset);
        sample.limit(info.offset + info.size);
        DeviceMediaFile.writeSample(out, track, Math.max(0, info.presentationTimeUs - firstUs), info.flags, sample);
    }

    @Implementation
    protected synchronized void stop() throws IOException {
        if (out == null) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        out.close();
        out = null;
    }

    @Implementation
    protected synchronized void release() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // released anyway
            }
            out = null;
        }
    }
}
