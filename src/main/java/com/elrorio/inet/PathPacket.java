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

    /**
     * TYPE code value of the packet that also carries file attributes = 14
     */
    public static final int ATTRIBUTES_TYPE_CODE = 14;

    private final String path;

    private final FileAttributes2 attrs;
    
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
     * Reads a path packet with attributes: a long value, the path and the attributes.
     * @param stream source byte input stream
     * @throws IOException if an I/O error occurs
     * @return PathPacket
     */
    public static Packet readWithAttributes(InputStream stream) throws IOException {
        long value = LongCodec.readLongValue(stream);
        String path = ByteBlock.readText(stream);
        FileAttributes2 attrs = FileAttributes2.readFrom(stream);
        Packet packet = new PathPacket(path, attrs);
        packet.setValue(value);
        return packet;
    }

    /**
     * Creates an instance.
     * @param path path
     */
    public PathPacket(String path) {
        super(PathPacket.TYPE_CODE);
        Assert.notNull(path);
        this.path = path;
        this.attrs = null;
    }

    /**
     * Creates an instance that carries file attributes.
     * @param path path
     * @param attrs file attributes
     */
    public PathPacket(String path, FileAttributes2 attrs) {
        super(PathPacket.ATTRIBUTES_TYPE_CODE);
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    /**
     * The path value stored in packet
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * The file attributes stored in packet, or null
     * @return attributes
     */
    public FileAttributes2 getAttrs() {
        return attrs;
    }

    /**
     *
     * @param out destination byte output stream
     * @throws IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        ByteBlock.writeString(path, out);
        if (attrs != null) {
            attrs.writeTo(out);
        }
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
        StringBuffer sb = new StringBuffer().append(label).append(path);
        if (attrs != null) {
            sb.append(' ').append(attrs);
        }
        return sb.toString();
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
