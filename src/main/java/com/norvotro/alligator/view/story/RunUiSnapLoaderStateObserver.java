/*
 * Forwards each SnapLoaderStateObserver callback to a delegate on the main thread, so loaders can
 * report from download or upload threads. Each call posts a runnable to a main-looper Handler. The
 * runnable reads the delegate when it runs, not when it was posted, so setObserver(null) drops
 * callbacks still queued and swapping the delegate redirects them.
 */
package com.norvotro.alligator.view.story;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class RunUiSnapLoaderStateObserver implements SnapLoaderStateObserver {
    private SnapLoaderStateObserver observer;
    private Handler handler;

    public RunUiSnapLoaderStateObserver() {
        // Bound to the main looper whichever thread creates this object.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setObserver(SnapLoaderStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onThumbLoadFinish(Drawable drawable, int dominantColor) {
        // Arguments are captured now; the delegate is looked up later on the main thread.
        handler.post(() -> {
            if (observer != null) {
                observer.onThumbLoadFinish(drawable,dominantColor);
            }
        });
    }

    @Override
    public void onMediaLoaded(String url) {
        handler.post(() -> {
            if (observer != null) {
                observer.onMediaLoaded(url);
            }
        });
    }

    @Override
    public void onMediaLoading() {
        handler.post(() -> {
            if (observer != null) {
                observer.onMediaLoading();
            }
        });
    }

    @Override
    public void onMediaLoadFail() {
        handler.post(() -> {
            if (observer != null) {
                observer.onMediaLoadFail();
            }
        });
    }

    @Override
    public void onSnapUploading() {
        handler.post(() -> {
            if (observer != null) {
                observer.onSnapUploading();
            }
        });
    }

    @Override
    public void onSnapUploadFail() {
        handler.post(() -> {
            if (observer != null) {
                observer.onSnapUploadFail();
            }
        });
    }

    @Override
    public void onSnapUploadSuccess() {
        handler.post(() -> {
            if (observer != null) {
                observer.onSnapUploadSuccess();
            }
        });
    }
}
