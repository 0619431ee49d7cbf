/*
 * Timed message that holds an encoded text line, an int of flag bits and file attributes. The
 * string constructor reads its timestamp through readTimestamp and encodes the line with the
 * charset name at names[0]; getPayloadText decodes with that same name. Bits 16 and 32 count only
 * when bit 8 is also set, and bit 4 counts only when bit 2 is set. Handlers receive the message by
 * being cast to ResultListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A message containing a timestamp, a text payload, flag bits and file attributes.
 */
public class FlaggedMessage4 extends TimedMessage {

    /**
     * Each constant is a single bit, and they can be ORed together; for example 8|16 = 24 makes
     * both hasFlag8 and hasFlag16 true.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    private final byte[] payload;
    private final int flags;
    private final FileAttributes settings;
    private static final String[] names = { decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))};

    public FlaggedMessage4(SessionContext session, long timestamp, byte[] payload, int flags, FileAttributes settings) {
        super(session, timestamp);
        Assert.notNull(payload);
        this.payload = payload;
        this.flags = flags;
        Assert.notNull(settings);
        this.settings = settings;
    }

    public FlaggedMessage4(SessionContext session, String line, int flags, FileAttributes settings) {
        // Delegates to the main constructor, so payload and settings still pass its null checks.
        this(session, readTimestamp(session), StringTools.encode(line, names[0]), flags, settings);
    }

    /**
     * @return this object's line as array of raw bytes
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return this object's line as a string
     */
    public String getPayloadText() {
        return StringTools.decode(payload, names[0]);
    }

    /**
     * @return the flag bits
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return the file attributes
     */
    public FileAttributes getSettings() {
        return settings;
    }

    public boolean hasFlag8() {
        return (flags & FLAG_8) != 0;
    }

    public boolean hasFlag16() {
        // Dependent bit: flags 16 (binary 10000) returns false because bit 8 is clear, while flags
        // 24 returns true.
        return hasFlag8() && ((flags & FLAG_16) != 0);
    }

    public boolean hasFlag32() {
        return hasFlag8() && ((flags & FLAG_32) != 0);
    }

    public boolean hasFlag1() {
        return (flags & FLAG_1) != 0;
    }

    public boolean hasFlag2() {
        return (flags & FLAG_2) != 0;
    }

    public boolean hasFlag4() {
        // Same rule as hasFlag16: flags 4 alone gives false, while flags 6 gives true.
        return hasFlag2() && ((flags & FLAG_4) != 0);
    }

    /**
     * @return keyword for this command
     */
    public String getName() {
        return names[1];
    }

    public String getParametersString() {
        // Flags are printed in binary, so 24 appears as 11000; settings are printed through their
        // toString.
        return new StringBuffer().append(names[3]).append(timestamp).append(names[4])
                .append(getPayloadText()).append(names[5])
                .append(Integer.toBinaryString(flags)).append(names[2])
                .append(settings).append("").toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((ResultListener) eventHandler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 0x36;
        return arr;
    }

    private static String decodeString(char[] arr) {
        int[] key = getKey();
        for (int i = 0, n = arr.length; n > i; ++i) {
            arr[i] = (char) (arr[i] ^ key[i % key.length]);
        }
        return new String(arr).intern();
    }

    private static int[] getKey() {
        return new int[]{ 112, 30, 126, 79, 54};
        }
}
