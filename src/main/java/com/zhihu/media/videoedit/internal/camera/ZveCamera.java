/*
 * Wraps an android.hardware.Camera opened by index. It relays the camera's error, autofocus and
 * zoom callbacks, device orientation, audio recorder buffers and motion-triggered refocus to
 * static native methods, each tagged with that index. The call order is: open() creates the
 * wrapper, the caller sets the preview texture and parameters, and startPreview() starts the
 * camera and enables the orientation and accelerometer listeners. startRecording() starts an audio
 * recorder that pushes buffers back through this object. stopPreview() tears this down in reverse,
 * and release() frees the camera.
 */
package com.zhihu.media.videoedit.internal.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import java.nio.ByteBuffer;

public class ZveCamera implements android.hardware.Camera.ErrorCallback, android.hardware.Camera.AutoFocusCallback,
        android.hardware.Camera.OnZoomChangeListener, ZveAudioRecorder.RecordDataCallback {

    private static final String TAG = "Camera";

    /**
     * Stays -1 only until the constructor runs. Every native notification passes this value as its
     * index argument.
     */
    private int m_cameraId = -1;
    private android.hardware.Camera m_camera = null;
    private OrientationEventListener m_orientationEventListener = null;
    private ZveAudioRecorder m_audioRecorder = null;
    private ZveSensorEventLister mSensorEventLister = null;

    /**
     * Only open() calls this constructor, so m_camera is never null afterwards. The error and zoom
     * callbacks are registered straight away, but the orientation listener is only created here
     * and stays off until startPreview().
     */
    private ZveCamera(int cameraId, android.hardware.Camera camera, Context context) {
        m_cameraId = cameraId;
        m_camera = camera;
        m_camera.setErrorCallback(this);
        m_camera.setZoomChangeListener(this);

        m_orientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Passes the raw angle on unchanged, including
                // OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device lies flat.
                nativeNotifyOrientationChange(m_cameraId, orientation);
            }
        };
        mSensorEventLister = new ZveSensorEventLister(context);
    }

    /**
     * Any exception from opening the camera or building the wrapper is logged and becomes a null
     * return, for example when the camera is busy or the index is invalid. Callers must check for
     * null.
     */
    public static ZveCamera open(int cameraId, Context context) {
        try {
            android.hardware.Camera camera = android.hardware.Camera.open(cameraId);
            return new ZveCamera(cameraId, camera, context);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open camera(index=" + cameraId + ")!");
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
    }

    public android.hardware.Camera.Parameters getParameters() {
        return m_camera.getParameters();
    }

    /**
     * Errors here are only logged and the method returns normally, so the caller gets no sign of
     * failure. unlock() and reconnect() work the same way.
     */
    public void lock() {
        try {
            m_camera.lock();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public void unlock() {
        try {
            m_camera.unlock();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * This does not disable the orientation or accelerometer listeners. Call stopPreview() first
     * so that no events are sent for a released camera.
     */
    public void release() {
        m_camera.release();
    }

    public void reconnect() {
        try {
            m_camera.reconnect();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public void setDisplayOrientation(int degrees) {
        m_camera.setDisplayOrientation(degrees);
    }

    /**
     * The current parameters are saved before the new ones are applied. If applying throws, the
     * saved set is written back, and false is returned whether or not that restore succeeds. An
     * exception from the first getParameters() call is outside the try and propagates to the
     * caller.
     */
    public boolean setParameters(android.hardware.Camera.Parameters params) {
        android.hardware.Camera.Parameters oldParams = getParameters();
        try {
            m_camera.setParameters(params);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Set param is failed! error message: " + e.getMessage());
            try {
                m_camera.setParameters(oldParams);
            } catch (Exception f) {
                Log.e(TAG, "set old param is failed! error message: " + f.getMessage());
            }
            return false;
        }
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            m_camera.setPreviewTexture(surfaceTexture);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * The orientation listener is enabled only when the device can detect orientation. The method
     * always returns true, and an exception from Camera.startPreview() propagates to the caller.
     */
    public boolean startPreview() {
        if (m_orientationEventListener.canDetectOrientation()) {
            m_orientationEventListener.enable();
        }
        m_camera.startPreview();
        if (mSensorEventLister != null) {
            mSensorEventLister.enableSensorListener();
        }
        return true;
    }

    /**
     * Creates a new recorder on each call. If starting fails, the field is reset to null so that
     * stopPreview() does not try to stop a recorder that never ran.
     */
    public boolean startRecording() {
        m_audioRecorder = new ZveAudioRecorder();
        if (!m_audioRecorder.startRecord(this)) {
            m_audioRecorder = null;
            return false;
        }
        return true;
    }

    /**
     * Teardown order: the accelerometer listener stops first, so no refocus fires during shutdown.
     * Audio recording is stopped and cleared next, then orientation updates, and the camera
     * preview stops last.
     */
    public void stopPreview() {
        if (mSensorEventLister != null) {
            mSensorEventLister.disableSensorListener();
        }
        if (m_audioRecorder != null) {
            m_audioRecorder.stopRecord();
            m_audioRecorder = null;
        }
        if (m_orientationEventListener.canDetectOrientation()) {
            m_orientationEventListener.disable();
        }
        m_camera.stopPreview();
    }

    /**
     * Only this method checks m_camera for null. The other methods rely on open() having supplied
     * a camera.
     */
    public void autoFocus() {
        if (m_camera != null)
            m_camera.autoFocus(this);
    }

    /**
     * 取消自动聚焦
     */
    public void cancelAutoFocus() {
        m_camera.cancelAutoFocus();
    }

    /**
     * Each callback forwards its arguments unchanged, together with m_cameraId, so native code can
     * tell which camera raised the event.
     */
    @Override
    public void onError(int error, android.hardware.Camera camera) {
        nativeNotifyError(m_cameraId, error);
    }

    @Override
    public void onAutoFocus(boolean success, android.hardware.Camera camera) {
        nativeNotifyAutoFocusComplete(m_cameraId, success);
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
        nativeNotifyZoomChange(m_cameraId, zoomValue, stopped);
    }

    @Override
    public void onAudioRecordDataArrived(ByteBuffer buffer, int bytes) {
        nativeNotifyAudioRecordData(m_cameraId, buffer, bytes);
    }

    /**
     * 以下接口直接由相机事件触发非用户调用
     */
    private static native void nativeNotifyError(int index, int error);

    private static native void nativeNotifyOrientationChange(int index, int orientation);

    private static native void nativeNotifyAutoFocusComplete(int index, boolean isFocused);

    private static native void nativeNotifyZoomChange(int index, int zoomLevel, boolean stopped);

    private static native void nativeNotifyAudioRecordData(int index, ByteBuffer data, int size);

    /**
     * The accelerometer listener calls this instead of autoFocus(), so motion-triggered refocus is
     * requested through native code.
     */
    private static native void nativeTriggerAutoFocus(int index);

    /**
     * An inner, non-static class, so it reads m_cameraId from the enclosing camera when it asks
     * native code to refocus.
     */
    class ZveSensorEventLister implements SensorEventListener {

        private float mLastX;
        private float mLastY;
        private float mLastZ;
        private boolean mInitialized;
        private SensorManager mSensorManager;
        private Sensor mSensor;
        private Context mContext;

        public ZveSensorEventLister(Context context) {
            mContext = context;
        }

        public void enableSensorListener() {
            // The sensor service is looked up again on each enable, because disable clears it.
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }else {
                Log.v("sensor..","Sensors not supported");
            }
        }

        /**
         * Clearing the manager makes a second disable call do nothing.
         */
        public void disableSensorListener() {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null || event.sensor == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // The first reading seeds the previous values, so the deltas are zero and no
                // refocus fires. mInitialized is never reset, so after disable and re-enable the
                // first new reading is compared with the last one taken before the disable.
                if (!mInitialized) {
                    mLastX = x;
                    mLastY = y;
                    mLastZ = z;
                    mInitialized = true;
                }
                // 设备移动超过阈值时重新触发自动对焦
                float deltaX = Math.abs(mLastX - x);
                float deltaY = Math.abs(mLastY - y);
                float deltaZ = Math.abs(mLastZ - z);
                // Each axis is compared with the previous event only, in m/s². For example, x
                // moving from 0.0 to 0.4 triggers a refocus, but several steps of 0.2 never do,
                // even though they add up.
                if (deltaX > 0.3 || deltaY > 0.3 || deltaZ > 0.3) {
                    nativeTriggerAutoFocus(m_cameraId);
                }
                // Saved on every event, whether or not it triggered, so the next comparison is
                // always against the latest reading.
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
