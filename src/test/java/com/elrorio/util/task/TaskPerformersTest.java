package com.elrorio.util.task;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TaskPerformersTest {

    private final List events = Collections.synchronizedList(new ArrayList());
    private final CountDownLatch finished = new CountDownLatch(2);

    private class Step extends AbstractTask implements AbstractTask.Listener {
        private final RuntimeException failure;

        Step(String name, RuntimeException failure) {
            super(name);
            this.failure = failure;
            setListener(this);
        }

        protected void execute() {
            events.add("run " + name);
            if (failure != null)
                throw failure;
        }

        public void taskStarted(AbstractTask task) {
            events.add("started " + task.getName());
        }

        public void taskError(AbstractTask task, Throwable error) {
            events.add("error " + error.getMessage());
        }

        public void taskDone(AbstractTask task) {
            events.add("done " + task.getName());
            finished.countDown();
        }
    }

    @Test
    public void taskReportsStartErrorAndDone() {
        Step step = new Step("a", new IllegalStateException("boom"));
        new SameThreadPerformer().addTask(step);
        assertEquals(List.of("started a", "run a", "error boom", "done a"), events);
        assertTrue(step.isDone());
    }

    @Test
    public void singleThreadedPerformerRunsTasksInOrderOnItsThread() throws Exception {
        SingleThreadedPerformer performer = new SingleThreadedPerformer(true);
        performer.start();
        assertTrue(performer.isStarted());
        Step first = new Step("1", new IllegalStateException("x"));
        Step second = new Step("2", null);
        performer.addTask(first);
        performer.addTask(second);
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("started 1", "run 1", "error x", "done 1", "started 2", "run 2", "done 2"), events);
        performer.stop();
        for (int i = 0; i < 100 && performer.isStarted(); i++)
            Thread.sleep(20);
        assertFalse(performer.isStarted());
    }
}
