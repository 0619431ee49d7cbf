/*
 * Message of type 81 whose body is an uninterpreted byte array. readFrom takes the body from a
 * stream, writeTo emits the Message header through the superclass and then the bytes, and accept
 * hands the message to a visitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawDataMessage extends Message implements Acceptor {

    public static final int TYPE_ID = 81;
    private final byte[] payload;
    private static final String description = decryptString(decodeChars(""));

    public static RawDataMessage readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        // Sizes the payload from available(), so the body is whatever the stream reports as
        // readable now; an input reporting 0 yields an empty payload.
        byte[] allData = new byte[input.available()];
        StreamUtils.readFully(allData, input);
        return new RawDataMessage(allData);
    }

    public RawDataMessage(byte[] payload) {
        super(TYPE_ID);
        Assert.notNull(payload);
        // Kept by reference. getData returns this same array, so a caller's changes show up in
        // later writes.
        this.payload = payload;
    } 

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        output.write(this.payload);
    }

    public byte[] getData() {
        return this.payload;
    }

    /**
     * Double dispatch: the visitor's overload for RawDataMessage is chosen here at compile time.
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * Returns a fixed text built at class load, not the payload.
     */
    public String toString() {
        return description;
    }

    /**
     * XORs a one-character input with 67; input of any other length passes through unchanged.
     */
    private static char[] decodeChars(String cipher) {
        char[] message = cipher.toCharArray();
        if (message.length == 1) {
            message[0] ^= 67;
        }
        return message;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 (e.g. index 8 uses 58) and
     * interns the result.
     */
    private static String decryptString(char[] message) {
        for (int i=0, l=message.length; i<l; i++) {
            char c;
            switch (i%5) {
                case 0: c = 20;
                    break;
                case 1: c = 83;
                    break;
                case 2: c = 31;
                    break;
                case 3: c = 58;
                    break;
                default: c = 67;
            }
            message[i] ^= c;
        }
        return new String(message).intern();
    }

}
