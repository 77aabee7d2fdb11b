package com.norvotro.alligator.framework.media;

import android.graphics.Bitmap;

/**
 * What the camera view reports, on the main thread: a recording started, stopped (its file is
 * written), its length so far (ms), reached its longest length, failed; or a photo frame was taken.
 */
public interface OnMediaRecordListener {

    void start();

    void stop();

    void progress(long time);

    void error(int code, String msg);

    void captureFrame(Bitmap bitmap);

    void recordTimeUp();
}
