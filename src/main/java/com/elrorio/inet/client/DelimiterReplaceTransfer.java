/*
 * Copies one stream to another, swapping one delimiter byte sequence for another and passing every
 * other byte through a per-byte charset conversion whose direction follows the command. The
 * delimiter pair is chosen once per call. For command 0 the local delimiter, read from a system
 * property, is replaced by the fixed one; otherwise the swap runs the other way. Output is staged
 * in a memory buffer and written out, with a progress event, about once per connection buffer size
 * of output. Any remainder is then flushed and a final event fired.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.ProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

/**
 * Delimiter replace stream transfer.
 */
class DelimiterReplaceTransfer extends StreamTransfer {

    private final FtpClient connection;

    /**
     * Index 1 is the name of a system property that holds the local delimiter, and index 0 is the
     * fixed delimiter; both are unmasked once, at class load.
     */
    private static final String[] delimiters = new String[]{
        decryptString(decryptChars("")),
        decryptString(decryptChars(""))
    };

    /**
     * Constructor.
     *
     * @param connection FTP client.
     */
    public DelimiterReplaceTransfer(FtpClient connection) {
        // Mode 1 is the value the base class reports from getMode.
        super(connection, 1);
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
        try {
            // If the property is unset this is null, and the getBytes call below then throws
            // NullPointerException, which the IOException handler does not catch.
            String localDelimiter = System.getProperties().getProperty(delimiters[1]);
            int b = -1;
            long evntStartOffset = 0;
            byte[] readDelimiter = null;
            byte[] writeDelimiter = null;

            if (command == 0) {
                readDelimiter = localDelimiter.getBytes();
                writeDelimiter = delimiters[0].getBytes();
            } else {
                readDelimiter = delimiters[0].getBytes();
                writeDelimiter = localDelimiter.getBytes();
            }

            int stream = -1;
            // Number of leading bytes of readDelimiter matched so far; between iterations it stays
            // below the delimiter length.
            int matchedLength = 0;
            ProgressEvent event = null;
            // First write threshold: with a buffer size of 4096, buffered output is first written
            // once result reaches 4096.
            evntStartOffset =
                result + FtpClient.bufferSizeOf(connection);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            while (
                (b = fromStream.read()) != -1 && !FtpClient.isAbortedOf(connection)
            ) {
                // result counts bytes emitted, not read, so replacing a two-byte delimiter with a
                // one-byte one adds 1.
                if (b == readDelimiter[matchedLength]) {
                    ++matchedLength;
                    if (matchedLength == readDelimiter.length) {
                        bos.write(writeDelimiter);
                        matchedLength = 0;
                        result += writeDelimiter.length;
                    }
                } else {
                    // check previous buffer
                    if (matchedLength > 0) {
                        // A broken partial match is emitted verbatim, and the current byte is then
                        // written unconverted, without being retested as the start of a delimiter.
                        bos.write(readDelimiter, 0, matchedLength);
                        result += matchedLength;
                        matchedLength = 0;
                    // translate a single byte according to the transfer direction
                    } else if (command == 0) {
                        b = FtpClient.convertCharChecked(
                            b, connection.getCharset(),
                            connection.getEncodingName()
                        );
                    } else {
                        b = FtpClient.convertCharChecked(
                            b, connection.getEncodingName(),
                            connection.getCharset()
                        );
                    }
                    bos.write(b);
                    result++;
                }
                // The threshold only moves on when listeners exist; without them, every later byte
                // triggers a write and flush.
                if (result >= evntStartOffset) {
                    // fire io event
                    toStream.write(bos.toByteArray());
                    toStream.flush();
                    bos.reset();
                    if (connection.hasListeners()) {
                        event = new ProgressEvent(
                            this, listenerName, listenerName,
                            command,
                            result + startOffset, contentLength
                        );
                        connection.fireEvent(event);
                        evntStartOffset =
                            result + FtpClient.bufferSizeOf(connection);
                    }
                }
            }
            // if remain some data
            byte[] remain = bos.toByteArray();
            if (remain != null && remain.length > 0) {
                toStream.write(remain);
                bos.reset();
            }
            toStream.flush();
            // This closing event is fired whether or not listeners exist, and it reports the total
            // plus startOffset.
            event = new ProgressEvent(
                this, listenerName, listenerName,
                command,
                result + startOffset, contentLength
            );
            connection.fireEvent(event);
        } catch (IOException ie) {
            if (ie instanceof SSLHandshakeException) {
                // A handshake failure returns zero instead of the running byte count.
                return 0;
            } else {
                throw new FtpException(ie.getMessage(), ie);
            }
        }
        return result;
    }

    // strings are stored XOR-masked
    private static char[] decryptChars(String value) {
        // Only one-character values get this extra mask; longer or empty values pass through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key depends on the character's position and cycles every five characters.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical pooled instance of the unmasked string.
        return new String(chars).intern();
    }
}
