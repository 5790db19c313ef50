/*
 * Plain JUnit test that queues five tasks on ThreadPool's shared instance and waits up to five
 * seconds for all of them to count down one latch.
 */
package com.zalreria.fpaas.analyse.core.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void runsEveryQueuedTask() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            ThreadPool.getInstance().execute(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
