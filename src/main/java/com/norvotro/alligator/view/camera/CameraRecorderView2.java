/*
 * The surface callbacks and onResume/onPause open and close the camera through the provider, and
 * paused keeps a surface that appears in the background from reopening it. Each preview frame is
 * stored as lastFrame and, while a capture is running, passed to it with the frame's size and
 * rotation. startRecording builds a matched pair of record and capture, and stopRecording drops
 * the capture so frames stop at once, while the record stays behind for its duration. Recorder
 * events and photos reach the listener through post, which reads the listener only when the call
 * runs.
 */
package com.norvotro.alligator.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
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
 * ({@link CameraTextureProvider}) while resumed; {@link #takePic()} reports the camera's picture, upright,
 * as a photo, and {@link #startRecording()} / {@link #stopRecording()} record the preview frames with the
 * microphone into an mp4 ({@link MediaCodecRecord}), at most {@link #setRecordDuration} ms long.
 * Everything is reported to the {@link OnMediaRecordListener} on the main thread. Without a camera the
 * photo and the first frame are the view's own blank picture.
 */
public class CameraRecorderView2 extends TextureView implements TextureView.SurfaceTextureListener,
        Camera.PreviewCallback {

    /**
     * Fallback size when neither the preview nor the view has one yet; 720 also caps the short
     * side of the video.
     */
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;
    /**
     * JPEG quality used by handlerBitmap.
     */
    private static final int PHOTO_QUALITY = 90;

    private final CameraTextureProvider provider = new CameraTextureProvider();
    private OnMediaRecordListener listener;
    private MediaCodecRecord record;
    private VideoRecorderCapture capture;
    /**
     * Latest NV21 preview buffer; cleared on resume so a frame from before a pause is never shown.
     */
    private byte[] lastFrame;
    private String videoPath;
    private Bitmap videoFirstFrame;
    private long recordDuration = 15000;
    private int refreshProgressTime = 50;
    /**
     * Set by onPause so that onSurfaceTextureAvailable doesn't reopen the camera while paused.
     */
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
        provider.setPreviewCallback(this);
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
        // Both set means a recording is running, so a second call does nothing; after
        // stopRecording the capture is null and a new call starts a fresh record.
        if (record != null && capture != null) {
            return;
        }
        videoPath = new PathManager.Builder("camera/").strategy(PathManager.STRATEGY.TEMP).build()
                + DataCache.genetateUniqueName(".mp4");
        // The first frame is taken before recording starts, from the latest preview frame.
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
            // The capture is cleared before the stop so onPreviewFrame feeds no more frames; the
            // record is kept so isStandard can still read its duration.
            capture = null;
            record.stopRecording();
        }
    }

    /** True when the last recording lasted longer than {@code minDuration} ms. */
    public boolean isStandard(int minDuration) {
        // A record whose duration reads 2500 checked against 3000 gives false; with no recording
        // yet it is false as well.
        return record != null && record.getDuration() > minDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Bitmap getVideoFirstFrame() {
        return videoFirstFrame;
    }

    /** Reports the camera's picture (without a camera, the blank frame) to the listener's captureFrame. */
    public void takePic() {
        final int rotation = provider.getFrameRotation();
        // The rotation is read when takePic is called and applied to the decoded JPEG in the
        // callback.
        boolean taking = provider.takePicture((jpeg, camera) -> {
            Bitmap picture = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // If the JPEG is missing or can't be decoded, the current frame is sent in its place.
            final Bitmap photo = picture == null ? currentFrame() : upright(picture, rotation);
            post(l -> l.captureFrame(photo));
        });
        // When the provider won't take a picture, a frame is reported at once, still through post.
        if (!taking) {
            final Bitmap frame = currentFrame();
            post(l -> l.captureFrame(frame));
        }
    }

    /** Saves a photo frame as a jpeg, off the main thread, and hands its path to {@code callback} on it. */
    public void handlerBitmap(final Bitmap bitmap, final Func<String> callback) {
        // The folder is resolved on the calling thread, while naming and writing the file happen
        // on the io scheduler.
        final String dir = new PathManager.Builder("camera/").strategy(PathManager.STRATEGY.TEMP).build();
        Observable.fromCallable(() -> {
            String path = dir + DataCache.genetateUniqueName(".jpg");
            try (OutputStream out = new FileOutputStream(path)) {
                // A failed compress becomes an error, which reaches the listener as code -1;
                // try-with-resources closes the stream in either case.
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
        // Recording is stopped before its file is deleted.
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

    /** Opens the camera; its preview shows once the view's texture is there. */
    public void onResume() {
        paused = false;
        lastFrame = null;
        // If the texture already exists the camera opens on it; otherwise it gets null, and
        // onSurfaceTextureAvailable opens it with the texture once that appears.
        provider.open(isAvailable() ? getSurfaceTexture() : null);
    }

    /** The preview upright, its short side at most 720, or 720x1280 with no preview. */
    private int[] videoSize() {
        Point frame = provider.getFrameSize();
        // At 90 or 270 degrees the sides swap: a 1920x1080 frame turned 90 becomes 1080x1920,
        // scaled by 720/1080 to 720x1280, while 640x480 becomes 480x640 and is never enlarged.
        boolean turned = provider.getFrameRotation() % 180 != 0;
        int width = frame.x > 0 ? (turned ? frame.y : frame.x) : DEFAULT_WIDTH;
        int height = frame.y > 0 ? (turned ? frame.x : frame.y) : DEFAULT_HEIGHT;
        float scale = Math.min(1f, DEFAULT_WIDTH * 1f / Math.min(width, height));
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    /** The last preview frame upright, else the view's picture, else a black one of the view's size. */
    private Bitmap currentFrame() {
        // nv21ToBitmap gives null when the frame size is unknown or the buffer is short, so the
        // code falls through to the texture's picture.
        Bitmap frame = lastFrame != null ? upright(nv21ToBitmap(lastFrame), provider.getFrameRotation()) : null;
        if (frame == null && isAvailable()) {
            frame = getBitmap();
        }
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
            provider.open(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        stopRecording();
        provider.close();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        lastFrame = data;
        // capture is read once, so a stopRecording in between can't null it between the check and
        // the call.
        VideoRecorderCapture current = capture;
        if (current != null && current.isCapturing()) {
            Point size = provider.getFrameSize();
            current.drawFrame(data, size.x, size.y, provider.getFrameRotation());
        }
    }

    /** An NV21 preview frame as a picture, as the sensor gives it (BT.601 video range). */
    private Bitmap nv21ToBitmap(byte[] nv21) {
        Point size = provider.getFrameSize();
        int width = size.x;
        int height = size.y;
        // NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
        // a 4x2 frame needs 8 + 4 = 12 bytes.
        if (width <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each 2x2 block shares one V,U pair, with V first; in a 4x2 frame, pixel (3, 1)
                // reads V at 8 + 0*4 + 1*2 = 10 and U at 11.
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                // The BT.601 coefficients are scaled by 1024 and shifted back by 10; Y 235 with
                // neutral chroma gives (219*1192)>>10 = 254, close to white.
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16) * 1192;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, (luma + 1634 * v) >> 10));
                int g = Math.max(0, Math.min(255, (luma - 833 * v - 400 * u) >> 10));
                int b = Math.max(0, Math.min(255, (luma + 2066 * u) >> 10));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap upright(Bitmap picture, int rotation) {
        // A rotation of 0 or 360 returns the same bitmap untouched, and so does null.
        if (picture == null || rotation % 360 == 0) {
            return picture;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    private final MediaCodecRecord.MediaRecordingStateListener recordingStateListener =
            new MediaCodecRecord.MediaRecordingStateListener() {
                @Override
                public void onStart() {
                    // Recorder callbacks are handed to post, so the listener always runs on the
                    // thread that post uses.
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
            // The listener is read when the call runs, so if none is attached by then the event is
            // dropped.
            if (listener != null) {
                call.run(listener);
            }
        });
    }
}
