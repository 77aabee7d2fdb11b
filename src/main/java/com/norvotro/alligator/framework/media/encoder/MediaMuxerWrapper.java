package com.norvotro.alligator.framework.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * The mp4 file the recorder writes. The muxer starts once recording is started ({@link #start()}) and
 * every encoder counted by {@link #setEncodeCount} has added its track; samples are written only
 * while it runs. {@link #stop()} finishes the file.
 */
public class MediaMuxerWrapper {

    private final MediaMuxer mMuxer;
    private int mEncodeCount = 1;
    private int mTrackCount;
    private boolean mStartRequested;
    private boolean mStarted;

    public MediaMuxerWrapper(String path) throws Exception {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized void setEncodeCount(int count) {
        mEncodeCount = count;
    }

    public synchronized void start() {
        mStartRequested = true;
        startIfReady();
    }

    synchronized int addTrack(MediaFormat format) {
        if (mStarted) {
            throw new IllegalStateException("muxer already started");
        }
        int index = mMuxer.addTrack(format);
        mTrackCount++;
        startIfReady();
        return index;
    }

    /** Waits up to {@code timeoutMs} for the muxer to run; true if it does. */
    synchronized boolean awaitStarted(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!mStarted) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return mStarted;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mStarted) {
            mMuxer.writeSampleData(track, data, info);
        }
    }

    public synchronized void stop() {
        if (mStarted) {
            mMuxer.stop();
            mStarted = false;
        }
        mMuxer.release();
        notifyAll();
    }

    private void startIfReady() {
        if (mStartRequested && !mStarted && mTrackCount >= mEncodeCount) {
            mMuxer.start();
            mStarted = true;
            notifyAll();
        }
    }
}
