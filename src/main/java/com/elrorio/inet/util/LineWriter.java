package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class LineWriter {

    private final OutputStreamWriter writer;
    private final String lineSeparator;
    private long lineNumber = 0;

    /**
     * Constructor.
     * @param target OutputStream to write to.  Must not be null.
     * @param lineSeparator String used to separate lines in output.  Must not
     * be null. 
     */
    public LineWriter(OutputStream target, String lineSeparator) {
        Assert.notNull(target);
        Assert.notNull(lineSeparator);
        writer = new OutputStreamWriter(target);
        this.lineSeparator = lineSeparator;
    }

    /**
     *
     * @param line String to write to output.  The line separator is always
     * written after it.
     * @throws IOException if an error occurs writing to the output stream.
     */
    public synchronized void writeLine(String line) throws IOException {
        writer.write(line);            
        writer.write(lineSeparator);
        ++lineNumber;
    }

    public synchronized void write(String str) throws IOException {
        writer.write(str);
        ++lineNumber;
    }

    public synchronized long getLineNumber() {
        return lineNumber;
    }

    public synchronized void close() throws IOException {
        writer.close();
    }

    public synchronized void safeClose() {
        try {
            close();
        } catch (IOException e) {
            //ignore
        }
    }
}
