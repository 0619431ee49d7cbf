/*
 * Message with id 61 that holds an ordered list of response strings. Its wire form is what
 * super.writeTo emits, then a count, then one raw byte block per response, encoded with a charset
 * name from labels. readFrom reads back only the count and the blocks. The array is copied on the
 * way in and on the way out.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ResponseMessage extends Message {
    public static final int MESSAGE_ID = 61;

    public static ResponseMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // A negative count is rejected before any response is read; zero gives a message with no
        // responses.
        int len = LongCodec.readInt(in);
        if (len < 0) {
            throw new IOException("Invalid response count: " + len);
        }
        List<String> responses = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            // Each block is decoded with the same charset name that writeTo uses to encode, so the
            // two stay symmetric.
            responses.add(new String(ByteBlock.readRawBytes(in), labels[2]));
        }
        return new ResponseMessage(responses.toArray(new String[responses.size()]));
    }

    public ResponseMessage(String[] responses) {
        super(MESSAGE_ID);
        Assert.notNull(responses);
        // This is a shallow copy, so the caller's array can change afterwards without affecting
        // this message. The elements are not checked, and a null element makes writeTo throw a
        // NullPointerException.
        this.responses = (String[]) responses.clone();
    }

    public String[] getResponses() {
        return (String[]) responses.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        super.writeTo(out);
        LongCodec.writeLong(responses.length, out);
        for (int i = 0; i < responses.length; i++) {
            ByteBlock.writeRawBytes(responses[i].getBytes(labels[2]), out);
        }
    }

    /**
     * Prints the prefix label, then the responses joined by labels[0]. For three responses the
     * separator follows indices 0 and 1 only; an empty array prints just the prefix.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(labels[1]);
        for (int i = 0; i < responses.length; i++) {
            buf.append(responses[i]);
            if (i < responses.length - 1) {
                buf.append(labels[0]);
            }
        }
        return buf.toString();
    }

    private static final String[] labels;
    private final String[] responses;

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x66);
        }
        return value;
    }

    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x6;
                    break;
                case 1:
                    longKey = 0x25;
                    break;
                case 2:
                    longKey = 0x56;
                    break;
                case 3:
                    longKey = 0x79;
                    break;
                default:
                    longKey = 0x66;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
