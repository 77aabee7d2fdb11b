/*
 * Base for audio edit tasks. The constructor opens the output file as a buffered stream, worker
 * threads append to it through write, and progress, failure and success are posted to the listener
 * on the main thread. Subclasses' start must call this start so that the listener is set.
 */
package com.norvotro.mediaprocess.audio;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseAudioEdit implements IAudioEdit {
    private final BufferedOutputStream bos;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProcessListener listener;

    public BaseAudioEdit(String outFile) throws FileNotFoundException {
        FileOutputStream fos = new FileOutputStream(outFile);
        bos = new BufferedOutputStream(fos);
    }

    /**
     * synchronized so that writes from different threads don't interleave in the buffered stream.
     */
    synchronized void write(byte[] bytes) {
        try {
            bos.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void onError(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks made before start, or with a null listener, are dropped.
                if (listener != null) {
                    listener.onFail(msg);
                }
            }
        });
    }

    void onSuccess() {
        try {
            // Flushing and closing before posting means the output file is complete when the
            // listener hears of success.
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    void onProgress(final float p) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(p);
                }
            }
        });
    }


    /**
     * Overrides must call this, or callbacks have no listener.
     */
    @CallSuper
    @Override
    public void start(OnProcessListener listener) {
        this.listener = listener;
    }
}
