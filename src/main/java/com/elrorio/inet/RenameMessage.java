package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rename request message with old and new paths.
 */
public class RenameMessage extends Packet implements Visitable2 {
    /**
     * Represents this message type code.
     */
    public static final int typeCode4 = 0x12;


    private final String oldPath;

    private final String newPath;

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public static int count;

    /**
     * Reads packet from given input stream.
     *
     * @param srcStream input stream to read from.
     * @return packet read from input stream.
     * @throws java.io.IOException if packet could not be read from stream.
     */
    public static Packet readFrom(InputStream srcStream) throws IOException {
        int i = count;
        long value = LongCodec.readValue(srcStream);
        Packet source = new RenameMessage(ByteBlock.readText(srcStream),
                ByteBlock.readText(srcStream));
        source.setValue(value);
        if (Event.handledCount != 0) {
            count = ++i;
        }
        return source;
    }

    /**
     * Constructs rename message with given old and new paths.
     *
     * @param oldPath old path.
     * @param newPath new path.
     */
    public RenameMessage(String oldPath, String newPath) {
        super(typeCode4);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    /**
     * Returns old path.
     *
     * @return old path.
     */
    public String getOldPath() {
        return oldPath;
    }

    /**
     * Returns new path.
     *
     * @return new path.
     */
    public String getNewPath() {
        return newPath;
    }

    /**
     * Writes this packet to given stream.
     *
     * @param os output stream to write to.
     * @throws java.io.IOException if packet could not be written.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        ByteBlock.writeString(oldPath, os);
        ByteBlock.writeString(newPath, os);
    }

    /**
     * Allows the <code>PacketVisitor</code> to act on this packet.
     *
     * @param visitor packet visitor.
     * @return packet returned from visitor.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return ((RequestVisitor) visitor).visitRequest(this);
    }

    /**
     * Returns this message as a <code>String</code>.
     *
     * @return this message as a <code>String</code>.
     */
    public String toString() {
        boolean b = count != 0;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[2]).append(oldPath);
        sb.append(strings[0]).append(newPath);
        String result = sb.toString();
        if (b) {
            ++Event.handledCount;
        }
        return result;
    }

    // Internal utility methods.

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= (char) 0x78;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String decode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 120;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
