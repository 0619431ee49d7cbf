/*
 * Codec for type 21, whose message has no body. Writing emits no bytes and only checks the
 * message's exact class. Reading consumes nothing from the stream and builds the message from the
 * session context alone. The payload class is loaded by name on first use and cached in a static
 * field shared by all instances.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for a message that has no body.
 */
public final class EmptyBodyCodec implements MessageCodec5{

    /**
     * Filled lazily from labels[0]. The check and the assignment are not synchronized, so
     * concurrent first callers may each load the class.
     */
    static /*synthetic*/ Class cachedClass;

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public int getType() {
        return 21;
    }

    public Class[] getMessageClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = classForName(labels[0])) : cachedClass};
    }

    public void write(AbstractTimedCommand m, OutputStream os) throws IOException {
        // Compares exact runtime classes, so a subclass of the payload class fails the assertion.
        // labels[1] is passed to the assertion.
        Assert.areEqual(m.getClass(), cachedClass == null ? (cachedClass = classForName(labels[0])) : cachedClass, labels[1]);
    }

    public AbstractTimedCommand read(SessionContext sc, InputStream is) throws IOException {
        return TimestampedEvent2.createFromA(sc);
    }
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            // Rethrows the checked ClassNotFoundException as a NoClassDefFoundError with the
            // original exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^104);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = 'H'; break;
                case 1: key = 'D'; break;
                case 2: key = ':'; break;
                case 3: key = '\b'; break;
                default: key = 'h';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
