/*
 * Blocking first-in-first-out hand-off between threads. take waits until an item is put or the
 * queue is closed, and both put and close wake all waiters.
 */
package com.elrorio.inet.hostkey;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue {
    private final List queue = new ArrayList();
    private boolean closed;

    public MessageQueue() {
    }

    public synchronized Object take() {
        while (!closed && queue.isEmpty()) {
            try {
                // An interrupt is swallowed, and the loop checks its condition and waits again.
                wait();
            } catch (InterruptedException e) {
                //ignore
            }
        }
        // After close, items still queued are handed out in order; only an empty, closed queue
        // returns null.
        return !queue.isEmpty() ? queue.remove(0) : null;
    }

    public synchronized void put(Object object) {
        queue.add(object);
        notifyAll();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }
}
