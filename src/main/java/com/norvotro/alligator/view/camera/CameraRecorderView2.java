package com.norvotro.alligator.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.norvotro.alligator.framework.media.CameraTextureProvider;
import com.norvotro.alligator.framework.media.OnMediaRecordListener;
import com.norvotro.alligator.framework.media.encoder.MediaCodecRecord;
import com.norvotro.alligator.framework.media.encoder.VideoRecorderCapture;
import com.norvotro.alligator.utils.DataCache;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.alligator.view.story.loader.Platform;
import com.norvotro.core.utils.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The camera screen's viewfinder and recorder. It shows the device camera's preview
 * ({@link CameraTextureProvider}) while resumed; {@link #takePic()} reports the frame on screen as a
 * photo, and {@link #startRecording()} / {@link #stopRecording()} record the preview with the microphone
 * into an mp4 ({@link MediaCodecRecord}), at most {@link #setRecordDuration} ms long. Everything is
 * reported to the {@link OnMediaRecordListener} on the main thread. Where there is no camera to show (no
 * device camera, or no hardware-drawn preview) the frames are the view's own blank picture.
 */
public class CameraRecorderView2 extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;
    private static final int PHOTO_QUALITY = 90;

    private final CameraTextureProvider provider = new CameraTextureProvider();
    private OnMediaRecordListener listener;
    private MediaCodecRecord record;
    private VideoRecorderCapture capture;
    private Bitmap captureFrame;
    private Point previewSize;
    private String videoPath;
    private Bitmap videoFirstFrame;
    private long recordDuration = 15000;
    private int refreshProgressTime = 50;
    private boolean paused;

    public CameraRecorderView2(Context context) {
        this(context, null);
    }

    public CameraRecorderView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraRecorderView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void attachRecordStateListener(OnMediaRecordListener listener) {
        this.listener = listener;
    }

    /** The longest recording, in ms. */
    public void setRecordDuration(int duration) {
        this.recordDuration = duration;
    }

    /** How often (ms) the recording's length is reported. */
    public void setRefreshProgressTime(int refreshProgressTime) {
        this.refreshProgressTime = refreshProgressTime;
    }

    public void startRecording() {
        if (record != null && capture != null) {
            return;
        }
        videoPath = new PathManager.Builder("camera/").strategy(PathManager.STRATEGY.TEMP).build()
                + DataCache.genetateUniqueName(".mp4");
        videoFirstFrame = currentFrame();
        capture = new VideoRecorderCapture();
        int[] size = videoSize();
        record = MediaCodecRecord.with(videoPath)
                .videoSize(size[0], size[1])
                .maxDuration(recordDuration)
                .bindVideoRecorderCapture(capture)
                .listener(recordingStateListener)
                .build();
        record.setRefreshProgressTime(refreshProgressTime);
        record.startRecording();
    }

    public void stopRecording() {
        if (record != null && capture != null) {
            capture = null;
            record.stopRecording();
        }
    }

    /** True when the last recording lasted longer than {@code minDuration} ms. */
    public boolean isStandard(int minDuration) {
        return record != null && record.getDuration() > minDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Bitmap getVideoFirstFrame() {
        return videoFirstFrame;
    }

    /** Reports the frame on screen to the listener's captureFrame. */
    public void takePic() {
        final Bitmap frame = currentFrame();
        post(l -> l.captureFrame(frame));
    }

    /** Saves a photo frame as a jpeg, off the main thread, and hands its path to {@code callback} on it. */
    public void handlerBitmap(final Bitmap bitmap, final Func<String> callback) {
        final String dir = new PathManager.Builder("camera/").strategy(PathManager.STRATEGY.TEMP).build();
        Observable.fromCallable(() -> {
            String path = dir + DataCache.genetateUniqueName(".jpg");
            try (OutputStream out = new FileOutputStream(path)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, out)) {
                    throw new IOException("photo not written");
                }
            }
            return path;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::run, error -> {
                    if (listener != null) {
                        listener.error(-1, error.getMessage());
                    }
                });
    }

    public void switchCamera() {
        provider.switchCamera();
    }

    public void flashOn(boolean on) {
        provider.flashOn(on, false);
    }

    /** {@code scale} from 0 (none) to 1 (the most the camera zooms). */
    public void zoomCamera(float scale) {
        provider.zoomCamera(scale);
    }

    public void zoomCameraDefault() {
        provider.zoomCamera(0);
    }

    /** Stops a recording and deletes its file; the next take starts afresh. */
    public void releaseMediaResource() {
        stopRecording();
        if (videoPath != null) {
            new File(videoPath).delete();
            videoPath = null;
        }
        videoFirstFrame = null;
    }

    public void onPause() {
        paused = true;
        stopRecording();
        provider.close();
    }

    public void onResume() {
        paused = false;
        if (isAvailable()) {
            openCamera(getSurfaceTexture());
        }
    }

    private void openCamera(SurfaceTexture texture) {
        previewSize = provider.open(texture);
    }

    /** The preview's size, its short side at most 720, or 720x1280 with no preview. */
    private int[] videoSize() {
        int width = previewSize != null ? previewSize.x : DEFAULT_WIDTH;
        int height = previewSize != null ? previewSize.y : DEFAULT_HEIGHT;
        float scale = Math.min(1f, DEFAULT_WIDTH * 1f / Math.min(width, height));
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    private Bitmap currentFrame() {
        Bitmap frame = isAvailable() ? getBitmap() : null;
        if (frame == null) {
            int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
            int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        return frame;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (!paused) {
            openCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopRecording();
        provider.close();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        VideoRecorderCapture current = capture;
        if (current != null && current.isCapturing()) {
            int[] size = videoSize();
            if (captureFrame == null || captureFrame.getWidth() != size[0] || captureFrame.getHeight() != size[1]) {
                captureFrame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            }
            current.drawFrame(getBitmap(captureFrame));
        }
    }

    private final MediaCodecRecord.MediaRecordingStateListener recordingStateListener =
            new MediaCodecRecord.MediaRecordingStateListener() {
                @Override
                public void onStart() {
                    post(l -> l.start());
                }

                @Override
                public void onStop() {
                    post(l -> l.stop());
                }

                @Override
                public void onProgress(long time) {
                    post(l -> l.progress(time));
                }

                @Override
                public void recordTimeEnd() {
                    post(OnMediaRecordListener::recordTimeUp);
                }

                @Override
                public void onError(int errorType, String errorInfo) {
                    post(l -> l.error(errorType, errorInfo));
                }
            };

    private void post(Func<OnMediaRecordListener> call) {
        Platform.get().execute(() -> {
            if (listener != null) {
                call.run(listener);
            }
        });
    }
}
