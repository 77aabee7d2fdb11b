/*
 * Part of the stand-in for the device's media framework: MediaExtractor over the files of
 * DeviceMediaFile's format and ADTS streams. It hands out the samples of the selected tracks in file
 * order, each track's format with its duration. Registered in src/test/resources/robolectric.properties.
 */
package com.norvotro.alligator.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(MediaExtractor.class)
public class ShadowDeviceExtractor {

    private DeviceMediaFile file;
    private final Set<Integer> selected = new HashSet<>();
    private int position = -1;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        file = DeviceMediaFile.read(path);
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        // The headers are dropped, where Android's extractor sends them with its request for the
        // path.
        setDataSource(path);
    }

    @Implementation
    protected int getTrackCount() {
        return file == null ? 0 : file.formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        MediaFormat format = new MediaFormat();
        MediaFormat track = file.formats.get(index);
        for (String key : track.getKeys()) {
            int type = track.getValueTypeForKey(key);
            if (type == MediaFormat.TYPE_INTEGER) {
                format.setInteger(key, track.getInteger(key));
            } else if (type == MediaFormat.TYPE_LONG) {
                format.setLong(key, track.getLong(key));
            } else if (type == MediaFormat.TYPE_FLOAT) {
                format.setFloat(key, track.getFloat(key));
            } else if (type == MediaFormat.TYPE_STRING) {
                format.setString(key, track.getString(key));
            }
        }
        if (file.orientation != 0 && !DeviceMediaFile.isAudio(track)) {
            format.setInteger(MediaFormat.KEY_ROTATION, file.orientation);
        }
        return format;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected.add(index);
        if (position < 0) {
            next(0);
        }
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(index);
    }

    /** Goes to the last selected sample at or before timeUs (every sample is a sync sample here). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // The mode is ignored, where Android's extractor uses it to choose the previous, next or
        // closest sync sample; here, with no selected sample at or before timeUs, the first
        // selected one is taken.
        int at = -1;
        for (int i = 0; i < file.samples.size(); i++) {
            DeviceMediaFile.Sample sample = file.samples.get(i);
            if (selected.contains(sample.track) && (at < 0 || sample.timeUs <= timeUs)) {
                at = i;
            }
        }
        position = at < 0 ? file.samples.size() : at;
    }

    @Implementation
    protected boolean advance() {
        next(position + 1);
        return position < file.samples.size();
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        DeviceMediaFile.Sample sample = current();
        if (sample == null) {
            return -1;
        }
        buffer.clear();
        buffer.position(offset);
        buffer.put(file.data(sample));
        buffer.limit(offset + sample.size);
        buffer.position(offset);
        return sample.size;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        DeviceMediaFile.Sample sample = current();
        return sample == null ? -1 : sample.track;
    }

    @Implementation
    protected long getSampleTime() {
        DeviceMediaFile.Sample sample = current();
        return sample == null ? -1 : sample.timeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        DeviceMediaFile.Sample sample = current();
        return sample == null ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected void release() {
        file = null;
        selected.clear();
    }

    private DeviceMediaFile.Sample current() {
        return file == null || position < 0 || position >= file.samples.size() ? null : file.samples.get(position);
    }

    private void next(int from) {
        position = from;
        while (position < file.samples.size() && !selected.contains(file.samples.get(position).track)) {
            position++;
        }
    }
}
