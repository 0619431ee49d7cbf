package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.ProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

/**
 * Plain stream transfer.
 */
class PlainCopyTransfer extends StreamTransfer {

    private final FtpClient connection;

    /**
     * Constructor.
     *
     * @param connection FTP client.
     */
    public PlainCopyTransfer(FtpClient connection) {
        super(connection, 2);
        this.connection = connection;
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
    public long transfer(
        InputStream fromStream, OutputStream toStream,
        String listenerName, int command,
        long contentLength, long startOffset
    ) throws FtpException {
        long result = 0;
        byte[] buffer = new byte[FtpClient.bufferSizeOf(connection)];
        ProgressEvent event = null;

        try {
            for (int len = fromStream.read(buffer);
                 len != -1 && !connection.isAbortRequested();
                 len = fromStream.read(buffer))
            {
                toStream.write(buffer, 0, len);
                toStream.flush();

                // fire event
                result += len;
                event = new ProgressEvent(
                    connection, listenerName, listenerName,
                    command,
                    result + startOffset, contentLength
                );
                connection.fireEvent(event);
            }
        } catch (IOException ie) {
            if (ie instanceof SSLHandshakeException) {
                return 0;
            } else {
                throw new FtpException(ie.getMessage(), ie);
            }
        }

        return result;
    }
}
