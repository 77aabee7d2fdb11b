/*
 * Runs resolve tasks on a pool of CORE_POOL_SIZE threads with an unbounded queue, so surplus tasks
 * wait rather than being rejected. Threads get numbered names from a counter shared by every
 * instance. Because core threads may time out, an idle pool shrinks to zero after
 * KEEP_ALIVE_SECONDS.
 */
package com.zhihu.android.net.dns.zhihu;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ResolveExecutor implements Executor {

    @VisibleForTesting
    static final int CORE_POOL_SIZE = 5;

    private static final int KEEP_ALIVE_SECONDS = 70;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "ZhihuDnsResolveThread #" + mCount.getAndIncrement());
        }
    };

    @VisibleForTesting
    final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, CORE_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY);

    ResolveExecutor() {
        // Without this, the five core threads would never exit once started.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        EXECUTOR.execute(command);
    }

}
