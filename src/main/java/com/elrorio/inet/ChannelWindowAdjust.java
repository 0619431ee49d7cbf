/*
 * Represents message type 93, which carries a recipient channel number and a count of bytes to
 * add. writeTo emits the base message output and then both values through LongCodec. readFrom
 * parses only the two values, so whatever the base class writes must be consumed by the caller
 * before it. Two accept overloads route the message to different visitor kinds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelWindowAdjust extends Message implements Acceptor, Visitable {

    public static final int MESSAGE_TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    /**
     * Reads the channel first and the byte count second, the same order writeTo uses.
     */
    public static ChannelWindowAdjust readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = LongCodec.readLong(in);
        long bytesToAdd = LongCodec.readLong(in);
        return new ChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    public ChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Base class output must come first, because readFrom expects the stream to be positioned
        // at the two fields.
        super.writeTo(out);
        LongCodec.writeLong(recipientChannel, out);
        LongCodec.writeLong(bytesToAdd, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    /**
     * Passes the channel number to the visitor as a separate argument, alongside the message
     * itself.
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * strings[1] comes first, then strings[2] before the channel and strings[0] before the byte
     * count.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(strings[2] + recipientChannel);
        buffer.append(strings[0] + bytesToAdd);
        return buffer.toString();
    }

    // constants

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
				
				
    /**
     * A one-character input has that character XORed with 0x56 here, and decodeString then masks
     * it again; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }
				
    /**
     * XORs each character with one of five masks picked by its position modulo 5, then interns the
     * result so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 0x6b;
                break;
                case 1: mask = 0x2e;
                break;
                case 2: mask = 0x53;
                break;
                case 3: mask = 0x44;
                break;
                default: mask = 0x56;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
				
}
