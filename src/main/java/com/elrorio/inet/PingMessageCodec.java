package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingMessageCodec extends AbstractMessageCodec {

    public byte getTypeId() {
        return typeCode;
    }

    public Class getPayloadClass() {
        return messageClass == null ? (messageClass = loadClass(strings[0])) : messageClass;
    }

    public Command read(InputStream is) throws IOException {
        final int b = is.read();

        if (b == -1 || b != 0x0A) {
            throw new IOException(strings[1]);
        }

        return emptyMessage;
    }

    public void write(Command c, OutputStream os) throws IOException {
        checkType(c);
        os.write(new byte[]{typeCode, 0x0A});
    }

    private static final byte typeCode = 0x45;
    private static final NullMarker emptyMessage;

    static {
        emptyMessage = new NullMarker();
    }

    static Class messageClass;

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'G';
                case 1 -> '^';
                case 2 -> 'l';
                case 3 -> '&';
                default -> '\u0007';
            };
        }
        return new String(chars).intern();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
