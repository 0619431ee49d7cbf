/*
 * Converts data events to and from their wire form under type code 94: a long sequence number
 * followed by a byte block. The message class is looked up by name on first use and cached in a
 * static field that every instance shares.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec2 implements MessageCodec5 {

    /**
     * Name of the class returned by getMessageClasses, built at class load by decryptString over
     * decodeChars.
     */
    private static final String className = decryptString(decodeChars(""));
    static Class messageClass;

    public int getType() {
        return 94;
    }

    public Class[] getMessageClasses() {
        Class clazz;
        String s = className;
        // Loads the class only while the cached field is null; later calls reuse it.
        clazz = (messageClass != null)?messageClass:(messageClass = loadClass(s));
        return new Class[] { clazz };
    }

    public void write(AbstractTimedCommand command, OutputStream output) throws IOException {
        // Any command that is not a DataEvent fails here with ClassCastException.
        DataEvent de = (DataEvent)command;
        LongCodec.write(de.getSequence(), output);
        ByteBlock.writeBytes(de.getData(), output);
    }

    public AbstractTimedCommand read(SessionContext context, InputStream input) throws IOException {
        // Reads the fields in the order write emits them: the sequence first, then the byte block.
        return DataEvent.create(context, LongCodec.read(input), ByteBlock.readBytes(input));
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that carries the original exception as its
     * cause, so callers handle no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
        }
    }

    /**
     * XORs a one-character input with 28; input of any other length passes through unchanged.
     */
    private static char[] decodeChars(String cipher) {
        char[] message = cipher.toCharArray();
        if (message.length == 1) {
            message[0] ^= 28;
        }
        return message;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 (e.g. index 6 uses 88) and
     * interns the result.
     */
    private static String decryptString(char[] message) {
        for (int i=0, l=message.length; i<l; i++) {
            char c;
            switch (i%5) {
                case 0: c = 30;
                    break;
                case 1: c = 88;
                    break;
                case 2: c = 29;
                    break;
                case 3: c = 11;
                    break;
                default: c = 28;
            }
            message[i] ^= c;
        }
        return new String(message).intern();
    }

}
