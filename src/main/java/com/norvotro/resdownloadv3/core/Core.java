/*
 * Holds the executors of the download layer in a single process-wide instance. They are two fixed
 * network pools, a cached pool for custom tasks and the platform's main-thread executor. Each pool
 * is built when the supplier is created, on first use of Core.
 */
package com.norvotro.resdownloadv3.core;

import com.norvotro.alligator.view.story.loader.Platform;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the download layer's thread pools.
 */
public class Core {
    private static final Core INSTANCE = new Core();

    private final ExecutorSupplier executorSupplier = new DefaultExecutorSupplier();

    private Core() {
    }

    public static Core getInstance() {
        return INSTANCE;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }

    private static final class DefaultExecutorSupplier implements ExecutorSupplier {
        /**
         * Scales with the cores: on 4 cores, 4 * 2 + 1 = 9 normal network threads.
         */
        private static final int NORMAL_THREADS = Runtime.getRuntime().availableProcessors() * 2 + 1;

        /**
         * A pool of its own, so immediate tasks never queue behind the normal pool's backlog.
         */
        private final AgExecutor immediateNetwork = new AgExecutor(2);
        private final AgExecutor normalNetwork = new AgExecutor(NORMAL_THREADS);
        /**
         * Grows without bound: it reuses an idle thread or starts a new one for each task.
         */
        private final ExecutorService custom = Executors.newCachedThreadPool();

        @Override
        public AgExecutor forImmediateNetWorkTasks() {
            return immediateNetwork;
        }

        @Override
        public AgExecutor forNormalNetWorkTasks() {
            return normalNetwork;
        }

        @Override
        public Executor forCustomTasks() {
            return custom;
        }

        @Override
        public Executor forMainThreadTasks() {
            // Asked of Platform on every call, not kept in a field.
            return Platform.get();
        }
    }
}
