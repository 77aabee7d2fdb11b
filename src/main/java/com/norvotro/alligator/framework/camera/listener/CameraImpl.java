/*
 * Declares the camera controls a caller drives: recording into a directory, reading the result's
 * path, length and first frame, deleting it, taking photos, zoom and flash.
 */
package com.norvotro.alligator.framework.camera.listener;

import android.graphics.Bitmap;

public interface CameraImpl {
    void startRecording(String dir);

    void stopRecording();

    boolean isStandard(long minDuration);

    String getVideoPath();

    void deleteFile();

    void takePhoto();

    void captureCurrentFrame();

    Bitmap getVideoFirstFrame();

    void zoomCamera(float scale);

    void flashOn(boolean front, boolean flashOn);

    void setRefreshProgressTime(int refreshProgressTime);

    void setRecordDuration(long duration);
}
