/*
 * A thread-safe blocking queue of objects. add and addAll append and wake every thread waiting on
 * this instance, while remove and removeAll wait on the same monitor until the list is non-empty.
 * Because every method synchronizes on the instance, wait() releases the lock so producers can
 * add.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * First in, first out queue.
 * </p>
 */

public class FIFO {
  public static final long INFINITE_TIMEOUT = 0;

  private final List queue;

  public FIFO() {
    queue = new ArrayList();
  }

  public synchronized int getSize() {
    return queue.size();
  }

  public synchronized boolean isEmpty() {
    return queue.isEmpty();
  }

  public synchronized void add(Object element) {
    queue.add(element);
    // Wakes all waiters, not one, so each blocked remove or waitWhileEmpty rechecks the list.
    notifyAll();
  }

  public synchronized void addAll(Object[] elements) {
    for (int i = 0; i < elements.length; i++) {
      add(elements[i]);
    }
  }

  public synchronized Object remove() throws InterruptedException {
    waitWhileEmpty();
    return queue.remove(0);
  }

  public synchronized Object[] removeAll() throws InterruptedException {
    waitWhileEmpty();
    return queue.toArray(new Object[queue.size()]);
  }

  public synchronized void clear() {
    queue.clear();
  }

  public synchronized boolean waitWhileEmpty(final long timeout) throws
      InterruptedException {
    // A timeout of 0 means wait with no limit, so the result is always true.
    if (timeout == INFINITE_TIMEOUT) {
      waitWhileEmpty();
      return true;
    }

    final long endTime = System.currentTimeMillis() + timeout;
    long remainingTimeout = timeout;

    // The remaining time is recomputed after each wakeup. For example, with a 500 ms timeout and a
    // wakeup after 200 ms on a still-empty list, it waits about 300 ms more. A negative timeout
    // skips the loop.
    while (isEmpty() && remainingTimeout > 0) {
      wait(remainingTimeout);
      remainingTimeout = endTime - System.currentTimeMillis();
    }

    return !isEmpty();
  }

  public synchronized void waitWhileEmpty() throws InterruptedException {
    while (isEmpty()) {
      wait();
    }
  }
}
