/*
 * Base for transfers that keep the sizes from TransferBuffers and hold the channel that a
 * subclass's transfer call opens, handing it out through getStream.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.AbstractSession2;
import com.elrorio.inet.SessionChannel;

public abstract class AbstractTransfer extends TransferBuffers {

    /**
     * Underlying data connection.
     */
    protected SessionChannel stream;

    public AbstractTransfer(int bufferSize, int blockSize) {
        super(bufferSize, blockSize);
    }

    protected AbstractTransfer() {
    }

    /**
     * Returns null until a subclass's transfer call has assigned stream.
     */
    public AbstractSession2 getStream() {
        return stream;
    }
}
