package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet with path value.
 */
public class PathPacket extends Packet implements Visitable2 {
    /**
     * TYPE code value = 7
     */
    public static final int TYPE_CODE = 7;

    private final String path;
    
    private static final String label = decode(toChars(""));

    /**
     * Reads a path packet: a long value followed by the path.
     * @param in source byte input stream
     * @throws IOException if an I/O error occurs
     * @return PathPacket
     */
    public static Packet readFrom(InputStream in) throws IOException {
        Packet p;
        long value = LongCodec.readLong(in);
        p = new PathPacket(ByteBlock.readText(in));
        p.setValue(value);
        return p;
    }

    /**
     * Creates an instance.
     * @param path path
     */
    public PathPacket(String path) {
        super(PathPacket.TYPE_CODE);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * The path value stored in packet
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     *
     * @param out destination byte output stream
     * @throws IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        ByteBlock.writeString(path, out);
    }

    /**
     *
     * @param visitor visitor to accept.
     * @throws IOException if an I/O error occurs
     * @return packet
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     *
     * @return string representation
     */
    public String toString() {
        return new StringBuffer().append(label).append(path).toString();
    }
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 30;
        }
        return c;
    }
    private static String decode(char[] by)
    {
        for (int i = 0, n = by.length; i < n; ++i) {
            char c = by[i];
            switch (i % 5) {
                case 0: c ^= 46; break;
                case 1: c ^= 18; break;
                case 2: c ^= 38; break;
                case 3: c ^= 54; break;
                default: c ^= 30;
            }
            by[i] = c;
        }
        return new String(by).intern();
    }
}
