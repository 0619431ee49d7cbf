package com.elrorio.util;

/**
 * A time span that starts when it is created.
 */
public class Timeout {

    private final long endTime;

    public Timeout(long timeout) {
        this.endTime = System.currentTimeMillis() + timeout;
    }

    public boolean isExceeded() {
        return System.currentTimeMillis() >= endTime;
    }

    public void waitUntilExceeded() {
        long remaining;
        while ((remaining = endTime - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
