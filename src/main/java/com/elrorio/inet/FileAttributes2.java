/*
 * Holds SFTP-style file attributes whose presence on the wire is governed by a set of option bits.
 * Each setter stores its value and sets the matching bit, so after readFrom or fromParameters the
 * flags name exactly the fields that were filled. writeTo emits the flags first and then only the
 * flagged fields, in the same order readFrom consumes them: size, uid and gid, mode bits, access
 * and modified times, and extension pairs. fromParameters and copyInto convert to and from a
 * FileNode.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileNode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileAttributes2 {
    public static boolean toggled;
    // File attributes.

    protected OptionFlags flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected FileMode extra;
    protected long accessTime;
    protected long modifiedTime;
    /**
     * Synchronized map from extension type name to raw data; a repeated type replaces the earlier
     * data.
     */
    protected final Map extensions;

    /**
     * Each field is read only when its bit is set in the flags just read, so a flag word with no
     * bits set yields an object holding only defaults.
     */
    public static FileAttributes2 readFrom(InputStream is) throws IOException {
        boolean flag = toggled;
        FileAttributes2 attributes;
        Assert.notNull(is);

        attributes = new FileAttributes2();
        attributes.flags = OptionFlags.read(is);

        if (attributes.flags.getOption1()) {
            attributes.setSize(UInt64Value.readLongValue(is));
        }

        if (attributes.flags.getOption2()) {
            attributes.setUid(LongCodec.readInt(is));
            attributes.setGid(LongCodec.readInt(is));

        }

        if (attributes.flags.getOption3()) {
            attributes.setExtra(new FileMode(LongCodec.readInt(is)));

        }

        if (attributes.flags.getOption4()) {
            attributes.setAccessTime(LongCodec.readTimestamp(is));
            attributes.setModifiedTime(LongCodec.readTimestamp(is));

        }

        if (attributes.flags.getOption5()) {
            for (int i = 0, j = LongCodec.readInt(is); i < j; i++) {
                attributes.putExtension(ByteBlock.readText(is), ByteBlock.readRawBytes(is));
                if (flag) {
                    break;
                }
            }

        }

        return attributes;
    }

    /**
     * Each group sits in its own try, so one failure leaves the others set; for example, owner
     * "1000" with group "staff" gives uid 1000 and gid 0, with option2 set because setUid ran
     * before parseInt failed. The node's created time is used as the access time.
     */
    public static FileAttributes2 fromParameters(FileNode params) {
        FileAttributes2 attributes;
        Assert.notNull(params);

        attributes = new FileAttributes2();

        try {
            attributes.setSize(params.getSize());
        } catch (Exception ignore) {
        }

        try {
            attributes.setUid(Integer.parseInt(params.getOwner()));
            attributes.setGid(Integer.parseInt(params.getGroup()));
        } catch (Exception ignore) {
        }

        try {
            attributes.setExtra(params.getMode());
        } catch (Exception ignore) {
        }

        try {
            attributes.setAccessTime(params.getCreatedTime());
            attributes.setModifiedTime(params.getModifiedTime());
        } catch (Exception ignore) {
        }

        return attributes;
    }

    /**
     * Starts with no option bits set, numeric fields at zero and no mode.
     */
    public FileAttributes2() {
        flags = new OptionFlags();
        size = 0;
        uid = 0;
        gid = 0;
        extra = null;
        accessTime = 0;
        modifiedTime = 0;
        extensions = Collections.synchronizedMap(new HashMap());
    }

    public OptionFlags getFlags() {
        return flags;
    }

    public void setSize(long size) {
        this.size = size;
        flags.setOption1();
    }

    public long getSize() {
        return (size);
    }

    /**
     * Setting uid alone still sets option2, so writeTo then also emits gid, which stays 0 unless
     * set.
     */
    public void setUid(int uid) {
        this.uid = uid;
        flags.setOption2();
    }

    public int getUid() {
        return (uid);
    }

    public void setGid(int gid) {
        this.gid = gid;
        flags.setOption2();
    }

    public int getGid() {
        return (gid);
    }

    public void setExtra(FileMode extra) {
        this.extra = extra;
        flags.setOption3();
    }

    public FileMode getExtra() {
        return extra;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
        flags.setOption4();
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
        flags.setOption4();
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Null type or data is rejected before the map changes or option5 is set.
     */
    public void putExtension(String type, byte[] data) {
        Assert.notNull(type);
        Assert.notNull(data);

        extensions.put(type, data);
        flags.setOption5();
    }

    public byte[] getExtension(String type) {
        return ((byte[]) extensions.get(type));
    }

    /**
     * Write order mirrors readFrom exactly; changing either side alone breaks round-tripping.
     */
    public void writeTo(OutputStream os) throws IOException {
        flags.write(os);

        if (flags.getOption1()) {
            UInt64Value.writeInt64(size, os);
        }

        if (flags.getOption2()) {
            LongCodec.writeInt(uid, os);
            LongCodec.writeInt(gid, os);

        }

        if (flags.getOption3()) {
            LongCodec.writeInt(extra.toBits(), os);

        }

        if (flags.getOption4()) {
            LongCodec.writeTimestamp(accessTime, os);
            LongCodec.writeTimestamp(modifiedTime, os);

        }

        writeExtensions(os);
    }

    protected void writeExtensions(OutputStream os) throws IOException {
        boolean flag = toggled;
        Map.Entry entry;

        if (flags.getOption5()) {
            new LongCodec(extensions.size()).write(os);

            for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
                entry = (Map.Entry) iterator.next();

                ((ByteBlock) entry.getKey()).write(os);
                ((ByteBlock) entry.getValue()).write(os);
                if (flag) {
                    break;
                }
            }

        }
    }

    /**
     * Copies only owner, group and mode; size and times are not transferred. uid and gid are
     * written as decimal strings even when their bit was never set, so an unset pair becomes "0".
     */
    public void copyInto(FileNode params) {
        Assert.notNull(params);

        try {
            params.setOwner(Integer.toString(uid));
            params.setGroup(Integer.toString(gid));
        } catch (Exception ignore) {
        }

        try {
            params.setMode(extra);
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a line of size, uid, gid, access time and modified time, each after its label; mode
     * and extensions are left out.
     */
    public String toString() {
        boolean flag = toggled;
        StringBuffer sb;

        sb = new StringBuffer();
        sb.append(encodedStrings[2]).append(size);
        sb.append(encodedStrings[1]).append(uid);
        sb.append(encodedStrings[3]).append(gid);
        sb.append(encodedStrings[4]).append(accessTime);
        sb.append(encodedStrings[0]).append(modifiedTime);

        String result = sb.toString();
        if (Event.counter != 0) {
            toggled = !flag;
        }
        return (result);
    }

    private static final char[] decryptKeys = new char[]{101, 127, 79, 108, 96,};

    private static final String[] encodedStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * A one-character input is XORed with 96 before decodeString applies the cycling keys; longer
     * inputs pass through unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= decryptKeys[i % decryptKeys.length];
        }
        return new String(chars).intern();
    }
}
