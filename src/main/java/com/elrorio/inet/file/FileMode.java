/*
 * Unix-style file mode: a FileType plus owner, group and other permission triples. It is built
 * from triples, from an int whose low nine bits hold the three octal digits, or from a symbolic
 * string of at least ten characters. toBits and toString turn the parts back into those forms.
 * Instances are immutable.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class FileMode {

    private static final int OCTAL_MASK = 0b111;

    private final FileType type;
    private final PermissionBits ownerBits;
    private final PermissionBits groupBits;
    private final PermissionBits otherBits;

    /**
     * Assertion messages for the string constructor, built once when the class loads: index 1 for
     * a null string, index 0 for a short one.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public FileMode(FileType type, PermissionBits ownerBits, PermissionBits groupBits, PermissionBits otherBits) {
        Assert.notNull(type);
        Assert.notNull(ownerBits);
        Assert.notNull(groupBits);
        Assert.notNull(otherBits);
        this.type = type;
        this.ownerBits = ownerBits;
        this.groupBits = groupBits;
        this.otherBits = otherBits;
    }

    /**
     * Each triple is three bits: the low nine bits 0644 give owner 6 (rw-), group 4 (r--), other 4
     * (r--). FileType.fromMode reads the same int for the type.
     */
    public FileMode(int bits) {
        this.type = FileType.fromMode(bits);
        this.ownerBits = new PermissionBits((bits >>> 6) & OCTAL_MASK);
        this.groupBits = new PermissionBits((bits >>> 3) & OCTAL_MASK);
        this.otherBits = new PermissionBits(bits & OCTAL_MASK);
    }

    /**
     * Character 0 goes to FileType.fromSymbol; characters 1-3, 4-6 and 7 onward form the triples.
     * The length check comes first so those substrings stay in bounds.
     */
    public FileMode(String modeString) {
        int counter = FileInfo2.counter;
        Assert.notNull(modeString, encodedStrings[1]);
        Assert.greaterOrEqual(modeString.length(), 10L, encodedStrings[0]);
        this.type = FileType.fromSymbol(modeString);
        this.ownerBits = new PermissionBits(modeString.substring(1, 4));
        this.groupBits = new PermissionBits(modeString.substring(4, 7));
        // substring(7) runs to the end of the string, but PermissionBits reads only its first
        // three characters, so anything past index 9 is ignored.
        this.otherBits = new PermissionBits(modeString.substring(7));

        if (Event.handledCount != 0) {
            FileInfo2.counter = ++counter;
        }
    }

    public FileType getType() {
        return type;
    }

    public PermissionBits getOwnerBits() {
        return ownerBits;
    }

    public PermissionBits getGroupBits() {
        return groupBits;
    }

    public PermissionBits getOtherBits() {
        return otherBits;
    }

    /**
     * The type's mode bits are ORed with the shifted triples, e.g. rwx, r-x, r-x give
     * (7<<6)|(5<<3)|5 = 0755 in the low nine bits.
     */
    public int toBits() {
        return type.getMode() | (ownerBits.toBits() << 6)
                | (groupBits.toBits() << 3)
                | otherBits.toBits();
    }

    /**
     * Type character followed by three three-character triples.
     */
    public String toString() {
        return type.getTypeChar() + ownerBits.toString() + groupBits.toString() + otherBits.toString();
    }

    // First step of undoing the XOR obfuscation of the string table.
    private static char[] decodeChars(String string) {
        // Only a one-character input is changed here; longer input passes through as is.
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            int index = 0;
            chars[index] ^= '\u0059';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] buffer) {
        int len = buffer.length;

        // The key repeats by i % 5, so positions 0, 5, 10 and so on share a key. The result is
        // interned.
        for (int i = 0; len > i; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 89;
            }

            buffer[i] = (char) (buffer[i] ^ key);
        }

        return (new String(buffer)).intern();
    }

}
