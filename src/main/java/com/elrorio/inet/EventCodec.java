/*
 * Serializes FileAttributes to a stream and back. write gathers each optional field and builds a
 * flag word whose bits say which groups follow. It writes that word with LongCodec, then each
 * present group in a fixed order. read consumes the flag word, then the groups in that same order,
 * so the two methods must change together. Type and owner share one bit, as do modified and access
 * time, so a group is always written whole, with zero standing in for a missing member.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Codec for {@link FileAttributes}.
 */
public class EventCodec {

    /**
     * Bit masks of the flag word. FLAG_SET is the int sign bit, so when extended attributes exist
     * flags is negative and widens to a negative long in write; read casts it back to int.
     */
    private static final int FLAG_LONG = 0x0001;
    private static final int FLAG_INT_PAIR = 0x0002;
    private static final int FLAG_INT = 0x0004;
    private static final int FLAG_SHORT = 0x0008;
    private static final int FLAG_SET = 0x80000000;

    private EventCodec() { }

    /**
     * Writes specified {@link FileAttributes} object into output stream.
     * @param attrs {@link FileAttributes} object.
     * @param o output stream.
     * @throws IOException if an I/O exception occurs.
     */
    public static void write(FileAttributes attrs, OutputStream o) throws IOException {
        Long size = attrs.getSize();
        Integer type = attrs.getType();
        Integer owner = attrs.getOwner();
        Integer permissions = attrs.getPermissions();
        Long modifiedTime = attrs.getModifiedTime();
        Long accessTime = attrs.getAccessTime();
        Set xKeys = attrs.getExtendedAttributeKeys();

        int flags = 0;
        flags = size != null ? flags | FLAG_LONG : flags;
        flags = type != null ? flags | FLAG_INT_PAIR : flags;
        flags = owner != null ? flags | FLAG_INT_PAIR : flags;
        flags = permissions != null ? flags | FLAG_INT : flags;
        flags = modifiedTime != null ? flags | FLAG_SHORT : flags;
        flags = accessTime != null ? flags | FLAG_SHORT : flags;
        // getExtendedAttributeKeys must return a non-null set, since size() is called on it
        // directly.
        flags = xKeys.size() > 0 ? flags | FLAG_SET : flags;

        // The flag word must come first, because read uses it to decide which fields to consume.
        LongCodec.write((long)flags, o); 

        if ((flags & FLAG_LONG) != 0) UInt64Value.writeLong(size.longValue(), o);  // file size

        if ((flags & FLAG_INT_PAIR) != 0) {
            // When only one of type and owner is set, the other is written as 0, and read gives it
            // back as 0, not null.
            LongCodec.write((type != null ? type.intValue() : 0L), o);
            LongCodec.write((owner != null ? owner.intValue() : 0L), o);
        } // file type and owner

        if ((flags & FLAG_INT) != 0) LongCodec.write((long)permissions.intValue(), o); // permissions

        if ((flags & FLAG_SHORT) != 0) {
            // The times are narrowed with intValue before writing, so only their low 32 bits reach
            // the stream.
            LongCodec.write((modifiedTime != null ? modifiedTime.intValue() : 0L), o);
            LongCodec.write((accessTime != null ? accessTime.intValue() : 0L), o);
        } // modified and access time

        if ((flags & FLAG_SET) != 0) {
            // The count comes first, then each key followed by its value, both as ByteBlock byte
            // arrays.
            LongCodec.write((long)xKeys.size(), o);
            for (Iterator i = xKeys.iterator(); i.hasNext(); ) {
                byte[] key = (byte[])i.next();
                ByteBlock.writeBytes(key, o);
                ByteBlock.writeBytes(attrs.getExtendedAttribute(key), o);
            }
        } // extended attributes
    }

    /**
     * Reads {@link FileAttributes} object from the specified input stream.
     * @param i input stream.
     * @return {@link FileAttributes} object.
     * @throws IOException if an I/O exception occurs.
     */
    public static FileAttributes read(InputStream i) throws IOException {
        int flags = (int)LongCodec.read(i);

        Long size = (flags & FLAG_LONG) != 0 ? new Long(UInt64Value.readLong(i)) : null;
        Integer type = (flags & FLAG_INT_PAIR) != 0 ? new Integer((int)LongCodec.read(i)) : null;
        // Both members are read whenever the shared bit is set, mirroring write, which always
        // emits the pair together.
        Integer owner = (flags & FLAG_INT_PAIR) != 0 ? new Integer((int)LongCodec.read(i)) : null;
        Integer permissions = (flags & FLAG_INT) != 0 ? new Integer((int)LongCodec.read(i)) : null;
        Long modifiedTime = (flags & FLAG_SHORT) != 0 ? new Long(LongCodec.read(i)) : null;
        Long accessTime = (flags & FLAG_SHORT) != 0 ? new Long(LongCodec.read(i)) : null;

        // Stays null when the extended bit is clear, and FileAttributes is then built with a null
        // map.
        Map xKeys = null;
        if ((flags & FLAG_SET) != 0) {
            // A HashMap keyed by byte[] uses array identity, so a later lookup with an equal but
            // different array will not find the entry.
            xKeys = new HashMap();
            int keysCount = (int)LongCodec.read(i);
            for (int j = 0; j < keysCount; j++) {
                byte[] key = ByteBlock.readBytes(i);
                byte[] attr = ByteBlock.readBytes(i);
                xKeys.put(key, attr);
            }
        }

        return new FileAttributes(size, type, owner, permissions, modifiedTime, accessTime, xKeys);
    }
}
