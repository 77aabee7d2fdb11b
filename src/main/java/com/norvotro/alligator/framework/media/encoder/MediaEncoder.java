package com.norvotro.alligator.framework.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Base of the recorder's encoders. {@link #start()} prepares the codec (the subclass's
 * {@link #prepare()}, which reports {@code onPrepared} so a capture source attaches) and starts a drain
 * thread that moves encoded output into the muxer: the track is added at the codec's first output
 * format, and samples are written once the muxer runs. Sources push input through
 * {@link #encode} (byte buffers) or the input surface, then call {@link #frameAvailableSoon()}.
 * {@link #stop()} ends the input stream and waits until the drain thread has written the end of
 * stream; {@link #release()} frees the codec.
 */
public abstract class MediaEncoder implements Runnable {

    private static final String TAG = "MediaEncoder";
    private static final int TIMEOUT_USEC = 10000;
    private static final long STOP_WAIT_MS = 3000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onError(MediaEncoder encoder, int errorCode, String errorInfo);
    }

    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    protected int mTrackIndex = -1;
    protected boolean mMuxerStarted;

    private final Object mSync = new Object();
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private volatile boolean mCapturing;
    private volatile boolean mEndOfStream;
    private int mRequestDrain;
    private Thread mDrainThread;
    private long mPrevPtsUs;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
    }

    /** Creates, configures and starts {@link #mMediaCodec}; reports onPrepared, or onError and no codec. */
    protected abstract void prepare() throws Exception;

    /** Tells the codec that no more input comes (the video encoder does it on its input surface). */
    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    public void start() {
        try {
            prepare();
        } catch (Exception e) {
            Log.e(TAG, "prepare", e);
            mListener.onError(this, 1, "encoder prepare failed: " + e.getMessage());
            return;
        }
        if (mMediaCodec == null) {
            return;
        }
        mCapturing = true;
        mDrainThread = new Thread(this, getClass().getSimpleName());
        mDrainThread.start();
    }

    /** Input is waiting: the drain thread looks for output. */
    public void frameAvailableSoon() {
        synchronized (mSync) {
            if (!mCapturing) {
                return;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
    }

    public void stop() {
        if (!mCapturing) {
            return;
        }
        mCapturing = false;
        signalEndOfInputStream();
        releaseLock();
        try {
            mDrainThread.join(STOP_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Wakes the drain thread, so a failed or stopped encoder does not hold it waiting. */
    public void releaseLock() {
        synchronized (mSync) {
            mSync.notifyAll();
        }
    }

    public void release() {
        mCapturing = false;
        releaseLock();
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (Exception ignored) {
                // already stopped
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (mSync) {
                if (mRequestDrain == 0 && mCapturing) {
                    try {
                        mSync.wait(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                mRequestDrain = 0;
            }
            drain();
            if (mEndOfStream || (!mCapturing && mMediaCodec == null)) {
                break;
            }
            if (!mCapturing) {
                // input has ended: keep draining until the codec hands out its end of stream
                drain();
                if (mEndOfStream) {
                    break;
                }
            }
        }
    }

    /** Queues {@code length} bytes of input (null: the end of stream) stamped {@code ptsUs}. */
    public void encode(ByteBuffer buffer, int length, long ptsUs) {
        MediaCodec codec = mMediaCodec;
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index < 0) {
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            if (buffer == null || length <= 0) {
                codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                input.put(buffer);
                codec.queueInputBuffer(index, 0, length, ptsUs, 0);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "encode", e);
        }
    }

    private void drain() {
        MediaCodec codec = mMediaCodec;
        if (codec == null) {
            return;
        }
        try {
            while (true) {
                int index = codec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    mTrackIndex = mMuxer.addTrack(format);
                    mMuxerStarted = mMuxer.awaitStarted(STOP_WAIT_MS);
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size > 0 && mMuxerStarted && data != null) {
                        mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                        mPrevPtsUs = mBufferInfo.presentationTimeUs;
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mEndOfStream = true;
                        return;
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "drain", e);
            mEndOfStream = true;
        }
    }

    /** A presentation time in µs that never goes back from the last written sample. */
    public long getPTSUs() {
        long now = System.nanoTime() / 1000L;
        return now < mPrevPtsUs ? mPrevPtsUs : now;
    }
}
