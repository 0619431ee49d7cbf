/*
 * Encodes and decodes a message body made of a long timestamp followed by a byte block, under type
 * id 7. writeBody and readBody mirror each other: the long goes first and the byte block second,
 * and readBody wraps both values in a StringArgumentCommand bound to the session. The payload
 * class is resolved by name on first request and cached in a static field. That name is computed
 * once during class initialization by passing through toChars and then decode.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryPacketCodec implements BodyCodec {

    /**
     * Starts null, is filled on the first getPayloadClasses call and is reused after that.
     */
    static Class TYPE_ID;
    /**
     * Built once at class initialization; toChars and decode both mutate the same char array
     * before it becomes a String.
     */
    private static final String NAME = decode(toChars(""));

    public int getTypeId() {
        // Returns the same constant on every call, whatever the instance.
        return 7;
    }

    public Class[] getPayloadClasses() {
        // The assignment inside the ternary caches the loaded class; a lookup failure reaches the
        // caller as NoClassDefFoundError.
        return new Class[]{TYPE_ID == null ?
                (TYPE_ID = loadClass(NAME)) : TYPE_ID};
    }

    public void writeBody(TimedMessage x, OutputStream out)
            throws IOException {
        // Passing any other TimedMessage type raises ClassCastException before anything is
        // written.
        StringArgumentCommand h = (StringArgumentCommand) x;
        LongCodec.write(h.getTimestamp(), out);
        ByteBlock.writeBytes(h.getData(), out);
    }

    public com.elrorio.inet.TimedMessage readBody(
            SessionContext session,
            InputStream in)
            throws IOException {
        // Must read in the same order writeBody writes: long first, then byte block.
        long id = LongCodec.read(in);
        byte[] data = ByteBlock.readBytes(in);
        return new StringArgumentCommand(session, id, data);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast is needed to throw it as
            // NoClassDefFoundError with the ClassNotFoundException kept as its cause.
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        // Only a one-character input is changed, by XOR with 0x16; empty or longer inputs pass
        // through as they are.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x16;
        }
        return cs;
    }

    /**
     * Restores a string masked with a repeating XOR key.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, which
            // selects 30.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 22;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
