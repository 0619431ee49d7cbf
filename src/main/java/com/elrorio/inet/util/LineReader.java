package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The LineReader class is used for reading lines from an InputStream.
 */
public class LineReader {

	private final InputStreamReader reader;
	private final String lineSeparator;
	private int lineNumber = 0;
	private boolean eof;
	private boolean hasDelimiter = false;

    /**
     * Constructor
     * @param source InputStream to read lines from.  Must not be null.
     * @param lineSeparator String to use as line separator.  Must not be null.
     */
	public LineReader(InputStream source, String lineSeparator) {
        Assert.notNull(source);
        Assert.notNull(lineSeparator);
        reader = new InputStreamReader(source);
        this.lineSeparator = lineSeparator;
    }

    /**
     * Reads a line from the input stream.
     * @return String containing the read line.  Will be null if the end of
     * the input stream has been reached.
     * @throws IOException if an error occurs reading from the stream.
     */
    public synchronized String readLine() throws IOException {
        hasDelimiter = false;
        if (eof) {
            return null;
        }
        int byteRead;
        StringBuffer buffer = new StringBuffer();
        int sep;
        for (byteRead = reader.read(); byteRead > -1; byteRead = reader.read()) {
            buffer.append((char) byteRead);
            sep = buffer.toString().indexOf(lineSeparator);
            if (sep == 0) {
                buffer.delete(sep, buffer.length());
                hasDelimiter = true;
                break;
            } else if(sep > 0) {
                buffer.delete(sep, buffer.length());
                hasDelimiter = true;
                break;
            }
        }
        if (byteRead == -1) {
            eof = true;
        }
        if (eof && buffer.length() == 0) {
            return null;
        }
        ++lineNumber;
        return buffer.toString();
    }

    /**
     * Returns the number of lines that have been read from this LineReader
     * instance.
     * @return long representing number of lines read.
     */
    public synchronized long getLineNumber() {
        return this.lineNumber;
    }

    /**
     * Close reader
     * @throws IOException if an error occurs closing the reader.
     */
    public synchronized void close() throws IOException {
        this.reader.close();
    }

    /**
     * Close the reader, ignoring any IOException which may occur.
     */
    public synchronized void safeClose() {
        try {
            close();
        } catch (IOException e) {
            //Ignore.
        }
    }

    /**
     *
     * @return true if the last line read ended with the line separator.
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }
}
