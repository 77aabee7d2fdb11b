/*
 * Stand-in for the device's cameras (android.hardware.Camera; there is no camera here): Robolectric's
 * ShadowCamera with a back camera (id 0, sensor turned 90 degrees) and a front one (id 1, 270), zoom and a
 * torch among its flash modes. Both film the same plain scene, the bundled scene.png: while the preview
 * runs, the preview callback gets a frame of it in NV21 at the preview size about 30 times a second, on
 * the looper of the thread that started the preview; takePicture hands the jpeg callback the scene at the
 * picture size. Frames and pictures come as the sensor sees them, so the camera's orientation turns them
 * upright. Registered in src/test/resources/robolectric.properties.
 */
package com.norvotro.alligator.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    private static final int FRAME_MS = 33;
    private static final int[] ORIENTATIONS = {90, 270};

    @RealObject
    private Camera camera;
    private int id;
    private Camera.PreviewCallback callback;
    private Handler handler;
    private volatile Thread preview;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        ((ShadowDeviceCamera) Shadow.extract(camera)).id = cameraId;
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return ORIENTATIONS.length;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = ORIENTATIONS[id];
        info.canDisableShutterSound = true;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "30");
            parameters.set("zoom", "0");
            parameters.set("flash-mode-values", "off,auto,on,torch");
            parameters.set("flash-mode", "off");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Camera.Size size = getParameters().getPreviewSize();
        final byte[] frame = nv21(scene(size.width, size.height));
        Thread thread = new Thread(() -> {
            while (preview == Thread.currentThread()) {
                handler.post(() -> {
                    Camera.PreviewCallback cb = callback;
                    if (isPreviewing() && cb != null) {
                        cb.onPreviewFrame(frame.clone(), camera);
                    }
                });
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-preview");
        preview = thread;
        thread.start();
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        preview = null;
    }

    @Override
    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    /** Like a device camera, the preview stops for the picture; the jpeg comes on the preview's looper. */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scene(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }

    /** The upright scene turned as this camera's sensor sees it and scaled to width x height. */
    private Bitmap scene(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        Bitmap scene;
        try (InputStream in = ShadowDeviceCamera.class.getResourceAsStream("scene.png")) {
            scene = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return frame;
        }
        int orientation = ORIENTATIONS[id];
        boolean turned = orientation % 180 != 0;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-scene.getWidth() / 2f, -scene.getHeight() / 2f);
        matrix.postRotate(-orientation);
        float sceneWidth = turned ? scene.getHeight() : scene.getWidth();
        float sceneHeight = turned ? scene.getWidth() : scene.getHeight();
        float scale = Math.max(width / sceneWidth, height / sceneHeight);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        new Canvas(frame).drawBitmap(scene, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }

    /** The picture in NV21: full-size luma, then interleaved V and U for each 2x2 block. */
    static byte[] nv21(Bitmap picture) {
        int width = picture.getWidth() / 2 * 2;
        int height = picture.getHeight() / 2 * 2;
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    yuv[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
