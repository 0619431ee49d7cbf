package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Mime aware stream transfer.
 */
class MimeAwareTransfer extends StreamTransfer {

    private final FtpClient connection;

    private static final String matchingPrimaryType =
        decryptString(decryptChars(""));

    /**
     * Constructor.
     *
     * @param connection FTP client.
     */
    public MimeAwareTransfer(FtpClient connection) {
        super(connection, 0);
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
        StreamTransfer transfer = selectTransfer(listenerName);
        return transfer.transfer(
            fromStream, toStream, listenerName,
            command, contentLength, startOffset
        );
    }

    /**
     * Select best suited transfer for specified file.
     *
     * @param filename name of transfered file
     * @return raw transfer
     */
    private StreamTransfer selectTransfer(String filename) {
        StreamTransfer result = null;
        if (hasMatchingPrimaryType(filename)) {
            result = new DelimiterReplaceTransfer(connection);
        } else {
            result = new PlainCopyTransfer(connection);
        }
        return result;
    }

    /**
     * Check if the file's MIME primary type matches the configured one.
     *
     * @param filename filename
     * @return <tt>true</tt> if the primary type matches
     */
    private boolean hasMatchingPrimaryType(String filename) {
        MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
        String contentType = fileTypeMap.getContentType(filename);
        try {
            MimeType type = new MimeType(contentType);
            return type.getPrimaryType().equals(matchingPrimaryType);
        } catch (MimeTypeParseException e) {
            return false;
        }
    }

    // strings are stored XOR-masked
    private static char[] decryptChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
