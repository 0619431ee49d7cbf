package com.elrorio.util;

/**
 * A boolean value that threads can wait on until it becomes true or false. An interrupted wait
 * returns early and keeps the thread's interrupt flag set.
 */
public class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    public synchronized void setValue(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    public synchronized void waitUntilTrue() {
        waitUntil(true, 0);
    }

    public synchronized boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    public synchronized void waitUntilFalse() {
        waitUntil(false, 0);
    }

    public synchronized boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    // waits until the value equals the expected one; a timeout of 0 waits without limit
    private boolean waitUntil(boolean expected, long timeout) {
        long endTime = System.currentTimeMillis() + timeout;
        try {
            while (value != expected) {
                if (timeout == 0) {
                    wait();
                } else {
                    long remaining = endTime - System.currentTimeMillis();
                    if (remaining <= 0)
                        break;
                    wait(remaining);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value == expected;
    }
}
