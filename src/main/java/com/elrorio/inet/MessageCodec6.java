/*
 * Carries PayloadCommand data as an unframed body under message type 81. write emits the command's
 * raw bytes. read wraps whatever bytes the source reports as available in a new PayloadCommand.
 * getMessageClasses names the one class handled, loaded by name on first use and cached in
 * classRef.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes payload commands.
 */
public final class MessageCodec6 implements MessageCodec5 {
    static Class classRef;
    private static final String labels = decodeString(decodeChars(""));

    public int getType() {
        return 81;
    }

    public Class[] getMessageClasses() {
        if (null==classRef) {
            classRef = loadClass(labels);
        }

        // A new array is built on each call, so callers can change it without touching the cached
        // class.
        return new Class[]{classRef};
    }

    public void write(final AbstractTimedCommand command,
                      final OutputStream output) throws IOException {
        // No length or header is written, so only the stream boundary tells the reader where the
        // payload ends.
        output.write(((PayloadCommand) command).getData());
    }

    public AbstractTimedCommand read(final SessionContext context,
                                     final InputStream source)
            throws IOException {
        // The payload length is taken from available(). A stream that reports 0 yields a command
        // with an empty array.
        final byte[] data = new byte[source.available()];
        IOTools.read(data, source);
        return PayloadCommand.create(context, data);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 17;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Masks cycle by index modulo 5; decodeChars first applies an extra XOR only when the
            // string is one character long.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 66;
            case 1:
                return 37;
            case 2:
                return 54;
            case 3:
                return 69;
            default:
                return 17;
        }
    }
}
