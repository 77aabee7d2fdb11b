/*
 * Callbacks for recording and capture events: photo bytes, captured frames, start, stop, progress
 * and coded errors.
 */
package com.norvotro.alligator.framework.camera.listener;

import android.graphics.Bitmap;

public interface OnRecordStateListener {

    void takePhotoSuccess(byte [] data);

    void captureFrame(Bitmap bitmap);

    void start();

    void stop();

    void error(int what, String msg);

    void progress(long duration);

}
