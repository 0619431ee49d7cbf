package com.elrorio.inet.session;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.hostkey.SequenceCounter;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a packet to a stream.
 *
 */
public final class MessageWriter
{

    private final OutputStream output;
    private final ByteArrayOutputStream buffer;
    private final SequenceCounter header;
    private volatile boolean closed;

    /**
     * Creates the sender which uses a specified stream
     * to write <code>Packet</code>.
     *
     * @param output The output stream.
     */
    public MessageWriter(OutputStream output)
    {
        buffer = new ByteArrayOutputStream();
        header = new SequenceCounter();
        closed = false;
        Assert.notNull(output);
        this.output = output;
    }

    /**
     * Closes the sender.
     */
    public synchronized void close()
    {
        if (isClosed()) {
            return;
        }
        closed = true;
        try {
            output.close();
        } catch (IOException ex1) { }
    }

    /**
     * Returns a flag to indicate whether this sender is
     * closed or not.
     *
     * @return <code>true</code> if the sender is closed <code>false</code> otherwise.
     */
    public synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Writes the specified <code>Packet</code> to the stream.
     *
     * @param p the packet to write.
     * @exception TransferException if data cannot be written.
     */
    public synchronized void write(Packet p)
        throws TransferException
    {
        checkOpen();
        p.setValue(header.next());
        try {
            // placeholder for the length prefix, filled in below
            LongCodec.writeInt(0, buffer);
            p.writeTo(buffer);
            byte data[] = buffer.toByteArray();
            int len = data.length - 4;
            data[0] = (byte)(len >> 24 & 0xff);
            data[1] = (byte)(len >> 16 & 0xff);
            data[2] = (byte)(len >> 8 & 0xff);
            data[3] = (byte)(len & 0xff);
            output.write(data);
            output.flush();
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            buffer.reset();
        }
    }

    private void checkOpen()
    {
        if (isClosed()) {
            throw new IllegalStateException(string);
        }
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    private static String xorDecode(char[] values) 
    {
        final char[] xorValues = values;
        int i = 0, length = xorValues.length;
        for (final int xorLength = length; i < xorLength; ++i) {
            int xorIndex = 0;
            switch (i % 5) {
                case 0:
                    xorIndex = 32;
                    break;
                case 1:
                    xorIndex = 5;
                    break;
                case 2:
                    xorIndex = 78;
                    break;
                case 3:
                    xorIndex = 32;
                    break;
                default:
                    xorIndex = 8;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    final private static String string;
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        string = result1;
    }
}
