/*
 * Drives one legacy android.hardware.Camera through a lazily created shared instance: it opens the
 * camera for preview on a CameraGLView's SurfaceTexture and reports open and close outcomes as
 * EventBus events. startPreview must succeed first, because it stores the Camera and the id that
 * the flash, zoom, focus and capture methods then read. stopPreview releases the camera and clears
 * the field so that a later startPreview can open it again. Preview and picture sizes are picked
 * in the same way: supported sizes are sorted widest first, those with a target aspect ratio are
 * kept, and the nearest one is chosen. startPreview, stopPreview and the flash, zoom and capture
 * methods are synchronized on the instance.
 */
package com.norvotro.alligator.framework.camera.views;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.norvotro.alligator.framework.event.Events;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraInstance {

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static CameraInstance cameraInstance = null;

    /**
     * Creates the instance under a class lock on first use; every later call returns the same
     * object.
     */
    public static CameraInstance getInstance() {
        if (cameraInstance == null) {
            synchronized (CameraInstance.class) {
                if (cameraInstance == null) {
                    cameraInstance = new CameraInstance();
                }
            }
        }
        return cameraInstance;
    }

    // 最终选择的CAMERA
    private Camera mCamera;
    /**
     * The id passed to Camera.open. isCameraBackForward compares it with CAMERA_FACING_BACK, and
     * it keeps the last successfully opened value after stopPreview.
     */
    private int cameraId;

    /**
     * Does nothing while a camera is open. parent must be a CameraGLView because it is cast to
     * one. On any failure CameraOpenFail is posted and mCamera is left null.
     */
    public synchronized void
    startPreview(final int requestedWidth, final int requestedHeight, final View parent, int frontOrBack) {
        if (mCamera != null) {
            LogUtils.e("相机已经打开");
            return;
        }

        try {
            // Camera.open can throw when the camera is busy or absent; the catch turns that into
            // the null check below.
            mCamera = Camera.open(frontOrBack);
        } catch (Exception e) {
            mCamera = null;
        }

        if (mCamera == null) {
            EventBus.getDefault().post(new Events.CameraOpenFail());
            LogUtils.e("相机打开失败");
            return;
        }
        cameraId = frontOrBack;
        try {
        Camera.Parameters parameters = mCamera.getParameters();
        final List<String> focusModes = parameters.getSupportedFocusModes();
        // Prefers continuous video focus, falls back to auto focus, and otherwise keeps the
        // default mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        else
            LogUtils.e("相机不支持聚焦");
        final List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
        // Takes the last listed fps range: with [15000,15000] and [15000,30000], preview runs at
        // 15000..30000.
        int[] maxFps = fpsList.get(fpsList.size() - 1);
        parameters.setPreviewFpsRange(maxFps[0], maxFps[1]);
        // 找一个比较合适的尺寸
        final Camera.Size size = getPreviewSize(parameters.getSupportedPreviewSizes(), requestedWidth, requestedHeight);
        parameters.setPreviewSize(size.width, size.height);
        // Must come after mCamera is assigned, since setRotation calls
        // mCamera.setDisplayOrientation.
        setRotation(parameters, parent, frontOrBack);
        mCamera.setParameters(parameters);
        // Reads back the size the camera actually accepted, so the view and texture follow the
        // camera rather than the requested size.
        final Camera.Size cameraSize = mCamera.getParameters().getPreviewSize();
        // Runs on the view's thread and passes half the preview size, e.g. 1920x1080 becomes
        // 960x540.
        parent.post(new Runnable() {
            @Override
            public void run() {
                (((CameraGLView)parent)).setVideoSize(cameraSize.width / 2, cameraSize.height / 2);
            }
        });
        SurfaceTexture cameraTexture = (((CameraGLView)parent)).getSurfaceTexture();
        // Texture buffers match the full preview size before the texture is attached to the
        // camera.
        cameraTexture.setDefaultBufferSize(cameraSize.width, cameraSize.height);
            mCamera.setPreviewTexture(cameraTexture);
            mCamera.startPreview();
            EventBus.getDefault().post(new Events.CameraOpenSuccess());
        } catch (Exception ex) {
            // Releasing here clears the "already open" guard so the next startPreview can try
            // again.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            EventBus.getDefault().post(new Events.CameraOpenFail());
            LogUtils.e("相机打开失败");
        }
    }

    /**
     * Does nothing when closed; CameraCloseSuccess is posted only when a camera was really
     * released.
     */
    public synchronized void stopPreview() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
            mCamera.stopPreview();
            mCamera.release();
            EventBus.getDefault().post(new Events.CameraCloseSuccess());
            mCamera = null;
        }
    }

    /**
     * Turns the display rotation and the sensor mounting into one angle. For a back camera with
     * orientation 90 and display rotation 0: (90-0+360)%360 = 90. For a front camera with
     * orientation 270 and rotation 90: (270+90)%360 = 0, then (360-0)%360 = 0. The result is
     * applied to the preview, to the GL view and to the JPEG rotation parameter.
     */
    private void setRotation(Camera.Parameters parameters, View view, int camerId) {
        // With no view, none of the three rotations is set.
        if (view == null) return;
        WindowManager wm = (WindowManager) (view.getContext().getSystemService(Context.WINDOW_SERVICE));
        int rotation = wm.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camerId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
        (((CameraGLView)view)).setRotation(result);
        parameters.setRotation(result);
    }

    /**
     * On with auto gives FLASH_MODE_AUTO, on without auto gives FLASH_MODE_TORCH, and off passes
     * the "off" mode.
     */
    public synchronized void ledOnOff(boolean isOpen, boolean isAuto) {
        if (isOpen) {
            if (isAuto) setFlashLightMode(Camera.Parameters.FLASH_MODE_AUTO);
            else setFlashLightMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            setFlashLightMode("off");
        }
    }

    /**
     * Returns silently unless the device has a flash, the stored id is the back camera, a camera
     * is open and the mode is in the supported list.
     */
    public synchronized void setFlashLightMode(String mode) {
        // 判断系统是否拥有这个功能
        if (!CoreApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            LogUtils.e("当前设备不支持闪光灯!");
            return;
        }

        if (!isCameraBackForward()) { // 只有后置摄像头才能开启闪光灯
            return;
        }

        if (mCamera == null)
            return;

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null)
            return;

        try {
            List<String> list = parameters.getSupportedFlashModes();
            if (!list.contains(mode)) {
                LogUtils.e("无效的闪光灯模式");
                return;
            }

            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            LogUtils.e("修改闪光灯状态失败, 请检查是否正在使用前置摄像头?");
        }
    }

    /**
     * rate is a fraction of the maximum zoom: with maxZoom 60, rate 0.5 gives index 30. The cast
     * truncates, and an index outside 0..max is ignored.
     */
    public synchronized void setZoomMode(float rate) {
        if (mCamera == null)
            return;

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null)
            return;

        int newZoom = (int) (rate * parameters.getMaxZoom());

        if (newZoom > parameters.getMaxZoom()) {
            return;
        }

        if (newZoom < 0) {
            return;
        }

        if (!parameters.isZoomSupported())
            return;

        // Smooth zoom animates to the index; otherwise the index is applied at once through the
        // parameters.
        if (parameters.isSmoothZoomSupported())
            mCamera.startSmoothZoom(newZoom);
        else {
            parameters.setZoom(newZoom);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Target compared with a picture size's height in getBestPicSize.
     */
    private static final int BEST_PIC_WIDTH = 2000;

    /**
     * Chooses the picture size, JPEG format, auto focus when supported and a fixed rotation, then
     * captures. The callback receives the JPEG bytes. When auto focus is used, the shot is taken
     * once focusing ends, whether or not it succeeded.
     */
    public synchronized void takePic(final Func<byte[]> callback) {
        if (mCamera == null)
            return;

        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = getBestPicSize(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(size.width, size.height);
        parameters.setPictureFormat(ImageFormat.JPEG);

        boolean isAuto = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            isAuto = true;
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Fixed angles that do not depend on the display rotation: 270 unless the stored id is the
        // back camera, then 90.
        if (!isCameraBackForward())
            parameters.setRotation(270);
        else
            parameters.setRotation(90);

        mCamera.setParameters(parameters);

        if (isAuto) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    _takePic(callback);
                }
            });
        } else {
            _takePic(callback);
        }
    }

    /**
     * Needs an open camera. Only the JPEG callback (third argument) is set, and its data goes to
     * callback.
     */
    public synchronized void _takePic(final Func callback) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.run(data);
            }
        });
    }

    /**
     * Treats the stored open id as a facing constant.
     */
    public boolean isCameraBackForward() {
        return this.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Picks the candidate with the smallest sum of width and height distances. For a 1280x720
     * request, 1920x1080 scores 640+360 = 1000 and 1280x720 scores 0, so 1280x720 wins.
     */
    private static Camera.Size getPreviewSize(List<Camera.Size> list, final int requestedWidth, final int requestedHeight) {
        return Collections.min(getWantSize(list, requestedWidth, requestedHeight), new Comparator<Camera.Size>() {
            private int diff(Camera.Size size) {
                return Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height);
            }

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return diff(lhs) - diff(rhs);
            }
        });
    }

    /**
     * Among the 16:9 candidates, picks the height nearest 2000: 3840x2160 (distance 160) beats
     * 1920x1080 (distance 920).
     */
    private static Camera.Size getBestPicSize(List<Camera.Size> list) {
        return Collections.min(getWantScalePicSize(list), new Comparator<Camera.Size>() {
            private int diff(Camera.Size size) {
                return Math.abs(BEST_PIC_WIDTH - size.height);
            }

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return diff(lhs) - diff(rhs);
            }
        });
    }


    /**
     * 只选择比例合适的
     */
    public static List<Camera.Size> getWantSize(List<Camera.Size> list, int requestedWidth,
                                                int requestedHeight) {
        // 首先按照分辨率从大到小排序
        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Sorts the caller's list in place, widest first; equal widths compare as equal.
                if (lhs.width == rhs.width) {
                    return 0;
                } else if (lhs.width > rhs.width) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Keeps sizes whose ratio is within 0.0001 of the requested ratio. For 1280x720 (1.7778),
        // 1920x1080 is kept and 640x480 (1.3333) is dropped.
        List<Camera.Size> ret = new ArrayList<>();
        for (Camera.Size size : list) {
            float previewRatio = ((float) size.width / size.height);
            if (Math.abs(previewRatio - ((requestedWidth * 1.0f) / requestedHeight)) < 0.0001f) {
                ret.add(size);
            }
        }
        // With no ratio match, the whole sorted list becomes the candidates.
        if (ret.size() == 0)
            return list;
        return ret;
    }

    /**
     * 只选择比例合适的
     */
    public static List<Camera.Size> getWantScalePicSize(List<Camera.Size> list) {
        // 首先按照分辨率从大到小排序
        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Same in-place sort as getWantSize, widest first.
                if (lhs.width == rhs.width) {
                    return 0;
                } else if (lhs.width > rhs.width) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Keeps 16:9 sizes only, e.g. 1920x1080 passes and 1280x768 (1.6667) does not.
        List<Camera.Size> ret = new ArrayList<>();
        for (Camera.Size size : list) {
            float previewRatio = ((float) size.width / size.height);
            // 16:9
            float desiredRatio = 1.7777778f;
            if (Math.abs(previewRatio - 1.0f * desiredRatio) < 0.0001f) {
                ret.add(size);
            }
        }

        // With no 16:9 size, every supported size stays a candidate.
        if (ret.size() == 0)
            return list;
        return ret;
    }

    /**
     * Scans the system feature list for FEATURE_CAMERA_FLASH; a null manager or a null feature
     * array gives false.
     */
    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        //判断设备是否支持闪光灯
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有前置摄像头
     */
    public static boolean isSupportFrontCamera() {
        // True when any camera on the device faces front.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true;
        }
        return false;
    }

    /**
     * Needs an open camera. It switches to FOCUS_MODE_AUTO when supported, which replaces the mode
     * startPreview chose. The callback gets null once focusing finishes, whatever the result, or
     * at once when auto focus is unsupported.
     */
    public void autoFocus(final Func<Object> callback) {
        Camera.Parameters parameters = mCamera.getParameters();
        boolean isAuto = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            isAuto = true;
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.setParameters(parameters);
        if (isAuto) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    callback.run(null);
                }
            });
        } else {
            callback.run(null);
        }
    }
}
