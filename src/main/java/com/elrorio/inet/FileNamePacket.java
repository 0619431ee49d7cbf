package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNamePacket extends Packet implements Visitable2 {
    //~ Static fields/initializers -------------------------------------------

    /** Packet type code. */
    public static final int typeCode2 = 13;

    //~ Instance fields ------------------------------------------------------

    private final String fileName;

    //~ Constructors ---------------------------------------------------------

    private FileNamePacket(long id, String filename) {
        this(filename);
        setValue(id);
    }

    /**
     * Constructor.
     *
     * @param fileName a non-null reference to filename
     */
    public FileNamePacket(String fileName) {
        super(typeCode2);
        Assert.notNull(fileName);
        this.fileName = fileName;
    }

    //~ Methods --------------------------------------------------------------

    /**
     * Returns filename.
     *
     * @return a non-null reference to filename string
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @see com.elrorio.inet.session.Packet#writeTo(OutputStream)
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeString(fileName, outputStream);
    }

    public static Packet readFrom(InputStream inputStream) throws IOException {
        return new FileNamePacket(LongCodec.readLongValue(inputStream),
                                  ByteBlock.readText(inputStream));
    }

    /**
     * Accepts PacketVisitor.
     *
     * @param visitor non-null PacketVisitor implementation
     * @return an instance of Packet
     * @throws IOException if an I/O error occurs
     */
    public Packet accept(PacketVisitor visitor)
        throws IOException {
        Assert.notNull(visitor);

        return visitor.visit(this);
    }

    public String toString() {
        return labelPrefix + fileName;
    }

    //~ Class initialization constants ------------------------------------

    private final static String labelPrefix;

    static {
        labelPrefix = decodeString(decodeChars(""));
    }

    //~ Class accessors and helpers ---------------------------------------

    private static char[] decodeChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 9;
        return chars;
    }

    private static String decodeString(char[] chars) {

        char[] chs = chars;

        for (int i = 0, len = chs.length; i < len; i++) {
            char ch = chs[i];
            chs[i] = (char) (ch ^ ((i % 5 == 0) ? 73
                : ((i % 5 == 1) ? 23 : ((i % 5 == 2) ? 60 : ((i % 5 == 3) ?
            106 : 9)))));

        }

        return new String(chs).intern();
    }

}
