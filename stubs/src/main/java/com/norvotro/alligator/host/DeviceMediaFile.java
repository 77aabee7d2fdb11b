/*
 * Part of the stand-in for the device's media framework (its native muxer, extractor, retriever and
 * codecs are not to be had here): the file format that ShadowDeviceMuxer writes and ShadowDeviceExtractor
 * and ShadowDeviceRetriever read. Not MP4, but its plain equivalent: a header with the orientation and
 * each track's format, then the timed samples in the order written. The readers also take ADTS streams
 * (.aac). Under the stand-in codecs (see Device) an AAC sample carries 16-bit PCM and an H.264 sample a
 * deflated YUV420 semi-planar frame, so lengths and frames are read back from the samples themselves.
 */
package com.norvotro.alligator.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class DeviceMediaFile {

    static final int MAGIC = 0x414c4d46;
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};

    static final class Sample {
        final int track;
        final long timeUs;
        final int flags;
        final int offset;
        final int size;

        Sample(int track, long timeUs, int flags, int offset, int size) {
            this.track = track;
            this.timeUs = timeUs;
            this.flags = flags;
            this.offset = offset;
            this.size = size;
        }
    }

    private final byte[] bytes;
    final List<MediaFormat> formats = new ArrayList<>();
    final List<Sample> samples = new ArrayList<>();
    int orientation;

    private DeviceMediaFile(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Writes the header: orientation and the tracks' formats (numbers and strings). */
    static void writeHeader(DataOutputStream out, int orientation, List<MediaFormat> formats) throws IOException {
        out.writeInt(MAGIC);
        out.writeInt(orientation);
        out.writeInt(formats.size());
        for (MediaFormat format : formats) {
            List<String> keys = new ArrayList<>();
            for (String key : format.getKeys()) {
                // Keys whose values are ByteBuffers, such as the codec-specific data (csd-0) that
                // a real MP4 keeps for AAC and H.264, are not written, so formats read back from
                // this file never carry them.
                if (format.getValueTypeForKey(key) != MediaFormat.TYPE_BYTE_BUFFER) {
                    keys.add(key);
                }
            }
            out.writeInt(keys.size());
            for (String key : keys) {
                int type = format.getValueTypeForKey(key);
                writeString(out, key);
                out.writeByte(type);
                if (type == MediaFormat.TYPE_INTEGER) {
                    out.writeInt(format.getInteger(key));
                } else if (type == MediaFormat.TYPE_LONG) {
                    out.writeLong(format.getLong(key));
                } else if (type == MediaFormat.TYPE_FLOAT) {
                    out.writeFloat(format.getFloat(key));
                } else {
                    writeString(out, String.valueOf(format.getString(key)));
                }
            }
        }
    }

    /**
     * Writes a video of the picture durationMs long (a frame each half second) with, where audioPath
     * is a media file, its audio from audioInMs to audioOutMs.
     */
    public static void writeStill(String path, Bitmap picture, long durationMs, String audioPath, long audioInMs,
                                  long audioOutMs) throws IOException {
        byte[] nv12 = ShadowDeviceCamera.nv21(picture);
        int width = picture.getWidth() / 2 * 2;
        int height = picture.getHeight() / 2 * 2;
        for (int i = width * height; i + 1 < nv12.length; i += 2) {
            byte v = nv12[i];
            nv12[i] = nv12[i + 1];
            nv12[i + 1] = v;
        }
        ByteBuffer frame = ByteBuffer.allocate(nv12.length + 1024);
        Device.deflate(ByteBuffer.wrap(nv12), frame);
        frame.flip();
        List<MediaFormat> formats = new ArrayList<>();
        formats.add(MediaFormat.createVideoFormat("video/avc", width, height));
        formats.get(0).setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        DeviceMediaFile audio = audioPath == null ? null : read(audioPath);
        int audioTrack = -1;
        for (int i = 0; audio != null && i < audio.formats.size(); i++) {
            if (audioTrack < 0 && isAudio(audio.formats.get(i))) {
                audioTrack = i;
                MediaFormat format = audio.formats.get(i);
                format.setLong(MediaFormat.KEY_DURATION, Math.max(0,
                        Math.min(format.getLong(MediaFormat.KEY_DURATION), audioOutMs * 1000) - audioInMs * 1000));
                formats.add(format);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            writeHeader(out, 0, formats);
            for (long ms = 0; ms < Math.max(durationMs, 1); ms += 500) {
                writeSample(out, 0, ms * 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME, frame.duplicate());
            }
            for (Sample sample : audioTrack < 0 ? new ArrayList<Sample>() : audio.samples) {
                if (sample.track == audioTrack && sample.timeUs >= audioInMs * 1000 && sample.timeUs < audioOutMs * 1000) {
                    writeSample(out, 1, sample.timeUs - audioInMs * 1000, sample.flags, audio.data(sample));
                }
            }
        }
    }

    static void writeSample(DataOutputStream out, int track, long timeUs, int flags, ByteBuffer data) throws IOException {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        out.writeInt(track);
        out.writeLong(timeUs);
        out.writeInt(flags);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** Reads a file of this format or an ADTS stream; IOException for anything else. */
    static DeviceMediaFile read(String path) throws IOException {
        DeviceMediaFile file = new DeviceMediaFile(Files.readAllBytes(new File(path).toPath()));
        ByteBuffer in = ByteBuffer.wrap(file.bytes);
        try {
            if (file.bytes.length < 4 || in.getInt() != MAGIC) {
                file.readAdts();
                return file;
            }
            file.orientation = in.getInt();
            for (int tracks = in.getInt(); tracks > 0; tracks--) {
                MediaFormat format = new MediaFormat();
                for (int keys = in.getInt(); keys > 0; keys--) {
                    String key = string(in);
                    int type = in.get();
                    if (type == MediaFormat.TYPE_INTEGER) {
                        format.setInteger(key, in.getInt());
                    } else if (type == MediaFormat.TYPE_LONG) {
                        format.setLong(key, in.getLong());
                    } else if (type == MediaFormat.TYPE_FLOAT) {
                        format.setFloat(key, in.getFloat());
                    } else {
                        format.setString(key, string(in));
                    }
                }
                file.formats.add(format);
            }
            while (in.remaining() >= 20) {
                Sample sample = new Sample(in.getInt(), in.getLong(), in.getInt(), in.position() + 4, in.getInt());
                file.samples.add(sample);
                in.position(sample.offset + sample.size);
            }
        } catch (RuntimeException e) {
            throw new IOException("not a media file: " + path, e);
        }
        file.setDurations();
        return file;
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xffff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** ADTS: a 7-byte header (9 with a CRC) before each frame, which holds its length, rate and channels. */
    private void readAdts() throws IOException {
        int offset = 0;
        long timeUs = 0;
        while (offset + 7 <= bytes.length) {
            if ((bytes[offset] & 0xff) != 0xff || (bytes[offset + 1] & 0xf0) != 0xf0) {
                throw new IOException("not a media file");
            }
            int headerSize = (bytes[offset + 1] & 1) == 1 ? 7 : 9;
            int frameLength = ((bytes[offset + 3] & 3) << 11) | ((bytes[offset + 4] & 0xff) << 3)
                    | ((bytes[offset + 5] & 0xe0) >> 5);
            int rate = ADTS_RATES[(bytes[offset + 2] >> 2) & 0xf];
            int channels = ((bytes[offset + 2] & 1) << 2) | ((bytes[offset + 3] >> 6) & 3);
            if (formats.isEmpty()) {
                formats.add(MediaFormat.createAudioFormat("audio/mp4a-latm", rate, channels));
            }
            int size = frameLength - headerSize;
            samples.add(new Sample(0, timeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME, offset + headerSize, size));
            // Unlike real ADTS, where each frame holds 1024 compressed samples whatever its byte
            // size, time advances by the frame's bytes read as 16-bit PCM. For example, 4096 bytes
            // of stereo at 44100 Hz give 4096 * 1000000 / (2 * 2 * 44100) = 23219 µs.
            timeUs += size * 1000000L / (2L * Math.max(channels, 1) * rate);
            offset += Math.max(frameLength, 7);
        }
        if (formats.isEmpty()) {
            throw new IOException("not a media file");
        }
        setDurations();
    }

    /**
     * A track lasts as long as its format says where it was written with its length, else to its last
     * sample's end: the PCM it holds for audio, else the gap before it.
     */
    private void setDurations() {
        for (int track = 0; track < formats.size(); track++) {
            MediaFormat format = formats.get(track);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                continue;
            }
            long last = 0;
            long previous = 0;
            long sampleUs = 0;
            for (Sample sample : samples) {
                if (sample.track == track) {
                    previous = last;
                    last = sample.timeUs;
                    // Audio takes the same PCM reading as readAdts. Video adds the gap before its
                    // last sample, so frames at 0 and 500000 µs give a duration of 1000000 µs.
                    sampleUs = isAudio(format)
                            ? sample.size * 1000000L / (2L * channels(format) * format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
                            : last - previous;
                }
            }
            format.setLong(MediaFormat.KEY_DURATION, last + sampleUs);
        }
    }

    long durationUs() {
        long duration = 0;
        for (MediaFormat format : formats) {
            duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
        }
        return duration;
    }

    int videoTrack() {
        for (int i = 0; i < formats.size(); i++) {
            if (formats.get(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    ByteBuffer data(Sample sample) {
        return ByteBuffer.wrap(bytes, sample.offset, sample.size);
    }

    /** The video frame shown at timeUs (the last one starting at or before it), upright; null without video. */
    Bitmap frameAt(long timeUs) {
        int track = videoTrack();
        Sample shown = null;
        for (Sample sample : samples) {
            if (sample.track == track && (shown == null || sample.timeUs <= Math.max(timeUs, 0))) {
                shown = sample;
            }
        }
        if (shown == null) {
            return null;
        }
        MediaFormat format = formats.get(track);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        byte[] yuv = inflate(Arrays.copyOfRange(bytes, shown.offset, shown.offset + shown.size));
        if (yuv.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int l = Math.max(0, (yuv[y * width + x] & 0xff) - 16) * 1192;
                int u = (yuv[uv] & 0xff) - 128;
                int v = (yuv[uv + 1] & 0xff) - 128;
                int r = clamp((l + 1634 * v) >> 10);
                int g = clamp((l - 833 * v - 400 * u) >> 10);
                int b = clamp((l + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (orientation % 360 == 0) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
    }

    static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // Corrupt deflate data gives an empty array rather than an exception, so frameAt
            // returns null for that frame.
            return new byte[0];
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    static boolean isAudio(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME).startsWith("audio/");
    }

    private static int channels(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? Math.max(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) : 1;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
