/*
 * Wire message with type code 95 that carries a recipient channel number, a data type code and a
 * raw byte payload. readFrom parses the three body fields in the same order that writeTo emits
 * them after the header written by the Message superclass, so the two methods must change
 * together. accept passes the message to either visitor kind, and toString builds a summary from
 * three strings that the static initializer prepares once.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message that carries a recipient channel, a data type code and data.
 *
 */
public class ChannelDataMessage2 extends Message implements Acceptor, Visitable {

    public static final int TYPE_CODE = 95;
    public static final int FLAGS = 0x1;

    private final long recipientChannel;
    private final long dataTypeCode;
    private final byte[] data;

    /**
     * Reads only the body fields. It does not read the header that super.writeTo emits, so it
     * expects the stream to be positioned just after that header.
     */
    public static ChannelDataMessage2 readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // Both numbers go through the unsigned-int codec and are held in long so that the full
        // unsigned range fits.
        long recipientChannel = LongCodec.readUnsignedInt(inputStream);
        long dataTypeCode = LongCodec.readUnsignedInt(inputStream);
        byte[] data = ByteBlock.readRawBytes(inputStream);
        return new ChannelDataMessage2(recipientChannel, dataTypeCode, data);
    }

    /**
     * Constructs a new message.
     */
    public ChannelDataMessage2(long recipientChannel, long dataTypeCode, byte[] data) {
        super(TYPE_CODE);
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        // The array is stored without copying, so the caller and getData share the same bytes.
        this.data = data;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        LongCodec.writeUnsignedInt(recipientChannel, outputStream);
        LongCodec.writeUnsignedInt(dataTypeCode, outputStream);
        ByteBlock.writeRawBytes(data, outputStream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 messageVisitor) {
        Assert.notNull(messageVisitor);
        // This visitor variant also receives the recipient channel alongside the message.
        messageVisitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 messageVisitor) {
        Assert.notNull(messageVisitor);
        messageVisitor.visit(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The summary lists only the channel and the type code; the payload bytes are left out.
        sb.append(strings[1]);
        sb.append(strings[0] + recipientChannel);
        sb.append(strings[2] + dataTypeCode);
        return sb.toString();
    }

    /**
     * Copies the characters; an input of exactly one character is also XOR-ed with a fixed key
     * before decodeString runs.
     */
    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        int zero = 0x0;
        if (chars.length == 1) {
            chars[zero] ^= 0x22;
        }
        return chars;
    }

    /**
     * Works on a fresh copy, XOR-ing each character with one of five keys picked by its index
     * modulo 5, and returns the interned result.
     */
    private static String decodeString(char[] decoded) {
        decoded = new String((char[]) decoded).toCharArray();
        int length = ((char[]) decoded).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    decoded[i] = (char) (decoded[i] ^ 34);
                    break;
                case 0x0:
                    decoded[i] = (char) (decoded[i] ^ 28);
                    break;
                case 0x1:
                    decoded[i] = (char) (decoded[i] ^ 26);
                    break;
                case 0x2:
                    decoded[i] = (char) (decoded[i] ^ 62);
                    break;
                case 0x3:
                    decoded[i] = (char) (decoded[i] ^ 87);
                    break;
            }
            length = ((char[]) decoded).length;
            ++i;
        }
        return new String((char[]) decoded).intern();
    }

    private static final String[] strings;

    static {
        // Filled once at class load; toString reads indexes 0 to 2.
        String[] stringArray = new String[3];
        stringArray[0] = decodeString(toDecodeChars(
                ""));
        stringArray[1] = decodeString(toDecodeChars(
                ""));
        stringArray[2] = decodeString(toDecodeChars(
                ""));
        strings = stringArray;
    }
}
