package com.elrorio.inet.util;

/**
 * Thrown when every port of a {@link PortRange} is in use.
 */
public class PortRange$AllocationException extends Exception {

    public PortRange$AllocationException(int lowerBound, int upperBound) {
        super(lowerBound + "-" + upperBound);
    }
}
