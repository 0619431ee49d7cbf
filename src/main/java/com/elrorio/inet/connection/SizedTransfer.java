/*
 * Transfer that opens a listener channel and, when its config reports a requested window that
 * differs from the current window size, closes it and reopens it with the requested value as the
 * block size.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.ConnectionFactory;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.WrappedIOException;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SizedTransfer extends AbstractTransfer {

    public SizedTransfer(int bufferSize, int blockSize) {
        super(bufferSize, blockSize);
    }

    public SizedTransfer() {
        super();
    }

    public synchronized void transfer(ConnectionFactory tunnel) throws IOException, WrappedIOException {
        Assert.notNull(tunnel);
        // Cleared first so that if opening fails, getStream returns null rather than the previous
        // channel.
        stream = null;
        SessionChannel connection = tunnel.openListener(bufferSize, blockSize);
        long remoteWinSize = connection.getConfig().getRequestedWindow();
        // Reopen with the requested window size if it differs from the current one
        if (remoteWinSize != connection.getConfig().getWindowSize()) {
            connection.close();
            // The long window is cast to int; a requested 65536 against a current 32768 reopens
            // with a block size of 65536, and the new channel is not checked again.
            connection = tunnel.openListener(bufferSize, (int)remoteWinSize);
        }
        stream = connection;
    }
}
