package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A range of ports, from which ports are allocated and released again.
 */
public class PortRange implements Serializable {

    private final int lowerBound;
    private final int upperBound;
    private transient BitSet allocated;

    public PortRange(int lowerBound, int upperBound) {
        Assert.isTrue(lowerBound >= 0 && lowerBound <= upperBound && upperBound < 65536, "");
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public synchronized int allocatePort() throws PortRange$AllocationException {
        if (allocated == null) {
            allocated = new BitSet();
        }
        int index = allocated.nextClearBit(0);
        if (index > upperBound - lowerBound) {
            throw new PortRange$AllocationException(lowerBound, upperBound);
        }
        allocated.set(index);
        return lowerBound + index;
    }

    public synchronized void releasePort(int port) {
        if (allocated != null && port >= lowerBound && port <= upperBound) {
            allocated.clear(port - lowerBound);
        }
    }
}
