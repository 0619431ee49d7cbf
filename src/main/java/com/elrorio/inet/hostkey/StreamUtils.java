/*
 * Static helpers for reading from an InputStream one byte at a time or in blocks. readByte and the
 * exact-length readers turn an early end of stream into EOFException. readLine and readUntil build
 * strings on top of readByte, mapping each byte to one char. At end of stream they return what
 * they have, or null if nothing was collected.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.util.Assert;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static int readByte(InputStream input) throws IOException {
        Assert.notNull(input);

        int result = input.read();
        if (result == -1) {
            throw new EOFException();
        }

        return result;
    }

    /**
     * Loops because one read may return fewer bytes than requested. End of stream before length
     * bytes throws EOFException, leaving the bytes read so far in the buffer.
     */
    public static void readFully(byte[] buffer, int offset, int length, InputStream input) throws IOException {
        Assert.notNull(input);

        int total = 0;
        while (total < length) {
            int bytesRead = input.read(buffer, offset + total, length - total);
            if (bytesRead < 0) {
                throw new EOFException();
            }

            total += bytesRead;
        }
    }

    public static void readFully(byte[] buffer, InputStream in) throws IOException {
        readFully(buffer, 0, buffer.length, in);
    }

    /**
     * A negative byteNumber fails at the array allocation; zero returns an empty array without
     * reading.
     */
    public static byte[] readBytes(int byteNumber, InputStream in) throws IOException {
        Assert.notNull(in);

        byte[] buffer = new byte[byteNumber];
        readFully(buffer, in);
        return buffer;
    }

    /**
     * Collects bytes until value appears. A match at the very start is thrown away and reading
     * goes on, so leading copies of value are skipped. With value "\n" and input "\n\nab\ncd", the
     * two newlines are dropped and "ab" is returned, with "cd" left unread. The whole buffer is
     * searched after each byte, so a longer value is found only once all of it has arrived.
     */
    public static String readUntil(InputStream input, String value) throws IOException {
        Assert.notNull(input);
        Assert.notNull(value);

        StringBuffer buffer = new StringBuffer();

        try {
            while (true) {
                int b = readByte(input);
                buffer.append((char) (b & 0xFF));

                int beginIndex = buffer.toString().indexOf(value);
                if (beginIndex == 0) {
                    buffer.delete(beginIndex, buffer.length());
                } else if (beginIndex > 0) {
                    buffer.delete(beginIndex, buffer.length());
                    break;
                }
            }
        } catch (EOFException ex) {
            // end of stream: return what was read so far
        }

        // Null means nothing but skipped separators, or nothing at all, was read before the end of
        // the stream.
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    /**
     * Reads one line ended by \n, dropping every \r wherever it appears and skipping empty lines.
     * For example, "\r\n\r\nabc\r\n" yields "abc".
     */
    public static String readLine(InputStream input) throws IOException {
        Assert.notNull(input);

        StringBuffer buffer = new StringBuffer();

        try {
            while (true) {
                int b = readByte(input);
                char ch = (char) (b & 0xFF);

                // \r is ignored
                if (ch == '\r') {
                    continue;
                } else if (ch == '\n') { // detected a line
                    if (buffer.length() == 0) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    buffer.append(ch);
                }
            }
        } catch (EOFException ex) {
            // end of stream: return what was read so far
        }

        return buffer.length() > 0 ? buffer.toString() : null;
    }

    protected StreamUtils() {
    }
}
