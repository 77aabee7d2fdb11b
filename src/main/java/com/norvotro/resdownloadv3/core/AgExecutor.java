package com.norvotro.resdownloadv3.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of a fixed number of background threads; tasks beyond them wait in order.
 */
public class AgExecutor extends ThreadPoolExecutor {

    AgExecutor(int threadCount) {
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }
}
