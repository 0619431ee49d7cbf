package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for stream transfers.
 */
abstract class StreamTransfer {

    private final int mode;
    private final FtpClient connection;

    protected StreamTransfer(FtpClient connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Transfer data between two streams.
     *
     * @param fromStream input stream
     * @param toStream output stream
     * @param listenerName name of transfer to pass to listener
     * @param command data transfer command (UPLOAD, DOWNLOAD, etc.)
     * @param contentLength content length to pass to listener
     * @param startOffset copying offset
     * @return number of bytes trasferred
     * @throws FtpException on error
     */
    public abstract long transfer(
        InputStream fromStream, OutputStream toStream,
        String listenerName, int command,
        long contentLength, long startOffset
    ) throws FtpException;
}
