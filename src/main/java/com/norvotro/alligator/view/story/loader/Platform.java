package com.norvotro.alligator.view.story.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the main thread: each task is posted, in order, even when the caller is already
 * on the main thread.
 */
public final class Platform implements Executor {
    private static final Platform INSTANCE = new Platform();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Platform() {
    }

    public static Platform get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
