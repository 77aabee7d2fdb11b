package com.norvotro.alligator.framework.media;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.norvotro.alligator.framework.media.core.ITextureProvider;

import java.util.List;

/**
 * The device camera as a frame source: {@link #open} opens the back (or, after
 * {@link #switchCamera()}, the front) camera, turned for a portrait screen, with the preview size
 * closest to 1280x720 streaming into the given texture (an offscreen one for null), and returns that
 * size as seen on screen (portrait: width &lt; height). Returns null when there is no camera to open.
 * Each preview frame also goes to the {@link #setPreviewCallback preview callback} in NV21, as the
 * sensor sees it: {@link #getFrameSize()} large, turned {@link #getFrameRotation()} degrees from
 * upright.
 */
public class CameraTextureProvider implements ITextureProvider {

    private static final String TAG = "CameraTextureProvider";
    private static final int WANT_LONG_SIDE = 1280;
    private static final int WANT_SHORT_SIDE = 720;

    private Camera camera;
    private SurfaceTexture texture;
    private SurfaceTexture offscreen;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean landscape;
    private Camera.PreviewCallback previewCallback;
    private final Point frameSize = new Point();
    private int frameRotation;

    @Override
    public synchronized Point open(SurfaceTexture surface) {
        close();
        texture = surface;
        int id = findCamera(facing);
        if (id < 0) {
            return null;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation % 360) % 360 : info.orientation;
            camera.setDisplayOrientation(rotation);
            landscape = rotation % 180 == 0;
            frameRotation = info.orientation;
            if (surface == null) {
                offscreen = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(surface != null ? surface : offscreen);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            Camera.Size preview = camera.getParameters().getPreviewSize();
            frameSize.set(preview.width, preview.height);
            return landscape ? new Point(preview.width, preview.height) : new Point(preview.height, preview.width);
        } catch (Exception e) {
            Log.e(TAG, "open camera", e);
            close();
            return null;
        }
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /** The preview frames' size as the sensor gives them. */
    public synchronized Point getFrameSize() {
        return new Point(frameSize);
    }

    /** Degrees clockwise that turn a preview frame or picture upright. */
    public synchronized int getFrameRotation() {
        return frameRotation;
    }

    /**
     * Takes a picture; its jpeg goes to {@code jpeg}, then the preview runs again. False when no camera
     * is open.
     */
    public synchronized boolean takePicture(final Camera.PictureCallback jpeg) {
        if (camera == null) {
            return false;
        }
        camera.takePicture(null, null, (data, taken) -> {
            jpeg.onPictureTaken(data, taken);
            synchronized (CameraTextureProvider.this) {
                if (camera == taken) {
                    taken.startPreview();
                }
            }
        });
        return true;
    }

    @Override
    public synchronized void close() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // preview was not running
            }
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (offscreen != null) {
            offscreen.release();
            offscreen = null;
        }
    }

    @Override
    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public synchronized boolean frame() {
        return camera != null;
    }

    @Override
    public synchronized void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (camera != null) {
            open(texture);
        }
    }

    @Override
    public synchronized void flashOn(boolean isOpen, boolean isAuto) {
        if (camera == null) {
            return;
        }
        String mode = !isOpen ? Camera.Parameters.FLASH_MODE_OFF
                : isAuto ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_TORCH;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "flash", e);
        }
    }

    /** {@code scale} from 0 (no zoom) to 1 (the camera's largest zoom). */
    @Override
    public synchronized void zoomCamera(float scale) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            float clamped = Math.max(0f, Math.min(1f, scale));
            parameters.setZoom((int) (clamped * parameters.getMaxZoom()));
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "zoom", e);
        }
    }

    @Override
    public synchronized long getTimeStamp() {
        return texture == null ? 0 : texture.getTimestamp();
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            int diff = Math.abs(Math.max(size.width, size.height) - WANT_LONG_SIDE)
                    + Math.abs(Math.min(size.width, size.height) - WANT_SHORT_SIDE);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
