/*
 * Counts holders: accure adds one, release removes one and wakes all waiters, and
 * waitUntilReleased blocks until the count reaches zero.
 */
package com.elrorio.util;

public class SemaphoreImpl
{
    private int value;

    public synchronized void accure()
    {
        value++;
    }

    public synchronized void release()
    {
        value--;
        // The count never goes below zero, so extra releases have no effect on later waits.
        if (value < 0)
            value = 0;
        notifyAll();
    }

    public synchronized void waitUntilReleased()
    {
        while (value > 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ignored)
            {

            }
        }
    }
}
