/*
 * Records an MP4 by driving a video encoder, an optional audio encoder with its capture thread,
 * and a shared muxer, all from one handler thread. The builder methods set path, size, duration
 * limit, listener and camera view. build then creates the muxer, encoders and capture thread and
 * tells the muxer how many tracks to expect. startRecording and stopRecording only post messages,
 * so start, progress ticks, stop and teardown run in order on the dispatch thread. A stop ends in
 * release, which frees the encoders and quits that thread, so each instance records once.
 */
package com.norvotro.alligator.framework.camera.encoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.norvotro.alligator.framework.camera.views.CameraGLView;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CountDownLatch;

/**
 * 使用 MediaCodec 合成音视频 MP4
 */

public class MediaCodecRecord {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AUDIO_UNKNOW_MIME_TYPE, AUDIO_NO_PERMISSION, AUDIO_UNKNOW_ERROR, VIDEO_UNKNOW_MIME_TYPE})
    public @interface ErrorType {
    }

    /**
     * Error codes passed to onError, limited to these values by ErrorType.
     */
    public static final int AUDIO_UNKNOW_MIME_TYPE = 0;
    public static final int AUDIO_NO_PERMISSION = 1;
    public static final int AUDIO_UNKNOW_ERROR = 2;
    public static final int VIDEO_UNKNOW_MIME_TYPE = 3;

    /**
     * Message kinds handled by the dispatch handler.
     */
    private static final int START_RECORDING = 0;
    private static final int STOP_RECORDING = 1;
    private static final int REFRESH_PROGRESS = 2;//刷新进度条
    private static final int DELETE_VIDEO_FILE = 3;
    private static final int DESTROY_RECORDING = 4;

    /**
     * 负责录音的线程管理
     */
    private HandlerThread dispatchThread;
    private Handler dispatchHandle;
    private MediaMuxerWrapper mMuxerWrapper;

    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;//音频编码器

    private MediaRecordingStateListener mListener;
    private String mVideoPath;
    private int mVideoWidth;
    private int mVideoHeight;

    private boolean enableAudio = true;//是否允许录音，默认是允许录的

    private AudioCaptureCode audioCaptureCode;
    /**
     * Single-use latch shared with the capture thread; it opens on the first captured sample or
     * when capture ends.
     */
    private CountDownLatch audioDownLatch = new CountDownLatch(1);
    private long startTime;
    private long endTime;
    private boolean isStartFlag = false;//是否已经开始录制了

    private CameraGLView cameraGLSView;

    /**
     * Default is 15000 ms; once getDuration exceeds it, a progress tick posts a stop.
     */
    private long totalTime = 15 * 1000;//最大时常，ms默认是15s  超过时间，则自动停止
    private int refreshProgressTime = 50;//刷新进度条的频率，默认是每间隔50毫米刷新1次进度条


    // 将准备好的视频编码器交给相机视图，编码出错时停止录制
    private MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                cameraGLSView.setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        // Can be called from the capture thread, so the stop is posted to the dispatch thread and
        // not run here.
        @Override
        public void onErrored(@ErrorType int type, String message) {
            if (mListener != null) mListener.onError(type, message);
            dispatchHandle.sendEmptyMessage(STOP_RECORDING);
        }
    };

    private MediaCodecRecord(String videoPath) {
        // An empty or null path is rejected; the dispatch thread starts here, so each instance
        // owns a thread until a stop leads to release.
        if (TextUtils.isEmpty(videoPath)) throw new NullPointerException("video path is null");
        this.mVideoPath = videoPath;
        initThread();
    }

    public static MediaCodecRecord with(String videoPath) {
        return new MediaCodecRecord(videoPath);
    }

    /**
     * 禁止录音，只录视频
     */
    public MediaCodecRecord disableAudio() {
        this.enableAudio = false;
        return this;
    }

    /**
     * 设置监听
     */
    public MediaCodecRecord listener(MediaRecordingStateListener mListener) {
        this.mListener = mListener;
        return this;
    }

    /**
     * 设置最大录制时长，单位是ms
     */
    public MediaCodecRecord maxDuration(long maxDuration) {
        this.totalTime = maxDuration;
        return this;
    }

    public MediaCodecRecord videoSize(int wdith, int height) {
        mVideoWidth = wdith;
        mVideoHeight = height;
        return this;
    }

    public MediaCodecRecord bindCameraView(CameraGLView cameraGLSView) {
        this.cameraGLSView = cameraGLSView;
        return this;
    }

    /**
     * If the muxer cannot be created, build returns with no encoders, and a later start does
     * nothing because handleStartRecording checks mMuxerWrapper; the track count is 1 for video
     * only and 2 with audio.
     */
    public MediaCodecRecord build() {
        try {
            mMuxerWrapper = new MediaMuxerWrapper(mVideoPath);
        } catch (IOException e) {
            e.printStackTrace();
            mMuxerWrapper = null;
        }
        if (mMuxerWrapper == null) return this;
        int encodeCount = 1;
        mVideoEncoder = new MediaVideoEncoder(mMuxerWrapper, encoderListener, this.mVideoWidth, this.mVideoHeight);
        if (enableAudio) {
            encodeCount = 2;
            mAudioEncoder = new MediaAudioEncoder(mMuxerWrapper, encoderListener);
            // Creating AudioCaptureCode starts microphone capture immediately, before
            // startRecording.
            audioCaptureCode = new AudioCaptureCode(audioDownLatch, encoderListener);
        }
        mMuxerWrapper.setEncodeCount(encodeCount);
        return this;
    }

    /**
     * send the start record message
     */
    public void startRecording() {
        // Returns at once; the work runs later on the dispatch thread.
        dispatchHandle.sendEmptyMessage(START_RECORDING);
    }

    /**
     * send the stop record message
     */
    public void stopRecording() {
        dispatchHandle.sendEmptyMessage(STOP_RECORDING);
    }

    /**
     * 设置进度条的刷新频率,默认是50ms
     */
    public void setRefreshProgressTime(int refreshProgressTime) {
        this.refreshProgressTime = refreshProgressTime;
    }

    public interface MediaRecordingStateListener {
        //开始录制
        void onStart();

        //停止录制
        void onStop();

        //进度
        void onProgress(long totalTime);

        //录制失败
        void onError(@ErrorType int errorType, String errorMessage);
    }

    private void initThread() {
        dispatchThread = new HandlerThread("record-thread");
        dispatchThread.start();
        dispatchHandle = new Handler(dispatchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_RECORDING://开始录制
                        // The flag is compared before and after, so only the call that actually
                        // began recording starts the progress ticks, and a repeated start does not
                        // add a second tick chain.
                        boolean wasStarted = isStartFlag;
                        MediaCodecRecord.this.handleStartRecording();
                        if (!wasStarted && isStartFlag) sendEmptyMessage(REFRESH_PROGRESS);
                        break;
                    case REFRESH_PROGRESS:
                        // Ticks repeat every refreshProgressTime ms; with the defaults, 50 ms
                        // ticks run until the duration passes 15000 ms, then a stop is posted and
                        // no further tick is scheduled.
                        if (getDuration() > totalTime) {
                            sendEmptyMessage(STOP_RECORDING);
                            return;
                        }
                        if (mListener != null) mListener.onProgress(getDuration());
                        sendEmptyMessageDelayed(REFRESH_PROGRESS, refreshProgressTime);
                        break;
                    case STOP_RECORDING://停止录制
                        // Pending ticks are removed first so none reports progress after the stop.
                        removeMessages(REFRESH_PROGRESS); //停止的时候
                        MediaCodecRecord.this.handleStopRecording();
                        break;
                    case DELETE_VIDEO_FILE:
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            //不需要mp4视频了 删掉
                            File file = new File(mVideoPath);
                            file.delete();//删除
                        }
                        break;
                    case DESTROY_RECORDING: {//销毁结束
                        // Quitting the looper ends the dispatch thread; messages posted after this
                        // are not handled.
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }
                    return;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 返回当前录制了多长时间
     */
    public long getDuration() {
        // Zero before start; while recording it counts up to now, and after stop it is fixed at
        // endTime − startTime, so a start at 1000 and a stop at 6000 give 5000.
        return startTime != 0 ? ((endTime == 0 ? System.currentTimeMillis() : endTime) - startTime) : 0;
    }

    private void handleStartRecording() {
        if (isStartFlag) return;//防止频繁多次点击开始录制
        if (mMuxerWrapper == null) return;
        if (audioCaptureCode != null) {
            try {
                // Blocks the dispatch thread until the capture thread reads its first sample or
                // exits; if capture failed, recording does not start and onStart is not sent.
                audioDownLatch.await();//等待音频采集是否成功
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!audioCaptureCode.isCaptureSuccess()) {//如果音频采集不成功，直接返回
                return;
            }
        }

        if (mVideoEncoder != null) {
            mVideoEncoder.start();
        }
        //开始录制 如果需要语音的情况下
        if (mAudioEncoder != null) mAudioEncoder.start();
        // The encoder is bound only after it has started, so samples read earlier are dropped by
        // the capture thread.
        if (audioCaptureCode != null) audioCaptureCode.bindEncoder(mAudioEncoder);//录音线程绑定这个编码类
        mMuxerWrapper.start();//开启录制
        startTime = System.currentTimeMillis();
        isStartFlag = true;
        if (mListener != null) mListener.onStart();
    }

    private void handleStopRecording() {
        // Stops capture, then video, then audio, then the muxer; onStop is sent only if recording
        // really started.
        if (isStartFlag) {//表示真的know开始录制了
            if (cameraGLSView != null) {
                cameraGLSView.setVideoEncoder(null);
            }

            //先中断音频采集
            if (audioCaptureCode != null) audioCaptureCode.stop();
            //停止视频编码
            if (mVideoEncoder != null) mVideoEncoder.stop();
            //停止音频编码
            if (mAudioEncoder != null) mAudioEncoder.stop();
            //停止
            if (mMuxerWrapper != null) mMuxerWrapper.stop();


            if (mListener != null) mListener.onStop();
        } else if (audioCaptureCode != null) {
            audioCaptureCode.stop();
        }
        isStartFlag = false;

        // endTime is set even without a start, and getDuration then stays 0 because startTime is
        // 0.
        endTime = System.currentTimeMillis();//没有开始的话，也置为当前时间

        //释放资源
        release();
    }

    /**
     * Frees the encoders, posts the message that quits the dispatch thread and drops the
     * references, so a later start returns early because the muxer is null.
     */
    private void release() {
        if (mVideoEncoder != null) mVideoEncoder.release();
        if (mAudioEncoder != null) mAudioEncoder.release();
        dispatchHandle.sendEmptyMessage(DESTROY_RECORDING);

        audioCaptureCode = null;
        mVideoEncoder = null;
        mAudioEncoder = null;
        mMuxerWrapper = null;
        cameraGLSView = null;
    }
}
