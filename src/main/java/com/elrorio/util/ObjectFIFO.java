package com.elrorio.util;

import java.util.LinkedList;

/**
 * First in, first out queue of objects with a fixed capacity: adding waits while the queue is
 * full, removing waits while it is empty.
 */
public class ObjectFIFO {

    private final int capacity;
    private final LinkedList queue;

    public ObjectFIFO(int capacity) {
        this.capacity = capacity;
        this.queue = new LinkedList();
    }

    public int getCapacity() {
        return capacity;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized void add(Object element) throws InterruptedException {
        while (queue.size() >= capacity)
            wait();
        queue.addLast(element);
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException {
        while (isEmpty())
            wait();
        Object element = queue.removeFirst();
        notifyAll();
        return element;
    }

    public synchronized Object[] removeAll() throws InterruptedException {
        while (isEmpty())
            wait();
        Object[] elements = queue.toArray();
        queue.clear();
        notifyAll();
        return elements;
    }
}
