package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LineReader is a <code>FilterInputStream</code> that reads lines of bytes from the stream it is attached to.
 */
public class LineReader extends FilterInputStream {
    private char[] delim = {'\r', '\n'};
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    public LineReader(InputStream in) {
        super(in);
    }

    public LineReader(InputStream in, char[] delim) {
        this(in);
        this.delim = delim;
    }

    /**
     * This method can be used to check if a delimiter has been found, and is only valid
     * after a call to the <i>readLine</i> method.
     *
     * @return A boolean value indicating whether or not a delimiter has been found.
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    /**
     * Reads a single line of <code>String</code> data from an underlying pre-set input stream.
     *
     * @param charsetName	The name of the charset to decode the data content into a String.
     *						If it's null, the default JDK charset is used.
     *	@return A <code>String</code> that contains the line of text that has been read, or <b>null</b> if no more data
     * 			can be read from the underlying <code>InputStream</code>.
     * @throws java.io.IOException If the underlying stream cannot be read.
     */
    public String readLine(String charsetName) throws IOException {
        hasDelimiter = false;
        ByteBuffer buffer = new ByteBuffer();
        int index = 0; // index in delim chars
        if (endOfStream) {
            return null;
        }
        while (!endOfStream) {
            int b = in.read();
            if (b == -1) {
                endOfStream = true;
                break;
            }
            buffer.append((byte) b);
            if (delim[index] == b) {
                index++; // found next delim char, increment index of a delim char
            } else {
                if (index != 0) { // reset index for delim char
                    index = 0;
                }
                if (delim[index] == b) {
                    index++;
                }
            }
            if (index == delim.length) {
                hasDelimiter = true;
                break;
            }
        }
        byte[] data = null;
        if (hasDelimiter) {
            if (endOfStream && buffer.length() == delim.length) { // read only delimiter -> return no line
                return null;
            }
            data = new byte[buffer.length() - delim.length];
        } else { // no delimiter was found
            data = new byte[buffer.length()];
        }
        System.arraycopy(buffer.toByteArray(), 0, data, 0, data.length);

        return charsetName != null ? new String(data, charsetName) : new String(data);
    }

    /**
     * Reads a single line of <code>String</code> data from an underlying pre-set input stream.
     * Uses the default JDK converter to decode the <code>byte</code> data into a <code>String</code>.
     *
     * @return A <code>String</code> that contains the line of text that has been read, or <b>null</b> if no more data
     *         can be read from the underlying <code>InputStream</code>.
     * @throws java.io.IOException If the underlying stream cannot be read.
     */
    public String readLine() throws IOException {
        return readLine(null);
    }
}
