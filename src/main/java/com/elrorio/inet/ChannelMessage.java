/*
 * Models a message that carries nothing but a recipient channel number as a long, and moves it
 * between streams and visitors. readFrom rebuilds an instance by reading that one long, while
 * writeTo emits the superclass part first and the long after it, so a reader must already have
 * consumed whatever the superclass writes. The two accept overloads dispatch to two visitor kinds.
 * toString puts the number after two decoded constant fragments.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelMessage
extends Message
implements Acceptor,
Visitable {
    public static final int MESSAGE_TYPE = 96;
    private final long recipientChannel;
    private static final String[] TEXT = new String[]{decode(toChars("")), decode(toChars(""))};

    public static ChannelMessage readFrom(InputStream is) throws IOException {
        Assert.notNull(is);
        long recipientChan = LongCodec.readLong(is);
        ChannelMessage msg = new ChannelMessage(recipientChan);
        return msg;
    }

    public ChannelMessage(long recipientChannel) {
        // Uses the literal 96 rather than MESSAGE_TYPE, so the two must be kept equal by hand.
        super(96);
        this.recipientChannel = recipientChannel;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        LongCodec.writeLong(this.recipientChannel, os);
    }

    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    @Override
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        // This visitor gets the channel number as a separate argument alongside the message
        // itself.
        visitor.visit(this.recipientChannel, this);
    }

    @Override
    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(TEXT[0]);
        buf.append(new StringBuffer().append(TEXT[1]).append(this.recipientChannel).toString());
        return buf.toString();
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7A);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 122 : 85) : 51) : 17) : 98));
            ++index;
        }
        return new String(chars).intern();
    }
}
