package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoder/decoder for binary command
 */
public final class ObjectCodec implements MessageCodec5 {

    static Class boundClass;
    private static final String typeName = xorToChars(toChars(""));

    /**
     * Getter for type
     * @return 2
     */
    public int getType() {
        return 2;
    }

    /**
     * Getter for classes
     * @return classes of the handled commands
     */
    public Class[] getMessageClasses() {
        return new Class[]{(boundClass != null ? boundClass : (boundClass = loadClass(typeName)))};
    }

    /**
     * Actual encoding of data to stream
     * @param command command
     * @param dataStream output stream
     * @throws IOException
     */
    public void write(AbstractTimedCommand command, OutputStream dataStream) throws IOException {
        BinaryCommand binaryCommand = (BinaryCommand) command;
        ByteBlock.writeBytes(binaryCommand.getData(), dataStream);
    }

    /**
     * Actual decoding of data stream to command object
     * @param config resources config
     * @param dataStream input stream
     * @return decoded binary command
     * @throws IOException 
     */
    public AbstractTimedCommand read(SessionContext config, InputStream dataStream) throws IOException {
        return BinaryCommand.createEmpty(config);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 31;
        }
        return c;
    }
    private static String xorToChars(char[] by)
    {
        for (int i = 0, n = by.length; i < n; ++i) {
            char c = by[i];
            switch (i % 5) {
                case 0: c ^= 15; break;
                case 1: c ^= 55; break;
                case 2: c ^= 51; break;
                case 3: c ^= 100; break;
                default: c ^= 31;
            }
            by[i] = c;
        }
        return new String(by).intern();
    }

}
