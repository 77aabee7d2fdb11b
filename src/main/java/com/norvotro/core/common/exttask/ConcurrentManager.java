/*
 * Process-wide singleton that keeps one ExtendedThreadPoolExecutor per Business type, in a list
 * guarded by a read-write lock. Every execute, schedule and scheduleAtFixedRate call finds its
 * pool through initThreadPool, which creates the pool through ThreadPoolFactory on first use;
 * plain Runnables are wrapped in PriorityRunnable first. The HIGH_IO pool is built in the
 * constructor and also serves a null type. Pause, resume and remove walk the list under the read
 * lock, while lookups, inserts and the list changes made by remove and clear take the write lock.
 * Tag parameters are accepted but never used.
 */
package com.norvotro.core.common.exttask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *
 * ConcurrentManager 多线程管理
 */
public class ConcurrentManager {
    /**
     * 单例的线程池管理
     */
    private static volatile ConcurrentManager instance = null;

    /**
     * 线程池列表
     */
    private ArrayList<ExtendedThreadPoolExecutor> mThreadPoolList;

    private boolean isLowMemoryMode = false;

    /**
     * readWriteLock
     */
    private ReadWriteLock readWriteLock;
    private Lock readLock;
    private Lock writeLock;

    /**
     * The lock fields must be set before addThreadPool runs, because it takes the write lock.
     */
    private ConcurrentManager() {
        mThreadPoolList = new ArrayList<ExtendedThreadPoolExecutor>();
        readWriteLock = new ReentrantReadWriteLock();
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();

        // Builds the HIGH_IO pool up front, so a new manager always holds that pool.
        addThreadPool(AsyncUtils.Business.HIGH_IO);
    }

    /*
    *** 除了本类，不允许new
    */

    /**
     * 获取ConcurrentManager 的单例
     *
     */
    public static ConcurrentManager getInsance() {
        // instance is volatile, so a thread that sees it as non-null also sees a fully built
        // manager. The second check inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (ConcurrentManager.class) {
                if (instance == null) {
                    instance = new ConcurrentManager();
                }
            }
        }
        return instance;
    }

    /*********************
     *****                 使用默认高IO的线程池来执行任务
     *********************/


    public void execute(ExtendedAsyncTask task) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(AsyncUtils.Business.HIGH_IO);
        // The task is given the pool and submits itself to it.
        task.execute(threadPool);
    }

    public void execute(ExtendedAsyncTask task, AsyncUtils.Business businessType) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        task.execute(threadPool);
    }

    @Deprecated
    public void execute(ExtendedAsyncTask task, AsyncUtils.Business businessType,
                        String tag) {
        // The tag is dropped, so this behaves exactly like the two-argument form; the same holds
        // for the other deprecated overloads.
        execute(task, businessType);
    }

    public void execute(Runnable runnable) {
        // Only plain Runnables are wrapped; the PriorityRunnable overloads below pass their
        // argument through unchanged.
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        ExtendedThreadPoolExecutor threadPool = initThreadPool(AsyncUtils.Business.HIGH_IO);
        threadPool.execute(priorityRunnable);
    }

    public void execute(Runnable runnable, AsyncUtils.Business businessType) {
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        threadPool.execute(priorityRunnable);
    }

    @Deprecated
    public void execute(Runnable runnable, AsyncUtils.Business businessType, String tag) {
        execute(runnable, businessType);
    }

    public void execute(PriorityRunnable runnable) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(AsyncUtils.Business.HIGH_IO);
        threadPool.execute(runnable);
    }

    public void execute(PriorityRunnable runnable, AsyncUtils.Business businessType) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        threadPool.execute(runnable);
    }

    @Deprecated
    public void execute(PriorityRunnable runnable, AsyncUtils.Business businessType, String tag) {
        execute(runnable, businessType);
    }


    /*********************
     *****                 ScheduledTask相关接口，用来调度异步task
     *********************/

    public void schedule(ExtendedAsyncTask task, long delay, TimeUnit unit,
                         AsyncUtils.Business businessType, String tag) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        // Unlike execute, every schedule overload needs a type argument; null still falls back to
        // HIGH_IO inside initThreadPool.
        task.schedule(delay, unit, threadPool);
    }

    public void schedule(Runnable command, long delay, TimeUnit unit,
                         AsyncUtils.Business businessType, String tag) {
        PriorityRunnable runnable = new PriorityRunnable(command);
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        threadPool.schedule(runnable, delay, unit);
    }

    public void schedule(PriorityRunnable runnable, long delay, TimeUnit unit,
                         AsyncUtils.Business businessType, String tag) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        threadPool.schedule(runnable, delay, unit);
    }



    /*********************
     *****                 ScheduleTask 相关接口
     *********************/

    public void scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit,
                                    AsyncUtils.Business businessType, String tag) {
        PriorityRunnable runnable = new PriorityRunnable(command);
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        // The one wrapper instance is reused on every period.
        threadPool.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public void scheduleAtFixedRate(PriorityRunnable runnable, long initialDelay, long period,
                                    TimeUnit unit, AsyncUtils.Business businessType, String tag) {
        ExtendedThreadPoolExecutor threadPool = initThreadPool(businessType);
        threadPool.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }


    /*********************
     *****                 业务相关的ThreadPoolkExecutor初始化（构建或者复用）
     *********************/

    public ExtendedThreadPoolExecutor initThreadPool(AsyncUtils.Business businessType) {
        if (businessType == null) {// 空的任务类型，使用默认的任务线程池
            businessType = AsyncUtils.Business.HIGH_IO;
        }

        if (mThreadPoolList != null) {
            try {
                // Takes the write lock even though it only reads. On a miss the lock is released,
                // and addThreadPool takes it again and searches again, so two threads missing
                // together still end with one pool for the type.
                writeLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    if (threadPool.getmThreadPoolType().equals(businessType)) {
                        return threadPool;
                    }
                }
            } finally {
                writeLock.unlock();
            }
        }

        // Reached when no pool matched, including every call after clearAllThreadPool has emptied
        // the list.
        return addThreadPool(businessType);
    }

    private ExtendedThreadPoolExecutor addThreadPool(AsyncUtils.Business businessType) {
        // The lookup, the factory call and the list insert all run under the write lock, so each
        // business type gets only one pool.
        try {
            writeLock.lock();

            for (ExtendedThreadPoolExecutor existing : mThreadPoolList) {
                if (existing.getmThreadPoolType().equals(businessType)) {
                    return existing;
                }
            }
            // If the factory throws, the finally block still releases the lock and nothing is
            // added to the list.
            ExtendedThreadPoolExecutor threadPool = ThreadPoolFactory.getInstance()
                    .createThreadPollInstance(businessType);
            mThreadPoolList.add(threadPool);
            return threadPool;
        } finally {
            writeLock.unlock();
        }
    }

    // 暂时只对外提供线程池的管理权限，暂时不提供任务的管理权限
    public boolean pauseThreadPool(AsyncUtils.Business businessType, String tag) {
        return pauseThreadPool(businessType);
    }

    public boolean resumeThreadPool(AsyncUtils.Business businessType, String tag) {
        return resumeThreadPool(businessType);
    }

    public boolean removeThreadPool(AsyncUtils.Business businessType, String tag) {
        return removeThreadPool(businessType);
    }


    // 标签被忽略，暂停所有线程池
    public boolean pauseThreadPool(String tag) {
        // The tag is ignored: every pool is paused. The result is true only if the list held at
        // least one pool.
        return pauseAllThreadPool();
    }

    public boolean resumeThreadPool(String tag) {

        return resumeAllThreadPool();
    }


    //获取线程池的状态

    public void debugAllThreadInfo() {
        // The read lock keeps the list from changing while each pool prints its state.
        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    threadPool.printState();
                }
            } finally {
                readLock.unlock();
            }
        }

    }

    /**
     * 清空所有线程池
     */
    public void clearAllThreadPool() {
        // Shuts down every pool, then destroys the shared handler thread and empties the list.
        // Afterwards the pause, resume and remove methods find nothing and return false, and the
        // next execute or schedule builds its pool anew.
        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    threadPool.shutdownNow();
                }
            } finally {
                readLock.unlock();
            }
        }
        // Static and shared by every pool, so it is destroyed once, after all pools have been shut
        // down.
        ExtendedThreadPoolExecutor.scheduleHandlerThread.destroy();
        // Emptied under the write lock that every lookup and insert takes, so no thread keeps
        // finding a pool that was shut down.
        try {
            writeLock.lock();
            mThreadPoolList.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 创建一个线程池,创建的线程池是单线程的
     */
    public static ScheduledThreadPoolExecutor createScheduledSingleThreadExecutor(
            int mExecutorWaitTime) {
        // A single core thread with keep-alive in seconds. A negative wait time makes
        // setKeepAliveTime throw. A wait time of 0 makes ThreadPoolExecutor refuse core time-out,
        // so the reflective call fails; any exception that reaches the catch is printed, and the
        // executor is returned anyway.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

        executor.setKeepAliveTime(mExecutorWaitTime, TimeUnit.SECONDS);

        Reflection reflection = new Reflection();

        try {
            reflection.invokeMethod(executor, "allowCoreThreadTimeOut",
                    new Class<?>[]{boolean.class}, new Object[]{true});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return executor;
    }

    /**
     * 创建一个线程池,创建的线程池是单线程的
     *
     */
    public static ThreadPoolExecutor createSingleThreadExecutor(int mExecutorWaitTime) {
        // One thread with an unbounded queue, so tasks run one at a time in arrival order. A
        // negative wait time makes this constructor throw. Time-out setup follows the same pattern
        // as above.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, mExecutorWaitTime,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        Reflection reflection = new Reflection();

        try {
            reflection.invokeMethod(executor, "allowCoreThreadTimeOut",
                    new Class<?>[]{boolean.class}, new Object[]{true});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return executor;
    }


    /**
     * 暂停所有线程池的任务调度，
     *
     * @return true 表示至少暂停了一个线程池，否则 false
     */
    public boolean pauseAllThreadPool() {
        // anyPaused turns true at the first pool, so the result only reports whether the list was
        // non-empty, not what pauseExecutorService did.
        boolean anyPaused = false;
        if (mThreadPoolList != null) {
            try {
                readLock.lock();
                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    threadPool.pauseExecutorService();
                    anyPaused = true;
                }
            } finally {
                readLock.unlock();
            }
        }
        return anyPaused;
    }

    /**
     * 恢复所有线程池的任务调度。
     *
     * @return true 表示至少恢复了一个线程池，否则 false
     */
    public boolean resumeAllThreadPool() {
        // As with pausing, true only means at least one pool was in the list.
        boolean anyResumed = false;
        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    threadPool.resumeExecutorService();
                    anyResumed = true;
                }
            } finally {
                readLock.unlock();
            }
        }
        return anyResumed;
    }

    /**
     * 暂停当前业务类型线程池的所有任务
     *
     */
    public boolean pauseThreadPool(AsyncUtils.Business businessType) {
        // Stops at the first match. The list holds at most one pool per type, because every insert
        // goes through addThreadPool's check under the write lock.
        if (businessType == null) {
            businessType = AsyncUtils.Business.HIGH_IO;
        }

        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    if (threadPool.getmThreadPoolType().equals(businessType)) {
                        threadPool.pauseExecutorService();
                        return true;
                    }
                }
            } finally {
                readLock.unlock();
            }
        }

        return false;
    }

    /**
     * 检查当前业务类型的线程池的所有任务是不是暂停状态
     *
     */
    public boolean isThreadPoolPaused(AsyncUtils.Business businessType) {
        // Returns false both for a running pool and for a type with no pool, for example after
        // removeThreadPool or clearAllThreadPool.
        if (businessType == null) {
            businessType = AsyncUtils.Business.HIGH_IO;
        }

        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    if (threadPool.getmThreadPoolType().equals(businessType)) {
                        return threadPool.isPaused();
                    }
                }
            } finally {
                readLock.unlock();
            }
        }

        return false;
    }

    /**
     * 恢复当前业务类型线程池的所有任务
     *
     */
    public boolean resumeThreadPool(AsyncUtils.Business businessType) {
        // Returns false when no pool exists for the type; no pool is created here.
        if (businessType == null) {
            businessType = AsyncUtils.Business.HIGH_IO;
        }

        if (mThreadPoolList != null) {
            try {
                readLock.lock();

                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    if (threadPool.getmThreadPoolType().equals(businessType)) {
                        threadPool.resumeExecutorService();
                        return true;
                    }
                }
            } finally {
                readLock.unlock();
            }
        }

        return false;
    }


    /**
     * 删除某种业务的线程池。
     *
     */
    public boolean removeThreadPool(AsyncUtils.Business businessType) {
        if (businessType == null) {
            businessType = AsyncUtils.Business.HIGH_IO;
        }
        if (mThreadPoolList != null) {
            ExtendedThreadPoolExecutor removeThreadPool = null;
            try {
                readLock.lock();
                for (ExtendedThreadPoolExecutor threadPool : mThreadPoolList) {
                    if (threadPool.getmThreadPoolType().equals(businessType)) {
                        threadPool.shutdownNow();
                        removeThreadPool = threadPool;
                        break;
                    }
                }
            } finally {
                readLock.unlock();
            }
            // The list entry is removed under the write lock, so the next request for this type
            // builds a fresh pool. If no pool of the type existed, the method returns false.
            if (removeThreadPool != null) {
                try {
                    writeLock.lock();

                    mThreadPoolList.remove(removeThreadPool);
                } finally {
                    writeLock.unlock();
                }

                return true;
            }
        }

        return false;
    }


}
