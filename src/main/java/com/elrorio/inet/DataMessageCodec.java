package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageCodec implements BodyCodec {
    static Class messageClass;
    private static final String className;
    
    static {
        className = decodeXor(toXorChars(""));
    }

    public int getTypeId() {
        return 102;
    }

    public Class[] getPayloadClasses() {
        final Class[] array = {null};
        array[0] = ((DataMessageCodec.messageClass == null) ? (DataMessageCodec.messageClass = loadClass(DataMessageCodec.className)) : DataMessageCodec.messageClass);
        return array;
    }

    public void writeBody(final TimedMessage timedMessage, final OutputStream outputStream) throws IOException {
        final BinaryDataEvent binaryDataEvent = (BinaryDataEvent)timedMessage;
        LongCodec.writeLong(binaryDataEvent.getTimestamp(), outputStream);
        ByteBlock.writeBytes(binaryDataEvent.getData(), outputStream);
    }

    public TimedMessage readBody(final SessionContext context, final InputStream inputStream) throws IOException {
        return new BinaryDataEvent(context, LongCodec.readLong(inputStream), ByteBlock.readBytes(inputStream));
    }

    static Class loadClass(final String s) {
        try {
            try {
                return Class.forName(s);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '3';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decodeXor(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = 'F';
                    break;
                }
                case 1: {
                    c2 = '(';
                    break;
                }
                case 2: {
                    c2 = '\u0018';
                    break;
                }
                case 3: {
                    c2 = 'P';
                    break;
                }
                default: {
                    c2 = '3';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
