/*
 * Wraps another OnRecordStateListener so that every callback is re-posted to the main thread's
 * looper, letting recording code call it from any thread while the wrapped listener only ever runs
 * on the UI thread.
 */
package com.norvotro.alligator.framework.camera.listener;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class RunUiRecordListener implements OnRecordStateListener {

    private OnRecordStateListener listener;
    /**
     * Bound to the main looper at construction, so posts land on the UI thread whatever thread
     * builds this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RunUiRecordListener(@NonNull OnRecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void takePhotoSuccess(final byte[] data) {
        // Returns at once; the wrapped call runs later, in the order posted, and the array is
        // handed over as the same reference, so the sender must not reuse it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.takePhotoSuccess(data);
            }
        });
    }

    @Override
    public void captureFrame(final Bitmap bitmap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.captureFrame(bitmap);
            }
        });
    }

    @Override
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.start();
            }
        });
    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.stop();
            }
        });
    }

    @Override
    public void error(final int what, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.error(what, msg);
            }
        });
    }

    @Override
    public void progress(final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.progress(duration);
            }
        });
    }
}
