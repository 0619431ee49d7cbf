package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Terminal dimensions sent with a pseudo-terminal request: columns and rows
 * in characters, width and height in pixels.
 */
public final class TerminalSize {

    private final int columns;
    private final int rows;
    private final int pixelWidth;
    private final int pixelHeight;

    public TerminalSize(int columns, int rows, int pixelWidth, int pixelHeight) {
        this.columns = columns;
        this.rows = rows;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    public void writeTo(OutputStream out) throws IOException {
        LongCodec.writeLong(columns, out);
        LongCodec.writeLong(rows, out);
        LongCodec.writeLong(pixelWidth, out);
        LongCodec.writeLong(pixelHeight, out);
    }
}
