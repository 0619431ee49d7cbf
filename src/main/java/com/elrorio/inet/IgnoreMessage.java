package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The message that either side may send and the other ignores: a block of data.
 */
public class IgnoreMessage extends Message implements RecordFilter {

    public static final int TYPE = 2;

    private final byte[] data;

    public static IgnoreMessage readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        return new IgnoreMessage(ByteBlock.readRawBytes(input));
    }

    public IgnoreMessage(byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        ByteBlock.writeRawBytes(data, output);
    }

    public boolean accept(MessageVisitor visitor) {
        return visitor.visit(this);
    }
}
