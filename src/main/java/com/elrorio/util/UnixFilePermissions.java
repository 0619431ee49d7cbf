/*
 * Holds a Unix file type and its nine read, write and execute flags, and converts between three
 * forms: the mode integer, ten separate values, and the ten-character listing text. In the integer
 * form the type sits in bits 0xf000, and the owner, group and other triples sit in bits 8-6, 5-3
 * and 2-0. getTypeCode and getTypeChar are the two directions of one seven-entry mapping, with
 * UNKNOWN and a space standing for anything else. Instances are immutable, since every field is
 * final and set once by a constructor.
 */
package com.elrorio.util;

public class UnixFilePermissions {

    private static final char FIFO_CHAR = 'p';
    /**
     * Type codes are whole values compared by equality, not flags: BLOCK_ORIENTED 0x6000 shares
     * its bits with DIRECTORY 0x4000 and CHAR_ORIENTED 0x2000.
     */
    public static final int FIFO = 0x1000;

    private static final char CHAR_ORIENTED_CHAR = 'c';
    public static final int CHAR_ORIENTED = 0x2000;

    private static final char DIRECTORY_CHAR = 'd';
    public static final int DIRECTORY = 0x4000;

    private static final char BLOCK_ORIENTED_CHAR = 'b';
    public static final int BLOCK_ORIENTED = 0x6000;

    private static final char REGULAR_CHAR = '-';
    public static final int REGULAR = 0x8000;

    private static final char SYMBOLIC_CHAR = 'l';
    public static final int SYMBOLIC = 0xA000;

    private static final char SOCKET_CHAR = 's';
    public static final int SOCKET = 0xC000;

    private static final char UNKNOWN_CHAR = ' ';
    public static final int UNKNOWN = 0x0000;

    /**
     * TYPE_MASK keeps the file type nibble. PERMISSION_MASK keeps one three-bit triple after it
     * has been shifted down to bits 2-0.
     */
    private static final int TYPE_MASK = 0xf000;
    private static final int PERMISSION_MASK = 0x0007;

    private static final char READ_CHAR = 'r';
    private static final int READ_MASK = 0x0004;

    private static final char WRITE_CHAR = 'w';
    private static final int WRITE_MASK = 0x0002;

    private static final int EXECUTE_MASK = 0x0001;
    private static final char EXECUTE_CHAR = 'x';

    private static final char DISALLOW_CHAR = '-';

    /**
     * The int constructor stores whatever it masks out, so type may hold a value outside the seven
     * named codes.
     */
    private final int type;
    private final boolean ownerRead;
    private final boolean ownerWrite;
    private final boolean ownerExecute;
    private final boolean groupRead;
    private final boolean groupWrite;
    private final boolean groupExecute;
    private final boolean otherRead;
    private final boolean otherWrite;
    private final boolean otherExecute;



    /**
     * Stores the arguments as given, without checking type against the named codes.
     */
    public UnixFilePermissions(int type,
                               boolean ownerRead,
                               boolean ownerWrite,
                               boolean ownerExecute,
                               boolean groupRead,
                               boolean groupWrite,
                               boolean groupExecute,
                               boolean otherRead,
                               boolean otherWrite,
                               boolean otherExecute) {

        this.type = type;
        this.ownerRead = ownerRead;
        this.ownerWrite = ownerWrite;
        this.ownerExecute = ownerExecute;
        this.groupRead = groupRead;
        this.groupWrite = groupWrite;
        this.groupExecute = groupExecute;
        this.otherRead = otherRead;
        this.otherWrite = otherWrite;
        this.otherExecute = otherExecute;
    }


    /**
     * Example: 0x41ED (octal 40755) gives type 0x4000 and triples 7, 5 and 5, that is rwx for the
     * owner and r-x for group and other. Bits 0x0e00, above the owner triple, are not kept, so
     * toInteger cannot reproduce them.
     */
    public UnixFilePermissions(int permissions) {

        type = permissions & TYPE_MASK;

        // The unsigned shift by 6 brings the owner triple down to bits 2-0 before masking.
        int tmp = permissions >>> 6;

        ownerRead = (((tmp & PERMISSION_MASK) & READ_MASK) != 0);
        ownerWrite = (((tmp & PERMISSION_MASK) & WRITE_MASK) != 0);
        ownerExecute = (((tmp & PERMISSION_MASK) & EXECUTE_MASK) != 0);

        tmp = permissions >>> 3;

        groupRead = (((tmp & PERMISSION_MASK) & READ_MASK) != 0);
        groupWrite = (((tmp & PERMISSION_MASK) & WRITE_MASK) != 0);
        groupExecute = (((tmp & PERMISSION_MASK) & EXECUTE_MASK) != 0);

        tmp = permissions;

        otherRead = (((tmp & PERMISSION_MASK) & READ_MASK) != 0);
        otherWrite = (((tmp & PERMISSION_MASK) & WRITE_MASK) != 0);
        otherExecute = (((tmp & PERMISSION_MASK) & EXECUTE_MASK) != 0);
    }

    /**
     * Requires at least ten characters, or charAt throws. A flag is set only by its exact letter,
     * so any other character in that position, such as 's' or 't', reads as off. An unrecognised
     * first character gives UNKNOWN.
     */
    public UnixFilePermissions(final String str) {
        type = getTypeCode(str.charAt(0));
        ownerRead = str.charAt(1) == 'r';
        ownerWrite = str.charAt(2) == 'w';
        ownerExecute = str.charAt(3) == 'x';
        groupRead = str.charAt(4) == 'r';
        groupWrite = str.charAt(5) == 'w';
        groupExecute = str.charAt(6) == 'x';
        otherRead = str.charAt(7) == 'r';
        otherWrite = str.charAt(8) == 'w';
        otherExecute = str.charAt(9) == 'x';
    }

    public int getType() {
        return type;
    }

    public boolean isOwnerRead() {
        return ownerRead;
    }

    public boolean isOwnerWrite() {
        return ownerWrite;
    }

    public boolean isOwnerExecute() {
        return ownerExecute;
    }

    public boolean isGroupRead() {
        return groupRead;
    }

    public boolean isGroupWrite() {
        return groupWrite;
    }

    public boolean isGroupExecute() {
        return groupExecute;
    }

    public boolean isOtherRead() {
        return otherRead;
    }

    public boolean isOtherWrite() {
        return otherWrite;
    }

    public boolean isOtherExecute() {
        return otherExecute;
    }

    /**
     * Reverses the int constructor: a directory with rwxr-xr-x yields 0x4000 | 0x1C0 | 0x28 | 0x05
     * = 0x41ED.
     */
    public int toInteger() {

        int result = type;

        result |= ownerRead ? READ_MASK << 6 : 0;
        result |= ownerWrite ? WRITE_MASK << 6 : 0;
        result |= ownerExecute ? EXECUTE_MASK << 6 : 0;
        result |= groupRead ? READ_MASK << 3 : 0;
        result |= groupWrite ? WRITE_MASK << 3 : 0;
        result |= groupExecute ? EXECUTE_MASK << 3 : 0;
        result |= otherRead ? READ_MASK : 0;
        result |= otherWrite ? WRITE_MASK : 0;
        result |= otherExecute ? EXECUTE_MASK : 0;

        return result;
    }

    
    /**
     * Produces the ten-character form that the string constructor reads, such as "drwxr-xr-x". A
     * type outside the seven codes prints as a space and reads back as UNKNOWN, so such a type
     * does not survive the round trip.
     */
    public String toString() {

        StringBuffer buf = new StringBuffer(String.valueOf(getTypeChar(type)));

        buf.append(ownerRead ? READ_CHAR : DISALLOW_CHAR);
        buf.append(ownerWrite ? WRITE_CHAR : DISALLOW_CHAR);
        buf.append(ownerExecute ? EXECUTE_CHAR : DISALLOW_CHAR);
        buf.append(groupRead ? READ_CHAR : DISALLOW_CHAR);
        buf.append(groupWrite ? WRITE_CHAR : DISALLOW_CHAR);
        buf.append(groupExecute ? EXECUTE_CHAR : DISALLOW_CHAR);
        buf.append(otherRead ? READ_CHAR : DISALLOW_CHAR);
        buf.append(otherWrite ? WRITE_CHAR : DISALLOW_CHAR);
        buf.append(otherExecute ? EXECUTE_CHAR : DISALLOW_CHAR);

        return buf.toString();
    }

    /**
     * Maps a listing character to its type code; any character not listed maps to UNKNOWN (0).
     */
    private int getTypeCode(final char typeChar) {
        switch (typeChar) {
            case FIFO_CHAR:
                return FIFO;
            case CHAR_ORIENTED_CHAR:
                return CHAR_ORIENTED;
            case DIRECTORY_CHAR:
                return DIRECTORY;
            case BLOCK_ORIENTED_CHAR:
                return BLOCK_ORIENTED;
            case REGULAR_CHAR:
                return REGULAR;
            case SYMBOLIC_CHAR:
                return SYMBOLIC;
            case SOCKET_CHAR:
                return SOCKET;
            default:
                return UNKNOWN;
        }

    }

    /**
     * Used by toString; UNKNOWN and any code not listed both give a space.
     */
    private char getTypeChar(final int typeCode) {
        switch (typeCode) {
            case FIFO:
                return FIFO_CHAR;
            case CHAR_ORIENTED:
                return CHAR_ORIENTED_CHAR;
            case DIRECTORY:
                return DIRECTORY_CHAR;
            case BLOCK_ORIENTED:
                return BLOCK_ORIENTED_CHAR;
            case REGULAR:
                return REGULAR_CHAR;
            case SYMBOLIC:
                return SYMBOLIC_CHAR;
            case SOCKET:
                return SOCKET_CHAR;
            default:
                return UNKNOWN_CHAR;
        }
    }
}
