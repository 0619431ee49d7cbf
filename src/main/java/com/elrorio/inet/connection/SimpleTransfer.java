/*
 * Transfer that opens a listener channel from the given ConnectionFactory with the configured
 * buffer and block sizes and stores it as the stream, with no window negotiation.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.ConnectionFactory;
import com.elrorio.inet.WrappedIOException;
import com.elrorio.util.Assert;

import java.io.IOException;

public final class SimpleTransfer extends AbstractTransfer {

    public SimpleTransfer(int bufferSize, int blockSize) {
        super(bufferSize, blockSize);
    }

    public SimpleTransfer() {
        super();
    }

    public synchronized void transfer(ConnectionFactory tunnel) throws IOException, WrappedIOException {
        Assert.notNull(tunnel);
        // Each call replaces the previously stored stream.
        stream = tunnel.openListener(bufferSize, blockSize);
    }
}
