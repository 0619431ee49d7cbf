/*
 * Encodes and decodes a FlagMessage as a one-byte type code followed by a LongCodec number that is
 * 1 for true and 0 for false, and reads any nonzero number back as true. writeMessage writes the
 * type code itself, but readMessage starts at the number, so the caller must consume the code
 * before dispatching here. The message class is resolved by name on first request and cached in a
 * static field.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanMessageCodec extends MessageCodec2{
    private static final int BOOLEAN_TYPE_CODE = 53;

    public int getTypeCode() {
        return BOOLEAN_TYPE_CODE;
    }

    /**
     * Cache for getMessageClass; it stays null until the first call and is filled without locking,
     * so concurrent first calls may each load the class.
     */
    static Class messageClass;

    public Class getMessageClass() {
        return messageClass==null?(messageClass=loadClass(messageClassName)):messageClass;
    }

    /**
     * Built once at class initialisation by passing the literal through toKeyChars and then
     * xorDecode; getMessageClass needs it to be a loadable class name.
     */
    private static final String messageClassName = xorDecode(toKeyChars("")); 

    public void writeMessage(Message message, OutputStream out) throws IOException {
        checkType(message);
        boolean b = ((FlagMessage) message).getFlag();
        int v = (b) ? 1 : 0;
        out.write(BOOLEAN_TYPE_CODE);
        LongCodec.write(v, out);
    }

    public Message readMessage(InputStream in) throws IOException {
        // The int cast keeps only the low 32 bits, so a read value of 4294967296 becomes 0 and
        // yields false.
        int v = (int) LongCodec.read(in);
        return new FlagMessage(v != 0);
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error that keeps the original
            // exception as its cause.
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
    }

    private static char[] toKeyChars(String codeStr) {
        char[] chars = codeStr.toCharArray();

        // Only a one-character input is changed here: its single char is XORed with 76 before the
        // shared decode step.
        if (chars.length == 1) {
            chars[0] ^= new Byte("76").byteValue();
        }

        return chars;
    }

    /**
     * Return the decoded XOR string
     *
     * @param key
     * @return String
     */
    private static String xorDecode(char[] key) {
        // Each char is XORed in place with one of the five constants below, chosen by its index
        // mod 5, so indexes 0 and 5 use the same constant; the result is interned.
        for (int i = 0, l = key.length; i < l; i++) {
            int k;

            switch (i % 5) {
                case 0:
                    k = 0x48;
                    break;

                case 1:
                    k = 0x0b;
                    break;

                case 2:
                    k = 0x50;
                    break;

                case 3:
                    k = 0x33;
                    break;

                default:
                    k = 0x4c;
                    break;
            }

            key[i] = (char) (key[i] ^ k);
        }

        return (new String(key)).intern();
    }
}
