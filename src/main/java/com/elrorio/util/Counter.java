package com.elrorio.util;

import java.io.Serializable;

/**
 * A counter that moves between a lower and an upper bound, starting at the lower one. A cyclic
 * counter wraps around at the bounds; any other stops there.
 */
public final class Counter implements Serializable {

    private final long lowerBound;
    private final long upperBound;
    private final boolean cyclic;
    private long value;

    public Counter(long lowerBound, long upperBound, boolean cyclic) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.cyclic = cyclic;
        this.value = lowerBound;
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public long getUpperBound() {
        return upperBound;
    }

    public synchronized long getValue() {
        return value;
    }

    public synchronized void increment() {
        if (value < upperBound)
            value++;
        else if (cyclic)
            value = lowerBound;
    }

    public synchronized void decrement() {
        if (value > lowerBound)
            value--;
        else if (cyclic)
            value = upperBound;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Counter counter = (Counter) obj;
        return lowerBound == counter.lowerBound && upperBound == counter.upperBound
            && cyclic == counter.cyclic && getValue() == counter.getValue();
    }

    public int hashCode() {
        long v = getValue();
        return (int) (v ^ (v >>> 32)) + 29 * (int) (lowerBound ^ upperBound);
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
