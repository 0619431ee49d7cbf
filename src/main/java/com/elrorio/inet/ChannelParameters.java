package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * What both sides agreed on when a channel was opened: its type, the local channel's id, window
 * and packet size, and the remote channel's id, window and packet size.
 */
public class ChannelParameters {

    private final String type;
    private final long localChannel;
    private final long localWindowSize;
    private final long remoteChannel;
    private final long remoteWindowSize;
    private final long remoteMaxPacketSize;

    public ChannelParameters(String type, long localChannel, long localWindowSize, long localMaxPacketSize,
                         long remoteChannel, long remoteWindowSize, long remoteMaxPacketSize) {
        Assert.notNull(type);
        this.type = type;
        this.localChannel = localChannel;
        this.localWindowSize = localWindowSize;
        this.remoteChannel = remoteChannel;
        this.remoteWindowSize = remoteWindowSize;
        this.remoteMaxPacketSize = remoteMaxPacketSize;
    }

    /** @return the channel type */
    public String getHost() {
        return type;
    }

    /** @return the local channel's id */
    public long getWindowSize() {
        return localChannel;
    }

    /** @return the window the local side grants */
    public long getFlowWindowSize() {
        return localWindowSize;
    }

    /** @return the remote channel's id, the recipient of what is sent */
    public long getMaxPacketSize() {
        return remoteChannel;
    }

    /** @return the window the remote side granted */
    public long getChunkLimit() {
        return remoteWindowSize;
    }

    /** @return the largest packet the remote side takes */
    public long getChunkSize() {
        return remoteMaxPacketSize;
    }

    /** @return the largest packet the remote side takes */
    public long getRequestedWindow() {
        return remoteMaxPacketSize;
    }

}
