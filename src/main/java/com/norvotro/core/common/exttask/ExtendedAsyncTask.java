package com.norvotro.core.common.exttask;

import java.util.concurrent.TimeUnit;

/**
 * A background task that ConcurrentManager runs on one of its pools.
 */
public abstract class ExtendedAsyncTask {

    /**
     * Runs on a pool thread.
     */
    protected abstract void doInBackground();

    public void execute(ExtendedThreadPoolExecutor threadPool) {
        threadPool.execute(new PriorityRunnable(new Runnable() {
            @Override
            public void run() {
                doInBackground();
            }
        }));
    }

    /**
     * The delay runs on the shared schedule thread, so the task takes no place in the pool's
     * queue until it is due. A pool shut down by then does not run it.
     */
    public void schedule(long delay, TimeUnit unit, final ExtendedThreadPoolExecutor threadPool) {
        ExtendedThreadPoolExecutor.scheduleHandlerThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!threadPool.isShutdown()) {
                    execute(threadPool);
                }
            }
        }, unit.toMillis(delay));
    }
}
