/*
 * Runs one recording session that writes video and optional audio to a single file through
 * MediaMuxerWrapper. A builder chain (with, videoSize, bindVideoRecorderCapture, listener, build)
 * creates the muxer, the encoders and the audio capture thread. Each encoder, once prepared, is
 * attached to its capture source. startRecording and stopRecording only post messages to a private
 * HandlerThread. Start, stop, periodic progress and shutdown therefore run in order on that one
 * thread. Stopping releases the encoders and quits that thread, so an instance records once and
 * cannot be restarted.
 */
package com.norvotro.alligator.framework.media.encoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class MediaCodecRecord {

    /**
     * Message codes handled by the dispatch handler in initThread.
     */
    private static final int START_RECORDING = 0;
    private static final int STOP_RECORDING = 1;
    private static final int REFRESH_PROGRESS = 2;
    private static final int DELETE_VIDEO_FILE = 3;
    private static final int DESTROY_RECORDING = 4;

    private MediaMuxerWrapper mMuxerWrapper;
    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;

    private VideoRecorderCapture videoRecorderCapture;
    private AudioCaptureThread audioCaptureThread;

    private int mVideoWidth;
    private int mVideoHeight;

    private String mVideoPath;

    private boolean enableAudio = true;

    /**
     * True only between a successful start and the stop; read from the caller's thread and the
     * dispatch thread.
     */
    private volatile boolean isStartFlag = false;

    /**
     * Zero means not set yet; getDuration relies on this.
     */
    private long startTime;
    private long endTime;

    private long totalTime = 15000;      // 开始默认最长录制时间为15s
    private int refreshProgressTime = 50;   // 每50毫秒刷新一次进度

    private HandlerThread dispatchThread;
    private Handler dispatchHandle;
    private MediaRecordingStateListener mListener;

    /**
     * An empty path throws at once. A valid one starts the dispatch thread, so every instance owns
     * a running thread.
     */
    private MediaCodecRecord(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            throw new NullPointerException("video path is null");
        }
        mVideoPath = videoPath;
        initThread();
    }

    public static MediaCodecRecord with(String videoPath) {
        return new MediaCodecRecord(videoPath);
    }

    public MediaCodecRecord disableAudio() {
        enableAudio = false;
        return this;
    }

    /**
     * 监听回调
     */
    public MediaCodecRecord listener(MediaRecordingStateListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 限制录制最长时间
     *
     * @param totalRecordTime 单位:毫秒(ms)
     */
    public MediaCodecRecord maxDuration(long totalRecordTime) {
        totalTime = totalRecordTime;
        return this;
    }

    /**
     * 设置视频录制的分辨率
     */
    public MediaCodecRecord videoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        return this;
    }

    public MediaCodecRecord bindVideoRecorderCapture(VideoRecorderCapture videoRecorderCapture) {
        this.videoRecorderCapture = videoRecorderCapture;
        return this;
    }

    /**
     * If the muxer cannot be created, the encoders stay null and handleStartRecording only logs.
     * Otherwise the muxer is told whether to expect one encoder (video) or two (video and audio).
     * The audio capture thread begins recording here, before start is requested.
     */
    public MediaCodecRecord build() {
        try {
            mMuxerWrapper = new MediaMuxerWrapper(mVideoPath);
        } catch (Exception e) {
            e.printStackTrace();
            mMuxerWrapper = null;
        }
        if (mMuxerWrapper == null) return this;
        int encodeCount = 1;
        // Uses the current size fields, so videoSize must be called before build.
        mVideoEncoder = new MediaVideoEncoder(mMuxerWrapper, encoderListener, mVideoWidth, mVideoHeight);
        if (enableAudio) {
            encodeCount++;
            mAudioEncoder = new MediaAudioEncoder(mMuxerWrapper, encoderListener);
            audioCaptureThread = new AudioCaptureThread(audioCaptureListener);
        }
        mMuxerWrapper.setEncodeCount(encodeCount);
        return this;
    }

    /**
     * Only queues the request; the start runs later on the dispatch thread.
     */
    public void startRecording() {
        dispatchHandle.sendEmptyMessage(START_RECORDING);
    }

    /**
     * Detaches the encoders from both capture sources before queuing the stop, so no new frames
     * reach encoders that are about to stop. If recording never started, the dispatch thread is
     * interrupted first.
     */
    public void stopRecording() {
        if (!isStartFlag) {
            dispatchThread.interrupt();
        }

        if (videoRecorderCapture != null) {
            videoRecorderCapture.setVideoEncoder(null);
            videoRecorderCapture = null;
        }
        if (audioCaptureThread != null) {
            audioCaptureThread.setAudioEncoder(null);
            audioCaptureThread.stop();
            audioCaptureThread = null;
        }

        dispatchHandle.sendEmptyMessage(STOP_RECORDING);
    }

    /**
     * The video branch requires bindVideoRecorderCapture to have been called before build.
     */
    private MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onPrepared(MediaEncoder encoder) {
            // 将编码器交给对应的数据采集器
            if (encoder instanceof MediaVideoEncoder) {
                videoRecorderCapture.setVideoEncoder((MediaVideoEncoder) encoder);
            } else if (encoder instanceof MediaAudioEncoder) {
                audioCaptureThread.setAudioEncoder((MediaAudioEncoder) encoder);
            }
        }

        // mListener must be set; after releasing the encoder's lock the whole session is stopped.
        @Override
        public void onError(MediaEncoder encoder, int errorCode, String errorInfo) {
            mListener.onError(errorCode, errorInfo);
            encoder.releaseLock();
            stopRecording();
        }
    };

    private AudioCaptureThread.AudioCaptureListener audioCaptureListener = new AudioCaptureThread.AudioCaptureListener() {
        @Override
        public void onError(int type, String errorMessage) {
        }
    };

    /**
     * Delay in milliseconds between onProgress callbacks.
     */
    public void setRefreshProgressTime(int refreshProgressTime) {
        this.refreshProgressTime = refreshProgressTime;
    }


    private void initThread() {
        dispatchThread = new HandlerThread("record-thread");
        dispatchThread.start();
        dispatchHandle = new Handler(dispatchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_RECORDING:
                        // A repeated start is ignored; progress ticks begin only if the start
                        // succeeded, which requires the muxer to exist.
                        if (isStartFlag) break;
                        handleStartRecording();
                        if (isStartFlag) sendEmptyMessage(REFRESH_PROGRESS);
                        break;
                    case STOP_RECORDING:
                        // Drops the pending tick so no progress arrives after the stop.
                        removeMessages(REFRESH_PROGRESS);
                        handleStopRecording();
                        break;
                    case REFRESH_PROGRESS:
                        // With the defaults (15000 ms, 50 ms) about 300 ticks run. The first tick
                        // past 15000 ms reports recordTimeEnd, queues a stop and does not
                        // reschedule itself.
                        if (getDuration() > totalTime) {
                            if (mListener != null) {
                                mListener.recordTimeEnd();
                            }
                            stopRecording();
                            return;
                        }
                        if (mListener != null) {
                            mListener.onProgress(getDuration());
                        }
                        sendEmptyMessageDelayed(REFRESH_PROGRESS, refreshProgressTime);
                        break;
                    case DELETE_VIDEO_FILE:
                        if (!TextUtils.isEmpty(mVideoPath)) new File(mVideoPath).delete();
                        break;
                    // Ends the dispatch thread; messages sent after this are not handled.
                    case DESTROY_RECORDING:
                        Looper looper = Looper.myLooper();
                        if (looper != null) looper.quit();
                        break;
                }
            }
        };
    }

    /**
     * Returns 0 before start, the live elapsed time while recording, and a frozen value after
     * stop. For example, start at 1000 and now at 4200 gives 3200.
     */
    public long getDuration() {
        if (startTime == 0) {
            return 0;
        }
        long endTemp;
        if (endTime == 0) {
            endTemp = System.currentTimeMillis();
        } else {
            endTemp = endTime;
        }
        return endTemp - startTime;
    }

    /**
     * Starts both encoders before the muxer. The start time is set only after all three start, and
     * mListener must be non-null here.
     */
    private void handleStartRecording() {
        if (isStartFlag) return;
        if (mMuxerWrapper == null) {
            Log.e("test", "muxer not created, recording not started");
            return;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.start();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
        }
        mMuxerWrapper.start();
        startTime = System.currentTimeMillis();
        isStartFlag = true;
        mListener.onStart();
    }

    /**
     * Encoders are stopped before the muxer so their final output reaches it. endTime is set even
     * when recording never started, and getDuration still returns 0 in that case.
     */
    private void handleStopRecording() {
        Log.e("test", "code end record");

        if (isStartFlag) {
            if (mVideoEncoder != null) {
                mVideoEncoder.stop();
            }
            if (mAudioEncoder != null) {
                mAudioEncoder.stop();
            }

            if (mMuxerWrapper != null) {
                mMuxerWrapper.stop();
            }
            mListener.onStop();
        }
        isStartFlag = false;
        endTime = System.currentTimeMillis();
        release();

        Log.e("test", "code end record 2");

    }

    /**
     * Queues the looper shutdown behind any messages already pending, then drops all references so
     * the object cannot record again.
     */
    private void release() {
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
        }

        dispatchHandle.sendEmptyMessage(DESTROY_RECORDING);

        mVideoEncoder = null;
        mAudioEncoder = null;
        mMuxerWrapper = null;
    }


    /**
     * Callbacks run on the dispatch thread, not the caller's thread.
     */
    public interface MediaRecordingStateListener {
        void onStart();

        void onStop();

        void onProgress(long time);

        void recordTimeEnd();

        void onError(int errorType, String errorInfo);
    }
}
