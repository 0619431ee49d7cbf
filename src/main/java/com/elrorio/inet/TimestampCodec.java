/*
 * Converts TransferInfo commands to and from a one-line text message tagged 'T'. write emits the
 * local and remote times in whole seconds, each followed by a 0 field. read parses fields 0 and 2
 * of a line back into milliseconds, so a round trip drops sub-second precision.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes timestamp messages.
 */
public final class TimestampCodec extends AbstractMessageCodec {
    private static final byte TYPE_CODE = 'T';
    private static final int MILLIS_PER_SECOND = 1000;

    static Class timestampClass;

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public byte getTypeId() {
        return TYPE_CODE;
    }

    public Class getPayloadClass() {
        // The class is loaded by name on the first call and cached in timestampClass for later
        // calls.
        return timestampClass == null ? (timestampClass = loadClass(labels[1])) : timestampClass;
    }

    public Command read(final InputStream source) throws IOException {
        // Only fields 0 and 2 are used. A line with fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        final String[] parts = StringTools.split(readLine(source), " ", false);
        final long localMs = Long.parseLong(parts[0]);
        final long remoteMs = Long.parseLong(parts[2]);

        // Seconds are scaled back to milliseconds; for example, fields 5 and 7 give 5000 and 7000
        // ms.
        return new TransferInfo(
                localMs * MILLIS_PER_SECOND,
                remoteMs * MILLIS_PER_SECOND);
    }

    public void write(final Command command, final OutputStream destination)
            throws IOException {
        final boolean flag = AbstractMessageCodec.flag;
        checkType(command);

        final StringBuffer message = new StringBuffer();
        message.append((char) TYPE_CODE);
        // Integer division truncates, so a local time of 5999 ms is written as 5 and read back as
        // 5000.
        message.append(((TransferInfo) command).getLocalTime() / MILLIS_PER_SECOND);
        message.append(" ");
        message.append(0);
        message.append(" ");
        message.append(((TransferInfo) command).getRemoteTime() / MILLIS_PER_SECOND);
        message.append(" ");
        message.append(0);
        // The newline ends the message, which lets read take the whole message with readLine.
        message.append('\n');

        // The text is encoded with the charset named by labels[0], and getBytes throws
        // UnsupportedEncodingException if that name is not supported.
        destination.write(message.toString().getBytes(labels[0]));
        if (flag)
            Event.counter++;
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
            c[0] ^= 23;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Each character is XORed with a mask picked by its index modulo 5, and the result is
            // interned.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 121;
            case 1:
                return 110;
            case 2:
                return 72;
            case 3:
                return 83;
            default:
                return 23;
        }
    }
}
