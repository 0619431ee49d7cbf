package com.elrorio.inet;

import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * A transport message: a one-byte type code followed by the fields of its subclass.
 */
public abstract class Message {

    protected final int type;
    private long sequenceNumber;

    /**
     * Reads the body of a message whose type code has already been read, through
     * the static <code>readFrom(InputStream)</code> method of its class.
     */
    public static Message parse(InputStream input, Class messageClass) throws IOException {
        Assert.notNull(input);
        Assert.notNull(messageClass);
        try {
            return (Message) messageClass.getMethod("readFrom", new Class[] {InputStream.class}).invoke(null, new Object[] {input});
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof IOException) {
                throw (IOException) e.getTargetException();
            }
            throw new WrappedException((Exception) e.getTargetException());
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setTimestamp(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void writeTo(OutputStream output) throws IOException {
        UnsignedByte.write(this.type, output);
    }

    public void writeTo(DataWriter writer) throws IOException {
        writer.writeByte(this.type);
    }
}
