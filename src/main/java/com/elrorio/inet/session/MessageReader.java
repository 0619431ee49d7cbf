package com.elrorio.inet.session;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a <code>Packet</code> from a stream.
 *
 */
public final class MessageReader
{

    private final InputStream input;
    private final Map registry;
    private volatile boolean closed;

    /**
     * Create a reader for a specified stream.
     *
     * @param input The input stream.
     */
    public MessageReader(InputStream input)
    {
        registry = Collections.synchronizedMap(new HashMap());
        closed = false;
        Assert.notNull(input);
        this.input = input;
        register(1, packetClass == null ? (packetClass = loadClass(strings[1])) : packetClass);
        register(2, headerClass == null ? (headerClass = loadClass(strings[0])) : headerClass);
    }

    /**
     * Creates a reader for a specified input stream
     * and use the specified map for class registry.
     *
     * @param input The input stream.
     * @param classRegistry The registry.
     */
    public MessageReader(InputStream input, Map classRegistry)
    {
        this(input);
        Assert.notNull(classRegistry);
        registry.putAll(classRegistry);
    }

    /**
     * Registers a packet type with a <code>Packet</code> class.
     *
     * @param type The type.
     * @param packetClass The packet class.
     */
    public void register(int type, Class packetClass)
    {
        Assert.notNull(packetClass);
        checkOpen();
        registry.put(new UnsignedByte(type), packetClass);
    }

    /**
     * Unregisters a packet by its type.
     *
     * @param type The packet type.
     */
    public void unregister(int type)
    {
        checkOpen();
        registry.remove(new UnsignedByte(type));
    }

    /**
     * Returns a boolean value indicating
     * whether there is packet class associated with the specified packet type.
     *
     * @param type The type.
     * @return <code>true</code> if the type is registered <code>false</code> otherwise.
     */
    public boolean isRegistered(int type)
    {
        checkOpen();
        return registry.containsKey(new UnsignedByte(type));
    }
    
    /**
     * Closes the reader.
     */
    public void close()
    {
        if (isClosed()) {
            return;
        }
        closed = true;
        try {
            input.close();
        } catch (IOException ex1) { }
    }
    
    /**
     * Retrieves a boolean value indicating
     * whether the reader is closed.
     *
     * @return <code>true</code> if it is closed <code>false</code> otherwise.
     */
    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Reads a <code>Packet</code> from the packet's source.
     *
     * @return The associated <code>Packet</code>.
     * @exception TransferException if unable to read the packet.
     */
    public synchronized Packet read()
        throws TransferException
    {
        checkOpen();
        try {
            byte data[] = ByteBlock.readRawBytes(input);
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            UnsignedByte type = UnsignedByte.readValue(bin);
            return Packet.fromStream(bin, (Class)registry.get(type));
        } catch (Exception ex) {
            Exception cause = null;
            if (ex instanceof TransferException) {
                cause = ((TransferException)ex).getCauseException();
            } else {
                cause = ex;
            }
            throw new TransferException(ex.getMessage(), cause);
        }
    }

    private void checkOpen()
    {
        if (isClosed()) {
            throw new IllegalStateException(strings[2]);
        }
    }

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 19;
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
                    xorIndex = 37;
                    break;
                case 1:
                    xorIndex = 92;
                    break;
                case 2:
                    xorIndex = 41;
                    break;
                case 3:
                    xorIndex = 76;
                    break;
                default:
                    xorIndex = 19;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    static Class packetClass;
    static Class headerClass;
    private final static String strings[];
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        final char xorChars2[] = toXorChars("");
        final String result2 = xorDecode(xorChars2);
        final char xorChars3[] = toXorChars("");
        final String result3 = xorDecode(xorChars3);
        strings = new String[] { result1, result2, result3 };
    }
}
