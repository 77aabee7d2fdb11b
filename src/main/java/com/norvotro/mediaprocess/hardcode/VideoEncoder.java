/*
 * Pairs a surface-input H.264 MediaCodec encoder with a drain thread that moves its output into an
 * Mp4Muxer. The render thread calls start, then draws each frame into the surface and calls
 * frameAvailable, which wakes the drain thread. signalEnd ends the input and keeps the drain loop
 * polling until the end-of-stream buffer arrives. writeAudioData and stop both join the drain
 * thread first, so the audio is written only after the last video frame, and the codec is released
 * only once draining has stopped. An exception on the drain thread is kept in error, and stop
 * rethrows it.
 */
package com.norvotro.mediaprocess.hardcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The processor's H.264 encoder: frames are rendered into {@link #getOutputSurface()}; a thread of
 * its own moves the encoded frames into the {@link Mp4Muxer}, whose video track it adds when the
 * codec's format is known, starting the muxer once the audio track is counted too. Progress goes to
 * the listener as each frame's time (ns). After {@link #signalEnd()}, {@link #writeAudioData} waits
 * for the last frame before the audio is written; {@link #stop()} closes the file.
 */
class VideoEncoder implements Runnable {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final int TIMEOUT_USEC = 10000;

    private final Mp4Muxer muxer;
    private final MediaCodec codec;
    private final Surface surface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Guards requested and carries the wake-ups from frameAvailable to the drain thread.
     */
    private final Object lock = new Object();
    private Thread thread;
    private Mp4Muxer.MuxerProgressListener listener;
    /**
     * These fields are volatile because both the render thread and the drain thread read them.
     */
    private volatile boolean ended;
    private volatile boolean finished;
    private volatile Exception error;
    private boolean requested;
    /**
     * -1 until the codec reports its output format; samples are skipped while it is -1.
     */
    private int track = -1;

    VideoEncoder(Mp4Muxer muxer, int width, int height) throws MediaProcessException {
        this.muxer = muxer;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is 4 bits per pixel per second; for example, 720 × 1280 gives 3,686,400
        // bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created between configure and start.
            surface = codec.createInputSurface();
        } catch (IOException | RuntimeException e) {
            throw new MediaProcessException(e);
        }
    }

    Surface getOutputSurface() {
        return surface;
    }

    void bindOnProcessMediaListener(Mp4Muxer.MuxerProgressListener listener) {
        this.listener = listener;
    }

    void start() {
        codec.start();
        thread = new Thread(this, "video_encoder_thread");
        thread.start();
    }

    /** A frame was rendered into the surface. */
    void frameAvailable() {
        synchronized (lock) {
            requested = true;
            lock.notifyAll();
        }
    }

    void signalEnd() {
        // ended is set before the wake-up, so the drain thread, once woken, keeps polling until
        // end of stream instead of returning on an empty dequeue.
        codec.signalEndOfInputStream();
        ended = true;
        frameAvailable();
    }

    /** Waits for the video to be written, then writes the audio. */
    void writeAudioData(IAudioPart audioPart) {
        join();
        // Skipped when no video track was ever added or when draining failed.
        if (track >= 0 && error == null) {
            muxer.writeDataFromAudio(audioPart);
        }
    }

    void stop() throws MediaProcessException {
        join();
        // The join above ensures the drain thread no longer dequeues from the codec when it stops.
        codec.stop();
        codec.release();
        surface.release();
        if (track >= 0 && error == null) {
            muxer.stopMuxer();
        }
        if (error != null) {
            throw new MediaProcessException(error);
        }
    }

    private void join() {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the join may then return before the drain thread has
            // ended.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            while (!finished) {
                synchronized (lock) {
                    // The 100 ms timeout makes a drain run at least that often even without a
                    // notify; once ended is set, there is no waiting at all.
                    if (!requested && !ended) {
                        lock.wait(100);
                    }
                    // Cleared before draining, so a frameAvailable that arrives during the drain
                    // triggers another pass.
                    requested = false;
                }
                drain();
            }
        } catch (InterruptedException | MediaProcessException | RuntimeException e) {
            error = e;
            finished = true;
        }
    }

    private void drain() throws InterruptedException, MediaProcessException {
        while (!finished) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            // Before the end, an empty dequeue returns to waiting; after the end, the loop keeps
            // polling, 10 ms at a time, until the end-of-stream flag.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!ended) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first data buffer: the track is added and
                // counted, then the muxer is asked to start.
                track = muxer.addVideoTrack(codec.getOutputFormat());
                muxer.trackReady();
                muxer.startMuxer();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-config data also reaches the muxer through the output format, so it is
                    // not written as a sample.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && track >= 0 && data != null) {
                    muxer.writeSampleData(track, data, bufferInfo);
                    if (listener != null) {
                        // Converts µs to ns; for example, 40,000 µs is reported as 40,000,000.
                        listener.onProgress(bufferInfo.presentationTimeUs * 1000);
                    }
                }
                // Every buffer is given back, written or not; false because the encoder has no
                // output surface to render to.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    finished = true;
                }
            }
        }
    }
}
