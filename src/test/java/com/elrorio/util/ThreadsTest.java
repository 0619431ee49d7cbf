package com.elrorio.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ThreadsTest {

    @Test
    public void threadPoolRunsTasksOnItsWorkers() throws Exception {
        ThreadPool pool = new ThreadPool(2);
        try {
            final CountDownLatch bothRunning = new CountDownLatch(2);
            final CountDownLatch release = new CountDownLatch(1);
            for (int i = 0; i < 2; i++) {
                pool.execute(new Runnable() {
                    public void run() {
                        bothRunning.countDown();
                        try {
                            release.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException ignored) {
                        }
                    }
                });
            }
            assertTrue(bothRunning.await(5, TimeUnit.SECONDS));
            assertTrue(pool.isBusy());
            release.countDown();
            final CountDownLatch again = new CountDownLatch(1);
            pool.execute(new Runnable() {
                public void run() {
                    again.countDown();
                }
            });
            assertTrue(again.await(5, TimeUnit.SECONDS));
        } finally {
            pool.stopAllWorkers();
        }
    }

    @Test
    public void runnerRunsQueuedTasksUntilStopped() throws Exception {
        Runner runner = new Runner(10, true);
        final StringBuffer order = new StringBuffer();
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            runner.addTask(new Runnable() {
                public void run() {
                    order.append(n);
                    done.countDown();
                }
            });
        }
        runner.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("012", order.toString());
        runner.stop();
        assertTrue(runner.isStopped());
    }

    @Test
    public void fifoWaitsForAnElementOrTheTimeout() throws Exception {
        final FIFO fifo = new FIFO();
        assertFalse(fifo.waitWhileEmpty(20));
        new Thread() {
            public void run() {
                fifo.addAll(new Object[]{"a", "b"});
            }
        }.start();
        assertEquals("a", fifo.remove());
        assertEquals("b", fifo.remove());
        assertTrue(fifo.isEmpty());
    }

    @Test
    public void sequenceCountsUpAndWrapsAtItsBound() {
        Sequence ids = new Sequence(1, 3);
        assertEquals(1, ids.nextValue());
        assertEquals(2, ids.nextValue());
        assertEquals(3, ids.nextValue());
        assertEquals(1, ids.nextValue());
        assertEquals(2, ids.previousValue());
        assertEquals(1, ids.nextValue());
    }
}
