package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimedDataCodec implements BodyCodec {

    public int getTypeId() {
        return 4;
    }


    public Class[] getPayloadClasses() {
        return new Class[]{cachedClass == null ?
                cachedClass = loadClass(strings) :
                cachedClass};
    }


    public void writeBody(TimedMessage pMessage, OutputStream pOut) throws IOException {
        TimedDataMessage msg = (TimedDataMessage) pMessage;
        LongCodec.writeLong(msg.getTimestamp(), pOut);
        ByteBlock.writeBytes(msg.getData(), pOut);
    }


    public TimedMessage readBody(SessionContext pContext, InputStream pIn) throws IOException {
        long time = LongCodec.readLong(pIn);
        byte[] buf = ByteBlock.readBytes(pIn);
        return new TimedDataMessage(pContext, time, buf);
    }

    // Class initialization

    static Class cachedClass;

    private static final String strings = decode(prepare(""));

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] xor = chars;
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] ^= i % 5 == 0 ? 'o' :
                    i % 5 == 1 ? '*' :
                            i % 5 == 2 ? '&' :
                                    i % 5 == 3 ? '~' :
                                            ',';
        }
        return new String(xor).intern();
    }
}
