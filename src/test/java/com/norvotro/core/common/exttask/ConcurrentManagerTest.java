/*
 * Checks that clearing every shared pool does not stop later work: a task that counts down a
 * latch, given to execute() after clearAllThreadPool(), must run within five seconds.
 */
package com.norvotro.core.common.exttask;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared thread pools.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcurrentManagerTest {

    @Test
    public void aTaskAfterThePoolsWereClearedStillRuns() throws InterruptedException {
        ConcurrentManager.getInsance().clearAllThreadPool();
        CountDownLatch ran = new CountDownLatch(1);

        ConcurrentManager.getInsance().execute(ran::countDown);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
