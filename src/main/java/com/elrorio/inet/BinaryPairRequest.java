/*
 * Models a timed command that carries two non-null byte arrays, built either from raw bytes or
 * from text encoded through one shared string-table entry. The table is filled once at class load
 * by passing each entry through toChars and then decode. getName, getParametersString and the text
 * getters all read from that table. Dispatch goes through accept, which hands the request to a
 * NoticeEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BinaryPairRequest extends AbstractTimedCommand {

    private final byte[] data;
    private final byte[] extra;

    /**
     * Takes its id from lookupIdOf, while the text factory below uses lookupAltIdOf, so the two
     * factories draw ids differently.
     */
    public static BinaryPairRequest create(SessionContext context, byte[] data, byte[] extra) {
        return new BinaryPairRequest(context, lookupIdOf(context), data, extra);
    }

    /**
     * Both strings are encoded with STRINGS[3], the same entry the text getters pass when
     * decoding.
     */
    public static BinaryPairRequest create(SessionContext context, String dataText, String extraText) {
        return new BinaryPairRequest(
                context,
                lookupAltIdOf(context),
                StringTools.encode(dataText, STRINGS[3]),
                StringTools.encode(extraText, STRINGS[3]));
    }

    public BinaryPairRequest(SessionContext context, long id, byte[] data, byte[] extra) {
        super(context, id);
        // The arrays are stored as given, so later changes by the caller show through the getters.
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(extra);
        this.extra = extra;
    }

    public byte[] getData() { return data; }
    public String getDataText() { return StringTools.decode(data, STRINGS[3]); }
    public byte[] getExtra() { return extra; }
    public String getExtraText() { return StringTools.decode(extra, STRINGS[3]); }

    public String getName() { return STRINGS[4]; }
    /**
     * Lays out id, data text and extra text, with table entries 2, 1 and 0 placed before each of
     * them.
     */
    public String getParametersString() { return new StringBuffer().append(STRINGS[2]).append(id).append(STRINGS[1]).append(getDataText())
            .append(STRINGS[0]).append(getExtraText()).toString(); }

    /**
     * A handler that is not a NoticeEventHandler2 makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NoticeEventHandler2)handler).handleNoticeEvent(this);
    }


    
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries get this extra XOR; decode then applies its own key on top.
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 86; break;
                case 1: key = 95; break;
                case 2: key = 99; break;
                case 3: key = 61; break;
                default: key = 109; break;
            }
            // Key depends on position: index 7 gives 7 % 5 = 2, key 99. The array is changed in
            // place and the result interned.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
