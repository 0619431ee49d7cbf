/*
 * Immutable read, write and execute triple for one permission class. It is built from three
 * booleans, from an int's low three bits, or from a string such as "r-x". toBits and toString give
 * back the int and three-character forms that FileMode combines into a full mode.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class PermissionBits {

    private static final int READ_BIT = 0b100;
    private static final int WRITE_BIT = 0b010;
    private static final int EXECUTE_BIT = 0b001;

    private static final char READ_CHAR = 'r';
    private static final char WRITE_CHAR = 'w';
    private static final char EXECUTE_CHAR = 'x';
    private static final char NONE_CHAR = '-';

    private final boolean readable;
    private final boolean writable;
    private final boolean executable;

    /**
     * Messages by index: 1 for a null string, 2 for a short one, 0 as a prefix put before a bad
     * string.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public PermissionBits(boolean readable, boolean writable, boolean executable) {
        this.readable = readable;
        this.writable = writable;
        this.executable = executable;
    }

    /**
     * Only bits 4, 2 and 1 are looked at; 13 (0b1101) gives read and execute without write, i.e.
     * "r-x".
     */
    public PermissionBits(int bits) {
        this.readable = (bits & READ_BIT) != 0;
        this.writable = (bits & WRITE_BIT) != 0;
        this.executable = (bits & EXECUTE_BIT) != 0;
    }

    /**
     * Needs at least three characters. Each position accepts only its own letter or '-', so "rws"
     * or "R--" fail, and characters past index 2 are ignored.
     */
    public PermissionBits(String permissionString) {
        int counter = FileInfo2.counter;
        Assert.notNull(permissionString, encodedStrings[1]);
        Assert.greaterOrEqual(permissionString.length(), 3L, encodedStrings[2]);
        // The message includes the whole rejected string after the prefix.
        Assert.isTrue(permissionString.charAt(0) == READ_CHAR || permissionString.charAt(0) == NONE_CHAR,
                encodedStrings[0] + permissionString);
        Assert.isTrue(permissionString.charAt(1) == WRITE_CHAR || permissionString.charAt(1) == NONE_CHAR,
                encodedStrings[0] + permissionString);
        Assert.isTrue(permissionString.charAt(2) == EXECUTE_CHAR || permissionString.charAt(2) == NONE_CHAR,
                encodedStrings[0] + permissionString);
        this.readable = permissionString.charAt(0) == READ_CHAR;
        this.writable = permissionString.charAt(1) == WRITE_CHAR;
        this.executable = permissionString.charAt(2) == EXECUTE_CHAR;

        if (counter != 0) {
            ++Event.handledCount;
        }
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public int toBits() {
        // The reverse of the int constructor: r-x gives 4|0|1 = 5.
        return (readable ? READ_BIT : 0) | (writable ? WRITE_BIT : 0) | (executable ? EXECUTE_BIT : 0);
    }

    public String toString() {
        // Always exactly three characters, such as "rw-".
        StringBuffer buffer = new StringBuffer();
        buffer.append(readable ? READ_CHAR : NONE_CHAR);
        buffer.append(writable ? WRITE_CHAR : NONE_CHAR);
        buffer.append(executable ? EXECUTE_CHAR : NONE_CHAR);
        return buffer.toString();
    }

    // First step of undoing the XOR obfuscation of the string table.
    private static char[] decodeChars(String string) {
        // A single-character input gets one extra XOR; longer input is returned as is.
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            int index = 0;
            chars[index] ^= '&';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] buffer) {
        int len = buffer.length;

        // Keys repeat by position modulo 5, and the finished string is interned.
        for (int i = 0; len > i; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 38;
            }

            buffer[i] = (char) (buffer[i] ^ key);
        }

        return (new String(buffer)).intern();
    }

}
