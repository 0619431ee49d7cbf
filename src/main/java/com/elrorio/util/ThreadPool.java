/*
 * Runs submitted tasks on a fixed set of PoolWorker objects created up front, one per unit of
 * capacity, all sharing the idleWorkers queue. execute takes a worker from that queue and hands it
 * the task, and isBusy reports true while the queue is empty. Shutdown goes in two steps: idle
 * workers are drained from the queue and stopped, then after a pause any worker still alive is
 * stopped too.
 */
package com.elrorio.util;

public final class ThreadPool
{
    private static final int STOP_WAIT_TIME = 250;
    private final ObjectFIFO idleWorkers;
    private final PoolWorker workers[];
    private static final String capacityError = decodeText(toCharBuffer(""));

    public ThreadPool(int capacity)
    {
        // Capacity must be positive. It sizes both the idle queue and the worker array, so the
        // queue can hold every worker.
        Assert.greater(capacity, 0L, capacityError);
        idleWorkers = new ObjectFIFO(capacity);
        workers = new PoolWorker[capacity];
        for (int i = 0; i < workers.length; ++i)
            workers[i] = new PoolWorker(idleWorkers);
    }

    public int getCapacity()
    {
        return workers.length;
    }

    public boolean isBusy()
    {
        return idleWorkers.isEmpty();
    }

    public void execute(Runnable target)
        throws InterruptedException
    {
        // An InterruptedException from remove reaches the caller, and then no worker is given the
        // task.
        PoolWorker worker = (PoolWorker)idleWorkers.remove();
        worker.process(target);
    }

    public void stopIdleWorkers()
    {
        try
        {
            Object idles[] = idleWorkers.removeAll();
            for (int i = 0; i < idles.length; ++i)
                ((PoolWorker)idles[i]).stop();
        }
        catch (InterruptedException ignore)
        {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public void stopAllWorkers()
    {
        stopIdleWorkers();

        try
        {
            // Gives busy workers a pause before the ones still alive are stopped. An interrupt
            // during the pause is ignored, and the stop pass still runs.
            Thread.sleep(250L);
        }
        catch (InterruptedException ignore) { }

        for (int i = 0; i < workers.length; ++i)
            if (workers[i].isAlive())
                workers[i].stop();
    }

    private static char[] toCharBuffer(String buf)
    {
        char[] chars = buf.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 45;
        return chars;
    }

    private static String decodeText(char[] buf)
    {
        for (int i = 0, len = buf.length; i < len; ++i)
        {
            int enc;
            switch (i % 5)
            {
                case 1: // '\001'
                    enc = 6;
                    break;

                case 0: // '\0'
                    enc = 68;
                    break;

                case 3: // '\003'
                    enc = 126;
                    break;

                case 2: // '\002'
                    enc = 13;
                    break;

                default:
                    enc = 45;
                    break;
            }
            buf[i] ^= enc;
        }

        return (new String(buf)).intern();
    }
}
