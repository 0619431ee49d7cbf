/*
 * Decodes an HTTP chunked body read from the wrapped stream. Before data flows, readChunkHeader
 * skips empty lines and parses the next line as a hexadecimal size into chunkRemaining; read then
 * hands out at most that many bytes. A size of zero ends the body, and readTrailers stores the
 * name and value lines that follow. From then on every read returns -1, and getHeader,
 * getHeaderNames and getTotalRead stop returning null or -1.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements an InputStream that is used to read data in chunks.
 *
 */
class ChunkedInputStream
        extends FilterInputStream {
    /**
     * Character sequence that readLine treats as the end of a line; it never appears in a returned
     * line when fully matched.
     */
    private static final String lineDelimiter;
    private DataInputStream dataIn;
    private byte[] singleByte = new byte[1];
    /**
     * Bytes left in the current chunk; zero means the next read must parse a chunk header first.
     */
    private int chunkRemaining = 0;
    private int totalRead;
    /**
     * Stays null until the zero-size chunk is read, which makes it the end-of-body flag;
     * headerValues holds each value at its name's index.
     */
    private Vector headerNames = null;
    private Vector headerValues = null;

    static {
        lineDelimiter = new String(unscrambleString(scrambleChars("")));
    }

    private static final String strings = unscrambleString(scrambleChars(""));

    public ChunkedInputStream(InputStream in) {
        super(new DataInputStream(in));
        // this.in now holds the DataInputStream, and reading through dataIn bypasses this class's
        // overridden read methods, so chunk bytes are not decoded twice.
        dataIn = (DataInputStream) this.in;
        totalRead = 0;
    }

    public int read()
            throws IOException {
        // Masking with 0xff maps a byte such as -1 to 255, so data is never mistaken for end of
        // stream.
        if (read(singleByte, 0, 1) == -1)
            return -1;
        else
            return singleByte[0] & 0xff;
    }


    public int read(byte[] data, int off, int len)
            throws IOException {
        if (chunkRemaining == 0) {
            readChunkHeader();

            if (chunkRemaining == 0)
                return -1;
        }

        // Clamping keeps a read inside the current chunk so the next header is never returned as
        // data; with 5 bytes left and len 100, at most 5 are read.
        len = Math.min(chunkRemaining, len);
        int read = dataIn.read(data, off, len);

        // the stream ended inside a chunk: the body is cut off
        if (read == -1)
            throw new EOFException();

        chunkRemaining -= read;

        return read;
    }

    private void readChunkHeader()
            throws IOException {
        // The zero-size chunk has been read: nothing more of the body follows
        if (hasHeaders())
            return;

        do {
            String l = readLine();
            if (l == null)
                throw new EOFException();

            // Skipping empty lines consumes the delimiter that follows each chunk's data before
            // the next size line.
            if (l.length() != 0) {
                String s = l.trim();
                try {
                    // The size is hexadecimal, so '1a' gives 26; any extra text after the digits
                    // makes parseInt fail, reported as IOException.
                    chunkRemaining = Integer.parseInt(s, 16);
                } catch (NumberFormatException e) {
                    throw new IOException(strings);
                }

                totalRead += chunkRemaining;

                // A zero-size chunk ends the body and is followed by trailer headers
                if (chunkRemaining == 0)
                    readTrailers();

                break;
            }
        }
        while (true);
    }

    private void readTrailers()
            throws IOException {
        headerNames = new Vector();
        headerValues = new Vector();
        do {
            String line = readLine();
            // Reading stops at the first empty line or at end of stream; lines without a colon are
            // dropped.
            if (line != null && line.length() != 0) {
                int i = line.indexOf(':');
                if (i != -1) {
                    // Names are lowercased so getHeader matches case-insensitively; for a repeated
                    // name, indexOf finds the first entry, so its value wins.
                    String name = line.substring(0, i).toLowerCase().trim();
                    String value = line.substring(i + 1).trim();
                    headerNames.addElement(name.toLowerCase());
                    headerValues.addElement(value);
                }
            } else {
                break;
            }
        }
        while (true);
    }

    public String getHeader(String name) {
        if (!hasHeaders())
            return null;

        int idx = headerNames.indexOf(name.toLowerCase());

        if (idx == -1)
            return null;
        else
            return (String) headerValues.elementAt(idx);
    }

    public Enumeration getHeaderNames() {
        if (!hasHeaders())
            return null;
        else
            return headerNames.elements();
    }

    public int getTotalRead() {
        if (!hasHeaders())
            return -1;
        else
            return totalRead;
    }

    public boolean hasHeaders() {
        return headerNames != null;
    }

    private String readLine()
            throws IOException {
        int count = 0;
        StringBuffer buffer = new StringBuffer();
        // count is how many delimiter characters have matched in a row; on a mismatch those
        // characters go back into the line as ordinary text.
        while (count != lineDelimiter.length()) {
            int ci = dataIn.read();

            if (ci == -1) {
                // the stream ended before anything of this line was read
                if (count == 0 && buffer.length() == 0)
                    return null;
                break;
            }

            char c = (char) ci;

            if (c == lineDelimiter.charAt(count)) {
                ++count;
                continue;
            }

            if (count > 0) {
                buffer.append(lineDelimiter.substring(0, count));
                count = 0;
            }

            buffer.append(c);
        }

        String line = buffer.toString();

        return line;
    }

    private static char[] scrambleChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 0x7c;
        return a;
    }

    /**
     * Each char is XORed in place with one of five constants chosen by its index mod 5, and the
     * result is interned.
     */
    private static String unscrambleString(char[] a) {
        for (int i = 0, n = a.length; i < n; ++i) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x48;
                    break;
                case 1:
                    c ^= 0x5d;
                    break;
                case 2:
                    c ^= 0x6e;
                    break;
                case 3:
                    c ^= 0x0d;
                    break;
                default:
                    c ^= 0x7c;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }

}
