/*
 * Contract for objects that open a stream through a ConnectionFactory and then hand it out, with
 * default sizes of 128 KiB for the buffer and 32 KiB for the block.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.AbstractSession2;
import com.elrorio.inet.ConnectionFactory;
import com.elrorio.inet.WrappedIOException;

import java.io.IOException;

public interface Transferable {

    int DEFAULT_BUFFER_SIZE = 128*1024;
    int DEFAULT_BLOCK_SIZE = 32*1024;

    int getBufferSize();

    int getBlockSize();

    void transfer(ConnectionFactory tunnel) throws IOException, WrappedIOException;

    /**
     * In the classes shown, this is null until transfer has completed.
     */
    AbstractSession2 getStream();
}
