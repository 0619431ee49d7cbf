/*
 * Carries a recipient channel number and a raw byte payload, and moves it between streams and two
 * visitor interfaces. writeTo emits the superclass header, then the channel as a long, then the
 * bytes; readFrom reads only the channel and the bytes, in that same order. Anything super.writeTo
 * emits must therefore be consumed by the caller before readFrom runs. The two accept overloads
 * let a visitor receive either the whole message or the channel number passed apart from it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage extends Message implements Acceptor, Visitable {

    public static final int messageType = 0x5e;

    private final long recipientChannel;
    private final byte[] data;

    /**
     * Reads the channel first and then the payload, so it mirrors the field order of writeTo after
     * the header.
     */
    public static ChannelDataMessage readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        long recipientChannel = LongCodec.readLong(inputStream);
        byte[] data = ByteBlock.readRawBytes(inputStream);
        return new ChannelDataMessage(recipientChannel, data);
    }

    public ChannelDataMessage(long recipientChannel, byte[] data) {
        super(messageType);
        this.recipientChannel = recipientChannel;
        // The array reference is kept as given, so later changes made by the caller to that array
        // show through getData and writeTo.
        this.data = data;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        LongCodec.writeLong(recipientChannel, outputStream);
        ByteBlock.writeRawBytes(data, outputStream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Passes the channel number as its own argument, so a MessageVisitor3 can route by channel
     * without unpacking the message.
     */
    public void accept(MessageVisitor3 messageVisitor) {
        Assert.notNull(messageVisitor);
        messageVisitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 messageVisitor) {
        Assert.notNull(messageVisitor);
        messageVisitor.visit(this);
    }

    /**
     * The constants are appended in reverse index order: strings[1] first, then strings[0]
     * followed by the channel number.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(strings[0]+recipientChannel);
        return buffer.toString();
    }

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is changed here, with the same value as the fifth key in
        // decode.
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5, so index 7 gives 7 % 5 = 2 and
     * uses the third key; the result is interned so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 93; break;
                case 1: key = 78; break;
                case 2: key = 46; break;
                case 3: key = 71; break;
                default: key = 40; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
