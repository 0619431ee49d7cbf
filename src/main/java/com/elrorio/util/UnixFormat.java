/*
 * Renders a FileInfo as one fixed-column listing line: type, a permission pattern, inode, user,
 * group, length, modification date and name. All pattern and default texts are produced at class
 * load by the local XOR helpers. The date pattern depends on whether the file was modified within
 * SIX_MONTHS of now. parse is not supported and always throws UnsupportedOperationException.
 */
package com.elrorio.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UnixFormat implements FileInfoFormat {

    private static final String READ_PATTERN;
    static {
        READ_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final String DEFAULT_GROUP;
    static {
        DEFAULT_GROUP = decodeToString(toDecodingChars(""));
    }

    private static final String FAR_DATE_FORMAT_PATTERN;
    static {
        FAR_DATE_FORMAT_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final String DEFAULT_USER;
    static {
        DEFAULT_USER = decodeToString(toDecodingChars(""));
    }

    private static final String WRITE_PATTERN;
    static {
        WRITE_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final String READ_WRITE_PATTERN;
    static {
        READ_WRITE_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final String NEAR_DATE_FORMAT_PATTERN;
    static {
        NEAR_DATE_FORMAT_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final String DENIED_PATTERN;
    static {
        DENIED_PATTERN = decodeToString(toDecodingChars(""));
    }

    private static final DateFormatSymbols FORMAT_SYMBOLS;
    /**
     * 15,811,200,000 ms is 183 days of 86,400,000 ms each.
     */
    private static final long SIX_MONTHS = 15811200000L;

    static {
        // A fixed US locale keeps month names independent of the default locale.
        FORMAT_SYMBOLS = new DateFormatSymbols(Locale.US);
    }

    public UnixFormat() {
    }

    public String format(FileInfo info) {
        Assert.notNull(info);

        StringBuffer buf = new StringBuffer();
        buf.append(info.getType());

        // Only readable and writable are consulted, so the result is always one of four fixed
        // pattern texts.
        if (info.isReadable() && info.isWritable()) {
            buf.append(READ_WRITE_PATTERN);
        } else if (info.isReadable()) {
            buf.append(READ_PATTERN);
        } else if (info.isWritable()) {
            buf.append(WRITE_PATTERN);
        } else {
            buf.append(DENIED_PATTERN);
        }

        buf.append(' ');

        final String inode = Integer.toString(info.getInode());
        // Right-aligns the inode in three columns: 42 becomes " 42", while values of three or more
        // characters get no padding.
        final int inodeSpaces = 3 - inode.length();
        for (int i = 0; i < inodeSpaces; i++) {
            buf.append(' ');
        }
        buf.append(inode);

        buf.append(' ');

        // A null or empty user falls back to DEFAULT_USER. The name is left-aligned and padded to
        // six columns, and longer names are not cut.
        final String user = info.getUser() != null && info.getUser().length() > 0 ? info.getUser() : DEFAULT_USER;
        buf.append(user);
        for (int i = user.length(); i < 6; i++) {
            buf.append(' ');
        }

        buf.append(' ');

        final String group = info.getGroup() != null && info.getGroup().length() > 0 ? info.getGroup() : DEFAULT_GROUP;
        buf.append(group);
        for (int i = group.length(); i < 6; i++) {
            buf.append(' ');
        }

        // No separator follows the group column; the gap comes from right-aligning the length in
        // seven columns. A length of seven or more digits therefore directly follows the group.
        final String fileLength = Long.toString(info.getLength());
        final int fileLengthSpaces = 7 - fileLength.length();
        for (int i = 0; i < fileLengthSpaces; i++) {
            buf.append(' ');
        }
        buf.append(fileLength);

        buf.append(' ');

        // A modification time in the future gives a negative difference and also counts as near.
        boolean near = System.currentTimeMillis() - info.getModificationTime() < SIX_MONTHS;

        // A new SimpleDateFormat is built on every call, since that class's instances are not
        // meant to be shared across threads. The default time zone applies.
        DateFormat format = near ? new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS) :
                new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);

        buf.append(format.format(new Date(info.getModificationTime())));

        buf.append(' ');

        buf.append(info.getName());

        return buf.toString();
    }

    public FileInfo parse(String line) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only a one-character input gets this extra XOR with 0x04 before decodeToString.
     */
    private static char[] toDecodingChars(String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (byte) 0x04;
        }

        return chars;
    }

    /**
     * Position modulo 5 picks the mask; for example, position 6 uses 0x6d. The result is interned.
     */
    private static String decodeToString(char[] s) {

        for (int i = 0, len = s.length; i < len; i++) {

            int mask;

            switch (i % 5) {

                case 0:
                    mask = 0x20;
                    break;

                case 1:
                    mask = 0x6d;
                    break;

                case 2:
                    mask = 0x1a;
                    break;

                case 3:
                    mask = 0x2d;
                    break;

                default:
                    mask = 0x04;

            }

            s[i] ^= mask;

        }

        return new String(s).intern();
    }

}
