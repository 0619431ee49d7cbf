/*
 * Packet with type code 20 that carries a link path and a target path as text. readFrom reads an
 * unsigned-int value and then the two paths in the order writeTo writes them after the Packet
 * header, and sets the value on the new packet. accept hands the message to handleGlobalRequest,
 * which requires the visitor to be a ResponseFactory. toString joins three labels with the two
 * paths.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message that carries a link path and a target path.
 *
 */
public class SymlinkMessage extends Packet implements Visitable2 {

    public static final int TYPE_CODE = 20;

    private final String linkPath;
    private final String targetPath;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public static Packet readFrom(InputStream inputStream) throws IOException {
        long value = LongCodec.readUnsignedInt(inputStream);
        // The link path comes first on the wire; swapping these reads would exchange link and
        // target without any error.
        String linkPath = ByteBlock.readText(inputStream);
        String targetPath = ByteBlock.readText(inputStream);
        Packet packet = new SymlinkMessage(linkPath, targetPath);
        packet.setValue(value);
        return packet;
    }

    /**
     * Constructs a new message with the given {@code linkPath} and {@code targetPath}
     * values
     */
    public SymlinkMessage(String linkPath, String targetPath) {
        super(TYPE_CODE);
        // Both paths must be non-null; empty strings pass these checks.
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    /**
     * @return the link path value
     */
    public String getLinkPath() {
        return this.linkPath;
    }

    /**
     * @return the target path value
     */
    public String getTargetPath() {
        return this.targetPath;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeString(this.linkPath, outputStream);
        ByteBlock.writeString(this.targetPath, outputStream);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // A PacketVisitor that is not a ResponseFactory makes this cast throw ClassCastException.
        return ((ResponseFactory) visitor).handleGlobalRequest(this);
    }

    public String toString() {
        // Besides building the text, this method increments LocalizedMessage.counter whenever
        // Event.handledCount is nonzero.
        int counter = LocalizedMessage.counter;
        StringBuffer sb = new StringBuffer();
        // The output is a leading label, then the link label and path, then the target label and
        // path.
        sb.append(strings[2]);
        sb.append(strings[1]).append(this.linkPath);
        sb.append(strings[0]).append(this.targetPath);
        String result = sb.toString();
        if (Event.handledCount != 0) {
            ++counter;
            LocalizedMessage.counter = counter;
        }
        return result;
    }

    /**
     * Copies the characters; a one-character input is also XOR-ed with a fixed key.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        int zero = 0x0;
        if (chars.length == 1) {
            chars[zero] ^= 0x78;
        }
        return chars;
    }

    /**
     * Works on a copy, XOR-ing each character with one of five keys chosen by its index modulo 5,
     * and returns the interned string.
     */
    private static String decode(char[] afterDecode) {
        afterDecode = new String((char[]) afterDecode).toCharArray();
        int length = ((char[]) afterDecode).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    afterDecode[i] = (char) (afterDecode[i] ^ 120);
                    break;
                case 0x0:
                    afterDecode[i] = (char) (afterDecode[i] ^ 0x2F);
                    break;
                case 0x1:
                    afterDecode[i] = (char) (afterDecode[i] ^ 112);
                    break;
                case 0x2:
                    afterDecode[i] = (char) (afterDecode[i] ^ 123);
                    break;
                case 0x3:
                    afterDecode[i] = (char) (afterDecode[i] ^ 33);
                    break;
            }
            length = ((char[]) afterDecode).length;
            ++i;
        }
        return new String((char[]) afterDecode).intern();
    }
}
