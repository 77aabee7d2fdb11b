package com.norvotro.core.common.exttask;

/**
 * Builds the pool for each business type; ConcurrentManager keeps one per type.
 */
public class ThreadPoolFactory {
    private static final ThreadPoolFactory INSTANCE = new ThreadPoolFactory();

    public static ThreadPoolFactory getInstance() {
        return INSTANCE;
    }

    /**
     * CPU work gets one thread per core, high IO work twice that (its threads mostly wait), low IO
     * work two threads.
     */
    public ExtendedThreadPoolExecutor createThreadPollInstance(AsyncUtils.Business businessType) {
        int cores = Runtime.getRuntime().availableProcessors();
        int size;
        switch (businessType) {
            case CPU:
                size = cores;
                break;
            case HIGH_IO:
                size = cores * 2;
                break;
            default:
                size = 2;
                break;
        }
        return new ExtendedThreadPoolExecutor(size, businessType);
    }
}
