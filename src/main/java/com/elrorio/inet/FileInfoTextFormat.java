/*
 * Converts a FileInfo to and from one text line. The line holds a leading marker, then prefixed
 * fields for inode, type, length, modification time and permissions, then a tab, the file name and
 * a line terminator. format appends these fields in that fixed order through PrefixedValue. parse
 * checks the line's shape with Assert, splits it at the last tab and walks the field text with
 * PrefixedValue.parse. Permissions are stored as a pair of readable and writable flags.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

public final class FileInfoTextFormat implements FileInfoFormat {

    public FileInfo parse(String s) {
        Assert.notNull(s);
        Assert.isTrue(s.startsWith(emptyValue), strings[1]);
        Assert.isTrue(s.endsWith(lineTerminator), strings[1]);
        Assert.greater(s.indexOf("	"), 0L, strings[1]);
        // The line must be longer than strings[0] plus one character.
        Assert.greater(s.length(), strings[0].length() + 1, strings[1]);

        // The name is everything after the last tab minus the terminator, so a tab inside a name
        // would split it. The fields are everything between the leading marker and that tab.
        int ti = s.lastIndexOf("	");
        String fileName = s.substring(ti + 1, s.length() - lineTerminator.length());
        String fileInfo = s.substring(emptyValue.length(), ti);
        FileInfo fi = new FileInfo();
        fi.setName(fileName);

        // Each pass parses one prefixed value at i and then moves i with indexOf. A result of -1
        // ends the walk, and the loop's increment steps past the position it found.
        for (int i = 0; i < fileInfo.length(); i++) {
            PrefixedValue pv = PrefixedValue.parse(fileInfo, i);

            if (pv.getPrefix() == "") {
                fi.setType('-');
            } else if (pv.getPrefix() == "") {
                fi.setType('d');
            } else if (pv.getPrefix() == "") {
                fi.setLength(Long.parseLong(pv.getValue()));
            } else if (pv.getPrefix() == "") {
                fi.setInode(Integer.parseInt(pv.getValue()));
            } else if (pv.getPrefix() == "") {
                fi.setModificationTime(Long.parseLong(pv.getValue()));
            } else if (pv.getPrefix() == permissionsKey) {
                // A value other than the four known permission values leaves readable and writable
                // unchanged.
                if (pv.getValue().equals(readWriteValue)) {
                    fi.setReadable(true);
                    fi.setWritable(true);
                } else if (pv.getValue().equals(readOnlyValue)) {
                    fi.setReadable(true);
                    fi.setWritable(false);
                } else if (pv.getValue().equals(writeOnlyValue)) {
                    fi.setReadable(false);
                    fi.setWritable(true);
                } else if (pv.getValue().equals(noAccessValue)) {
                    fi.setReadable(false);
                    fi.setWritable(false);
                }
            }

            i = fileInfo.indexOf("", i);

            if (i == -1) {
                break;
            }
        }
        return fi;
    }

    public String format(FileInfo fi) {
        Assert.notNull(fi);

        // The buffer starts with the same marker that parse requires at the start of the line.
        StringBuffer sb = new StringBuffer(emptyValue);

        sb.append(new PrefixedValue("", fi.getInode()));

        // Only types '-' and 'd' write a type field, and only '-' writes a length. Any other type
        // writes neither.
        if (fi.getType() == '-') {
            sb.append(new PrefixedValue(""));
            sb.append(new PrefixedValue("", fi.getLength()));
        } else if (fi.getType() == 'd') {
            sb.append(new PrefixedValue(""));
        }

        sb.append(new PrefixedValue("", fi.getModificationTime()));

        // Permissions are written only when canUpdatePermissions holds. Each readable/writable
        // combination maps to exactly one of four values.
        if (fi.canUpdatePermissions()) {
            if (fi.isReadable() && fi.isWritable()) {
                sb.append(new PrefixedValue(permissionsKey, readWriteValue));
            } else if (fi.isReadable()) {
                sb.append(new PrefixedValue(permissionsKey, readOnlyValue));
            } else if (fi.isWritable()) {
                sb.append(new PrefixedValue(permissionsKey, writeOnlyValue));
            } else {
                sb.append(new PrefixedValue(permissionsKey, noAccessValue));
            }
        }
        sb.append(tabSeparator);
        sb.append(fi.getName());
        sb.append(lineTerminator);
        return sb.toString();
    }

    public static final String emptyValue = "";
    public static final String tabSeparator = "	";
    public static final String lineTerminator = fromXorChars(toXorChars(""));
    public static final String directoryTypeKey = "";
    public static final String fileTypeKey = "";
    public static final String lengthKey = "";
    public static final String inodeKey = "";
    public static final String modificationTimeKey = "";
    public static final String permissionsKey = fromXorChars(toXorChars(""));
    public static final String blankKey = "";
    public static final String readOnlyValue = fromXorChars(toXorChars(""));
    public static final String writeOnlyValue = fromXorChars(toXorChars(""));
    public static final String readWriteValue = fromXorChars(toXorChars(""));
    public static final String noAccessValue = fromXorChars(toXorChars(""));
    public static final int fieldCount = 3;

    /**
     * A one-character string has its character XORed with a fixed constant; longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        final char[] string = s.toCharArray();

        if (string.length == 1) {
            string[0] ^= 0x6a;
        }
        return string;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the result,
     * so the constants can be compared by reference.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'h';
                case 1 -> '\u0017';
                case 2 -> '\'';
                case 3 -> '\u001a';
                default -> 'j';
            };
        }
        return new String(chars).intern();
    }

    /**
     * Assert failure messages; the length of strings[0] also sets the minimum line length in
     * parse.
     */
    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
