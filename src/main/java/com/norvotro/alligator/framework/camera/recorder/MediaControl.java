/*
 * Drives one video recording at a time over a CameraGLView and forwards photo, frame and recording
 * events to a caller's listener on the main thread. startRecording makes a VideoInfo for the
 * output file and builds a MediaCodecRecord from the current size, duration limit and progress
 * interval; the recorder's stop callback then saves its duration into the VideoInfo and drops the
 * recorder. Path, duration and first frame are read from whichever of the two is live, and photo,
 * zoom and flash calls go straight to the shared CameraInstance.
 */
package com.norvotro.alligator.framework.camera.recorder;

import android.graphics.Bitmap;

import com.norvotro.alligator.framework.camera.encoder.MediaCodecRecord;
import com.norvotro.alligator.framework.camera.listener.CameraImpl;
import com.norvotro.alligator.framework.camera.listener.OnRecordStateListener;
import com.norvotro.alligator.framework.camera.listener.RunUiRecordListener;
import com.norvotro.alligator.framework.camera.model.VideoInfo;
import com.norvotro.alligator.framework.camera.views.CameraGLView;
import com.norvotro.alligator.framework.camera.views.CameraInstance;
import com.norvotro.core.utils.Func;

public class MediaControl implements CameraImpl{

    private VideoInfo videoInfo;
    private MediaCodecRecord mediaCodecRecord;
    private CameraGLView mCameraView;
    private RunUiRecordListener listener;
    /**
     * Progress interval and duration limit are only read in startRecording, so changing them
     * affects the next recording, not one in progress.
     */
    private int refreshProgressTime = 50;
    private long maxDuration = 15 * 1000;

    public MediaControl(CameraGLView cameraView, OnRecordStateListener listener) {
        this.mCameraView = cameraView;
        // captureFrameListener is a field initializer, so it is already set when the constructor
        // body runs here.
        mCameraView.setCaptureFrameListener(captureFrameListener);
        this.listener = new RunUiRecordListener(listener);
    }

    @Override
    public void startRecording(final String dir) {
        videoInfo = new VideoInfo(dir);
        mediaCodecRecord = MediaCodecRecord.with(videoInfo.getOutputVideoPath()).bindCameraView(mCameraView)
                .videoSize(mCameraView.getVideoWidth(), mCameraView.getVideoHeight())
                .listener(stateListener)
                .maxDuration(maxDuration)
                .build();
        mediaCodecRecord.setRefreshProgressTime(refreshProgressTime);
        mediaCodecRecord.startRecording();
    }

    @Override
    public void stopRecording() {
        if(mediaCodecRecord != null) {
            mediaCodecRecord.stopRecording();
        }
    }

    @Override
    public boolean isStandard(long minDuration) {
        // Strictly greater: a clip exactly minDuration long fails.
        return getDuration() > minDuration;
    }

    public long getDuration(){
        // While recording, the live recorder's duration; after onStop cleared it, the value saved
        // in videoInfo; 0 before any recording.
        return mediaCodecRecord != null ? mediaCodecRecord.getDuration() : (videoInfo != null ? videoInfo.getDuration() : 0);
    }

    @Override
    public String getVideoPath() {
        // Empty string, not null, before the first startRecording.
        return videoInfo == null ? "" : videoInfo.getOutputVideoPath();
    }

    @Override
    public void deleteFile() {
        if(videoInfo != null) {
            videoInfo.deleteFile();
        }
    }

    @Override
    public void takePhoto() {
        CameraInstance.getInstance().takePic(new Func<byte[]>() {
            @Override
            public void run(byte[] arg) {
                if(listener != null) {
                    listener.takePhotoSuccess(arg);
                }
            }
        });
    }

    @Override
    public void captureCurrentFrame() {
        mCameraView.captureCurrentFrame();
    }

    @Override
    public Bitmap getVideoFirstFrame(){
        return videoInfo != null ? videoInfo.getFirstFrame() : null;
    }

    @Override
    public void zoomCamera(float scale) {
        CameraInstance.getInstance().setZoomMode(scale);
    }

    @Override
    public void flashOn(boolean front, boolean flashOn) {
        CameraInstance.getInstance().ledOnOff(front, flashOn);
    }

    @Override
    public void setRefreshProgressTime(int refreshProgressTime) {
        this.refreshProgressTime = refreshProgressTime;
    }

    @Override
    public void setRecordDuration(long duration) {
        this.maxDuration = duration;
    }

    private CameraGLView.CaptureFrameListener captureFrameListener = new CameraGLView.CaptureFrameListener() {
        @Override
        public void onCaptureVideoFrame(Bitmap bitmap) {
            if(videoInfo != null) {
                videoInfo.setFirstFrame(bitmap);
            }
        }

        @Override
        public void onCapturePhotoFrame(Bitmap bitmap) {
            if(listener != null) {
                listener.captureFrame(bitmap);
            }
        }
    };

    private MediaCodecRecord.MediaRecordingStateListener stateListener = new MediaCodecRecord.MediaRecordingStateListener() {
        @Override
        public void onStart() {
            listener.start();
        }

        @Override
        public void onStop() {
            // Duration must be copied before the recorder is nulled, since getDuration falls back
            // to videoInfo afterwards; stopRecording then does nothing until the next start.
            videoInfo.setDuration(mediaCodecRecord.getDuration());
            mediaCodecRecord = null;
            listener.stop();
        }

        @Override
        public void onError(int what, String msg) {
            listener.error(what, msg);
        }

        @Override
        public void onProgress(long duration) {
            listener.progress(duration);
        }
    };
}
