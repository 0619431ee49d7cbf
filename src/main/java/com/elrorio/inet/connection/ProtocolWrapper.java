/*
 * Delegates transfer, buffer size, block size and stream access to a wrapped AbstractTransfer,
 * adding one step: after the transport's transfer it sends a pty request carrying the wrapper's
 * name on the resulting stream. That stream must be a SessionChannel, or the cast in transfer
 * throws.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.AbstractSession2;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.ConnectionFactory;
import com.elrorio.util.Assert;

import java.io.IOException;

public final class ProtocolWrapper implements Transferable {
    private AbstractTransfer transport;
    private String name;

    public ProtocolWrapper(AbstractTransfer transport, String name) {
        Assert.notNull(transport);
        this.transport = transport;

        // The name is checked here because transfer sends it as the pty request argument.
        Assert.isValidString(name);
        this.name = name;
    }

    public int getBufferSize() {
        return transport.getBufferSize();
    }

    public int getBlockSize() {
        return transport.getBlockSize();
    }

    public String getName() {
        return name;
    }

    /**
     * Synchronized so that the transfer and the pty request that follows it are not interleaved
     * with another transfer call on the same wrapper.
     */
    public synchronized void transfer(ConnectionFactory session)
        throws IOException, com.elrorio.inet.WrappedIOException {
        transport.transfer(session);
        ((SessionChannel) getStream()).sendPtyRequest(name);
    }

    public AbstractSession2 getStream() {
        return transport.getStream();
    }
}
