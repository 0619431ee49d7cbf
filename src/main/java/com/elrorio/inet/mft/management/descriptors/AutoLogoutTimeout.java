package com.elrorio.inet.mft.management.descriptors;

/**
 * Represents timeout assigned for auto logout feature and its cancel timeout
 */
public class AutoLogoutTimeout {
    private long value;
    private long cancelTimeout;

    /**
     * Constructs auto logout timeout object
     * @param value inactivity timeout
     * @param cancelTimeout cancel timeout
     */
    public AutoLogoutTimeout(long value, long cancelTimeout) {
        setValue(value);
        setCancelTimeout(cancelTimeout);
    }

    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }
}
