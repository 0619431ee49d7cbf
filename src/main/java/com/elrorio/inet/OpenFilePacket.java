/*
 * Models an open-file request as a Packet of type 3 carrying a file name, open flags, access
 * options and attributes. readFrom decodes the request id, name, transfer options and attributes
 * in that order, then builds the packet and sets its value to the id. writeTo lets Packet.writeTo
 * write first, then writes the name, options and attributes in the same order readFrom reads them.
 * accept hands the packet to a PacketVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a "Open a file" packet.
 */
public class OpenFilePacket extends Packet implements Visitable2 {
    public static final int typeId = 3;

    protected final String fileName;
    protected final FileOpenOptions flags;
    protected final FileAccessOptions accessType;
    protected final FileAttributes2 attrs;

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("") ),
            decodeString(decodeChars("") )
    };

    /**
     * Reads packet from the given input stream.
     *
     * @param source the stream to read the packet from.
     * @return        the packet read from stream.
     * @throws java.io.IOException on input/output error.
     */
    public static Packet readFrom(final InputStream source) throws IOException {
        // The name, options and attributes must be read in the order writeTo writes them; swapping
        // any two would misparse the rest of the stream.
        final long requestId = LongCodec.read(source);
        final String fileName = ByteBlock.readText(source);
        final TransferOptions options = TransferOptions.readFrom(source);
        final FileAttributes2 attrs2 = FileAttributes2.readFrom(source);

        // A single TransferOptions value supplies both the open flags and the access options,
        // matching writeOptions, which encodes both into one TransferOptions block.
        final Packet packet = new OpenFilePacket(fileName, options.toOptions(),
                options.toOptionsSet(), attrs2);
        // The request id is not a constructor argument, so it is attached after construction.
        packet.setValue(requestId);
        return packet;
    }

    /**
     * Constructor.
     *
     * @param fileName the name of file.
     * @param flags the flags.
     * @param accessType  the access type.
     * @param attrs the attributes.
     */
    public OpenFilePacket(final String fileName, final FileOpenOptions flags,
                          final FileAccessOptions accessType,
                          final FileAttributes2 attrs) {
        super(typeId);

        // All four values are required, and a null is rejected before any field is assigned.
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attrs);

        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    /**
     * @return the fileName.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the flags.
     */
    public FileOpenOptions getFlags() {
        return flags;
    }

    /**
     * @return the accessType.
     */
    public FileAccessOptions getAccessType() {
        return accessType;
    }

    /**
     * @return the attrs.
     */
    public FileAttributes2 getAttrs() {
        return attrs;
    }

    /**
     * Writes packet to the output stream.
     * @throws IOException in case of I/O errors
     */
    public void writeTo(final OutputStream destination) throws IOException {
        // The base class output comes first, followed by the body fields in readFrom's order.
        super.writeTo(destination);

        ByteBlock.writeString(fileName, destination);
        writeOptions(destination);
        attrs.writeTo(destination);
    }

    /**
     * Protected so subclasses can change how flags and accessType are written; whatever is written
     * must still be readable by TransferOptions.readFrom.
     */
    protected void writeOptions(final OutputStream destination) throws IOException {
        TransferOptions.writeTo(flags, accessType, destination);
    }

    public Packet accept(final PacketVisitor visitor) throws IOException {
        // A null visitor is rejected; otherwise the visitor's overload for this packet decides the
        // returned packet.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        final StringBuffer s = new StringBuffer();
        // Labels are used out of declaration order (3, 1, 0, 4, 2), and each label except
        // labels[3] is appended just before one field value.
        s.append(labels[3]);
        s.append(labels[1]).append(fileName);
        s.append(labels[0]).append(flags);
        s.append(labels[4]).append(accessType);
        s.append(labels[2]).append(attrs);
        return s.toString();
    }
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 102;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Each character is XORed with a mask chosen by its index modulo 5, and the result is
            // interned.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 121;
            case 1:
                return 92;
            case 2:
                return 88;
            case 3:
                return 101;
            default:
                return 102;
        }
    }
}
