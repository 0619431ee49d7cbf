/*
 * Base for codecs that turn one message class into bytes and back, each identified by a numeric
 * type code. Subclasses supply the code, the handled class and the write and read steps. checkType
 * lets a writer reject a message whose runtime class is not the handled class, reporting
 * errorMessage.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MessageCodec2 {
    protected static final int typeCode = 5;
    private static final String errorMessage = xorDecode(toKeyChars("")); 

    public abstract int getTypeCode();
    public abstract Class getMessageClass();
    public abstract void writeMessage(Message message, OutputStream out) throws IOException;
    public abstract Message readMessage(InputStream in) throws IOException;

    protected void checkType(Message message) {
        // The comparison is between Class objects, so an instance of a subclass of the handled
        // class fails the check.
        Assert.areEqual(message.getClass(), getMessageClass(), errorMessage);
    }

    private static char[] toKeyChars(String codeStr) {
        char[] chars = codeStr.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input is changed here: its char is XORed with 11 before
            // decoding.
            chars[0] ^= new Byte("11").byteValue();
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
        // Each char is XORed in place with one of the five constants below, picked by index mod 5;
        // the result is interned.
        for (int i = 0, l = key.length; i < l; i++) {
            int k;

            switch (i % 5) {
                case 0:
                    k = 0x60;
                    break;

                case 1:
                    k = 0x39;
                    break;

                case 2:
                    k = 0x2f;
                    break;

                case 3:
                    k = 0x6a;
                    break;

                default:
                    k = 0x0b;
                    break;
            }

            key[i] = (char) (key[i] ^ k);
        }

        return (new String(key)).intern();
    }
}
