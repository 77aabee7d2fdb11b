/*
 * Decodes the video track of one file with MediaCodec on its own thread and renders each frame
 * into a SurfaceTexture bound to the given GL texture. The constructor picks the track and
 * configures the codec; start() launches the thread, which feeds samples, drains output and, from
 * the second decoded frame on, waits through the shared SynchronousState so that all decoders and
 * the GL thread advance together. The GL thread calls updateTexImage to latch the latest frame.
 * When decoding stops, the codec is stopped and released, and the listener is told after that.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.norvotro.mediaprocess.hardcode.Utils.TrackUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 视频处理核心
 */
public class VideoDecoderTask implements Runnable {
    /**
     * Timeout for dequeuing codec buffers, in microseconds, i.e. 10 ms.
     */
    private static final int TIME_OUT = 10000;
    private final int mVideoTextureId;
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final String mVideoMime;
    private final MediaCodec mVideoDecoder;
    private final Thread videoDecoderThread;
    private final int mVideoDecoderTrack;
    private final MediaExtractor mExtractor;
    private final SurfaceTexture mVideoSurfaceTexture;
    /**
     * Time of the last queued sample, set when end of stream is queued; it is volatile because
     * other threads read it through getStopTime().
     */
    private volatile long mVideoStopTimeStamp;
    private long mLastSampleTime;
    private boolean isVideoEos;//输入端是否已送入流结束标记
    private OnDecoderListener decoderListener;
    private AtomicBoolean requestStop = new AtomicBoolean(false);

    private MediaCodec.BufferInfo mVideoDecoderBufferInfo = new MediaCodec.BufferInfo();
    //用来表示当前是否有新画面生成
    private AtomicBoolean frameAvailable = new AtomicBoolean(false);
    /**
     * Ensures that each decoder raises the decoding count only once.
     */
    private AtomicBoolean first = new AtomicBoolean(true);

    //用于跳过解码出的第一帧
    private AtomicInteger isFirstFrame = new AtomicInteger(0);

    private SynchronousState synchronousState ;

    VideoDecoderTask(String videoSourcePath, int videoTextureId, MediaExtractor extractor,
                     SynchronousState synchronousState) throws MediaProcessException {
        this.mExtractor = extractor;
        this.synchronousState = synchronousState;
        mVideoDecoderTrack = TrackUtils.selectVideoTrack(mExtractor);
        // A file without a video track fails here, before any codec is created.
        if (mVideoDecoderTrack == -1) {
            throw new MediaProcessException("未找到视频[" + videoSourcePath + "]的video的track");
        }
        MediaFormat mediaFormat = mExtractor.getTrackFormat(mVideoDecoderTrack);

        mVideoMime = mediaFormat.getString(MediaFormat.KEY_MIME);
        mVideoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Only the video track is selected, so readSampleData returns video samples alone.
        mExtractor.selectTrack(mVideoDecoderTrack);

        try {
            mVideoDecoder = MediaCodec.createDecoderByType(mVideoMime);
        } catch (IOException e) {
            throw new MediaProcessException(e);
        }

        mVideoTextureId = videoTextureId;
        // The decoder renders into this SurfaceTexture, which feeds the texture named by
        // videoTextureId.
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);

        // Fires when a new frame lands and only raises the flag.
        mVideoSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                frameAvailable.compareAndSet(false, true);
            }
        });

        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2500000);
        // Output goes to a Surface over the SurfaceTexture, so frames are rendered rather than
        // copied into buffers.
        mVideoDecoder.configure(mediaFormat, new Surface(mVideoSurfaceTexture), null, 0);


        // Created but not started; start() runs it.
        videoDecoderThread = new Thread(this, "video_decoder_thread");
    }

    void bindDecoderListener(OnDecoderListener onDecoderListener) {
        this.decoderListener = onDecoderListener;
    }

    @Override
    public void run() {
        Log.e("test", "线程启动 video decoder");
        // process() releases the codec in its finally block, so after a normal return onEnd comes
        // after the release, even when stopped or interrupted.
        process();
        if (decoderListener != null) {
            decoderListener.onEnd();
        }
        Log.e("test", "线程结束 video decoder");
    }

    private void process() {
        try {
            // The codec is stopped and released however decode() exits.
            mVideoDecoder.start();
            decode();
        } finally {
            mVideoDecoder.stop();
            mVideoDecoder.release();
        }
    }

    /** The loop of process(); it returns on interrupt, on stop(), or at the end of the stream. */
    private void decode() {
        // A stop request is seen only at the top of a pass, while an interrupt also ends the
        // semaphore wait below.
        while (!Thread.interrupted() && !requestStop.get()) {
            if (!isVideoEos) {
                // Once end of stream is queued, no more input is fed, but the loop keeps draining
                // output.
                isVideoEos = input();
            }

            // Blocks for up to 10 ms; the status codes below carry no frame and just start a new
            // pass.
            int outIndex = mVideoDecoder.dequeueOutputBuffer(mVideoDecoderBufferInfo, TIME_OUT);
            switch (outIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    break;
                default:

                    // The first decoded buffer skips the handshake but is still rendered by
                    // releaseOutputBuffer below.
                    if (isFirstFrame.get() == 0) {
                        //跳过第一帧
                        isFirstFrame.incrementAndGet();
                    } else {
                        if (first.compareAndSet(true, false)) {
                            // This decoder counts as running from its second frame on; the GL
                            // thread's canRun spin waits for all decoders.
                            synchronousState.increment();
                        }

                        // Polls every 10 ms until every registered decoder has reached this point.
                        while (!synchronousState.canRun()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and leaves; process() then releases
                                // the codec.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        // Reports this frame to the GL thread, then blocks until openNextFrame
                        // grants a permit.
                        synchronousState.decoderCurrentFrameFinish();
                        try {
                            synchronousState.waitForDecoderNextFrame();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }

                    // render=true sends the buffer to the SurfaceTexture, so a gated frame appears
                    // only after its permit.
                    mVideoDecoder.releaseOutputBuffer(outIndex, true);
                    break;
            }

            // The flags come from the last output buffer dequeued, so the loop ends after the
            // end-of-stream buffer has been handled.
            if ((mVideoDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    /**
     * API 21 and later fetch a single buffer; older versions index the deprecated buffer array.
     */
    private static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            return codec.getInputBuffers()[index];
        }
    }

    /**
     * Feeds at most one sample per call and returns true only once the end-of-stream marker is
     * queued.
     */
    private boolean input() {
        boolean eosQueued = false;
        // A negative index means no input buffer became free within the timeout, so this call
        // feeds nothing.
        int inIndex = mVideoDecoder.dequeueInputBuffer(TIME_OUT);
        if (inIndex >= 0) {
            ByteBuffer buffer = getInputBuffer(mVideoDecoder, inIndex);
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                // An empty buffer that carries only the end-of-stream flag.
                mVideoDecoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                eosQueued = true;
                // MediaExtractor reports -1 here when no sample is left, so the time of the last
                // queued sample is used.
                mVideoStopTimeStamp = mLastSampleTime;
            } else {
                // The sample time is read before advance() moves to the next sample.
                mLastSampleTime = mExtractor.getSampleTime();
                mVideoDecoder.queueInputBuffer(inIndex, 0, sampleSize,
                        mLastSampleTime, 0);
                mExtractor.advance();
            }
        }
        return eosQueued;
    }

    /**
     * Sleeps in 5 ms steps until the wall time since startTime reaches the frame's presentation
     * time, e.g. a timestamp of 2,000,000 µs waits until 2000 ms have passed.
     */
    private void delayDecoder(MediaCodec.BufferInfo bufferInfo, long startTime) {
        while ((bufferInfo.presentationTimeUs / 1000) > (System.currentTimeMillis() - startTime)) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }


    void updateTexImage() {
        // Must run on the thread whose GL context owns the texture; it latches the newest decoded
        // frame.
        mVideoSurfaceTexture.updateTexImage();
    }

    SurfaceTexture getSurfaceTexture() {
        return mVideoSurfaceTexture;
    }

    int getTextureId() {
        return mVideoTextureId;
    }

    MediaCodec.BufferInfo getVideoDecoderBufferInfo() {
        return mVideoDecoderBufferInfo;
    }

    void start() {
        videoDecoderThread.start();
    }

    /**
     * 强制停止
     */
    void stop() {
        // Only sets a flag, which the decode loop reads at its next check.
        requestStop.compareAndSet(false, true);
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    boolean frameAvailable() {
        return frameAvailable.get();
    }

    long getStopTime() {
        // Zero until end of stream is queued, then the time of the last sample in microseconds.
        return mVideoStopTimeStamp;
    }
}
