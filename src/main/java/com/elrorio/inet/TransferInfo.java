package com.elrorio.inet;

/**
 * Times of a transferred file, in milliseconds: its local (modification) time
 * and its remote (access) time.
 */
public final class TransferInfo implements Command {

    private final long localTime;
    private final long remoteTime;

    public TransferInfo(long localTime, long remoteTime) {
        this.localTime = localTime;
        this.remoteTime = remoteTime;
    }

    public long getLocalTime() {
        return localTime;
    }

    public long getRemoteTime() {
        return remoteTime;
    }
}
