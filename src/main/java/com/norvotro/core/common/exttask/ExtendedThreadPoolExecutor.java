/*
 * A scheduled pool for one business type, with a pause gate and run-time figures. Each worker
 * checks the gate in beforeExecute and blocks on a condition while the pool is paused, so tasks
 * keep queueing but none starts; resume wakes them all. Paused spans are added to the record on
 * resume. Each task's run time, from beforeExecute to afterExecute, is folded into the same record
 * under its monitor, and printState reads it from there. Idle threads, core ones included, end
 * after 30 seconds.
 */
package com.norvotro.core.common.exttask;

import android.os.Handler;
import android.os.HandlerThread;

import com.norvotro.core.utils.LogUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The pool of one business type. It can be paused: a paused pool still accepts tasks but starts
 * none until it is resumed. It keeps run-time figures of its tasks for printState.
 */
public class ExtendedThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * Shared by all pools: holds the delays of scheduled ExtendedAsyncTasks.
     */
    public static final ScheduleHandlerThread scheduleHandlerThread = new ScheduleHandlerThread();

    private final AsyncUtils.Business mThreadPoolType;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();
    /**
     * Guarded by pauseLock; pausedAt is the time of the latest pause, read on resume.
     */
    private boolean paused;
    private long pausedAt;

    private final AsyncTaskDataRecord record = new AsyncTaskDataRecord();
    /**
     * Per worker thread: the start time of the task it is running.
     */
    private final ThreadLocal<Long> taskStart = new ThreadLocal<>();

    public ExtendedThreadPoolExecutor(int corePoolSize, final AsyncUtils.Business threadPoolType) {
        super(corePoolSize, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "exttask-" + threadPoolType + "-" + count.incrementAndGet());
            }
        });
        this.mThreadPoolType = threadPoolType;
        // The keep-alive is set first, because allowCoreThreadTimeOut(true) rejects a zero
        // keep-alive.
        setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        allowCoreThreadTimeOut(true);
        record.setThreadPoolStartTime(System.currentTimeMillis());
    }

    public AsyncUtils.Business getmThreadPoolType() {
        return mThreadPoolType;
    }

    /**
     * @return false if the pool was already paused
     */
    public boolean pauseExecutorService() {
        pauseLock.lock();
        try {
            if (paused) {
                return false;
            }
            paused = true;
            pausedAt = System.currentTimeMillis();
            return true;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * @return false if the pool was not paused
     */
    public boolean resumeExecutorService() {
        pauseLock.lock();
        try {
            if (!paused) {
                return false;
            }
            paused = false;
            synchronized (record) {
                // Adds this pause to the total, treating a negative total as 0: paused at 1000 and
                // resumed at 1500 with a total of 200 gives 700.
                record.setTotalResumeTime(Math.max(record.getTotalResumeTime(), 0)
                        + System.currentTimeMillis() - pausedAt);
            }
            unpaused.signalAll();
            return true;
        } finally {
            pauseLock.unlock();
        }
    }

    public boolean isPaused() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // This is a loop because await can wake without a signal, and the pool may be paused
            // again. The waiting task has already left the queue.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException e) {
            // The wait ends, the thread's interrupt status is set again, and the task goes on to
            // run.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
        // Taken after the wait, so time spent paused does not count as run time.
        taskStart.set(System.currentTimeMillis());
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Long start = taskStart.get();
        if (start == null) {
            return;
        }
        long time = System.currentTimeMillis() - start;
        synchronized (record) {
            // Two tasks of 40 and 10 ms add 50 to the total and leave the last time at 10.
            record.setTaskExecuteTime(time);
            record.setMaxExecuteTime(Math.max(record.getMaxExecuteTime(), time));
            record.setMinExecuteTime(Math.min(record.getMinExecuteTime(), time));
            record.setTotalExecuteTime(Math.max(record.getTotalExecuteTime(), 0) + time);
        }
    }

    /**
     * Logs the pool's size, load and task run times.
     */
    public void printState() {
        String figures;
        // Copied under the record's monitor so afterExecute cannot change it midway.
        synchronized (record) {
            figures = record.toString();
        }
        LogUtils.d("ThreadPool " + mThreadPoolType + (isPaused() ? " paused" : "")
                + ": threads=" + getPoolSize() + ", active=" + getActiveCount()
                + ", queued=" + getQueue().size() + ", completed=" + getCompletedTaskCount()
                + ", " + figures);
    }

    /**
     * A background thread with a Handler, started on first use; destroy stops it, and the next
     * use starts a new one.
     */
    public static final class ScheduleHandlerThread {
        private HandlerThread thread;
        private Handler handler;

        /**
         * Synchronized so concurrent callers share one thread; after destroy, handler is null and
         * the next post starts a new thread. Quitting drops delays still pending, so those tasks
         * never reach a pool.
         */
        synchronized void postDelayed(Runnable runnable, long delayMillis) {
            if (handler == null) {
                thread = new HandlerThread("exttask-schedule");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            handler.postDelayed(runnable, delayMillis);
        }

        public synchronized void destroy() {
            if (thread != null) {
                thread.quit();
                thread = null;
                handler = null;
            }
        }
    }
}
