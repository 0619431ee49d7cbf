/*
 * Builds, serializes and parses a channel request message with a recipient channel number, a
 * request type string, a want-reply flag and a trailing payload. writeTo lets the base class write
 * its part first, then writes the fields in the order that readFrom reads them back. Visitors
 * receive the message through one of two accept overloads. A table of strings built at class load
 * supplies the charset name for the request type and the labels used by toString.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequestMessage extends Message implements Acceptor, Visitable {

    /**
     * Both constructors pass this number to the base class, so every instance carries it.
     */
    public static final int MESSAGE_NUMBER = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;


    /**
     * Built once at class load. Entry 4 is the charset name used to encode and decode the request
     * type, and entries 0 to 3 are the labels used by toString.
     */
    private static final String[] MESSAGES = new String[] {

        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),


    };

    /**
     * Reading starts at the recipient channel and reads nothing for the base-class part, so the
     * caller must have already consumed whatever the base writeTo emits. A null stream fails the
     * assertion.
     */
    public static ChannelRequestMessage readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        long recipientChannel = LongCodec.read(stream);
        String requestType = new String(ByteBlock.readRawBytes(stream), MESSAGES[4]);
        boolean wantReply = BooleanField2.readFlag(stream);
        // The payload takes every byte the stream reports as available. When nothing is available,
        // the payload is an empty array.
        byte[] data = new byte[stream.available()];
        StreamUtils.readFully(data, stream);
        return new com.elrorio.inet.ChannelRequestMessage(recipientChannel, requestType, wantReply, data);
    }

    public ChannelRequestMessage(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(MESSAGE_NUMBER);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public ChannelRequestMessage(long recipientChannel, String requestType, boolean wantReply) {
        this(recipientChannel, requestType, wantReply, new byte[0]);
    }

    /**
     * The field order here must match readFrom exactly. The payload is written raw with no length
     * prefix, which is why readFrom can only recover it as whatever remains in the stream.
     */
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        LongCodec.write(recipientChannel, stream);
        ByteBlock.writeRawBytes(requestType.getBytes(MESSAGES[4]), stream);
        BooleanField2.writeFlag(wantReply, stream);
        stream.write(data);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean wantReply() {
        return wantReply;
    }

    /**
     * Returns the held array itself, so a caller's changes to it show up in later writeTo output.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * This overload also hands the visitor the recipient channel, so the visitor can pick a
     * channel without calling the getter.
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
     * The payload bytes are left out of the text.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(MESSAGES[0]);
        buffer.append(MESSAGES[2] + recipientChannel);
        buffer.append(MESSAGES[1] + requestType);
        buffer.append(MESSAGES[3] + wantReply);
        return buffer.toString();
    }


    /**
     * Only a one-character input is altered, by XOR with 126. Longer and empty inputs pass through
     * unchanged.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 126);
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5. For example, index 7 gives 7 %
     * 5 = 2 and key 84. The result is interned.
     */
    private static String charsToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (current ^ key);
        }
        return (new String(chars)).intern();
    }

}
