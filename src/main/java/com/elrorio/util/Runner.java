/*
 * Executes queued Runnable tasks one after another on a single background thread. Callers add
 * tasks to a bounded ObjectFIFO whose capacity is the task limit. start creates the thread, whose
 * loop takes tasks and runs them until the stopped flag is set. start and stop both lock on the
 * stopped object, and start does nothing while the runner is already running.
 */
package com.elrorio.util;

/**
 * <code>Runner</code> implements a simple single-threaded runner. <i>Runner</i>
 * runs on its own thread and processes tasks from a shared task queue. If a
 * thread pool is preferred, a <code>ThreadPool</code> implementation is more
 * appropriate.
 */
public class Runner
{
    private final boolean daemon;
    private final ObjectFIFO queue;
    /**
     * Starts true, so a new runner stays idle until start is called.
     */
    private final BooleanLock stopped;
    private Thread thread;

    public Runner(int taskLimit, boolean daemon)
    {
        this.daemon = daemon;
        this.queue = new ObjectFIFO(taskLimit);
        this.stopped = new BooleanLock(true);
    }

    public int getTaskLimit()
    {
        return queue.getCapacity();
    }

    public boolean isDaemon()
    {
        return daemon;
    }

    public boolean isStopped()
    {
        return stopped.isTrue();
    }

    public void start()
    {
        synchronized (stopped)
        {
            if (!isStopped())
                return;
            // The flag is cleared before the thread starts, because the loop in run exits at once
            // while it is true.
            stopped.setValue(false);
            thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        Runner.this.run();
                    }
                });
            thread.setDaemon(daemon);
            thread.start();
        }
    }

    public void stop()
    {
        synchronized (stopped)
        {
            stopped.setValue(true);
            // The interrupt wakes a thread waiting in queue.remove; getNextTask then returns null,
            // and the loop sees the raised flag and ends.
            if (thread != null)
                thread.interrupt();
        }
    }

    /**
     * The queue is bounded by the task limit, and InterruptedException from its add reaches the
     * caller.
     */
    public void addTask(Runnable task) throws InterruptedException
    {
        queue.add(task);
    }

    private void run()
    {
        while (!isStopped())
        {
            Runnable task = getNextTask();
            if (task != null)
                task.run();
        }
    }

    private Runnable getNextTask()
    {
        try
        {
            return (Runnable)queue.remove();
        }
        catch (InterruptedException ignore)
        {
            return null;
        }
    }
}
